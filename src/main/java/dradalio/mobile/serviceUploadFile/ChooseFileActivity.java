/*
 * Lets the user browse device storage and pick up to nine files that are not hidden and not empty,
 * then returns them to the caller as an ArrayList<File> under "mSelectedFiles". Browsing starts at
 * a root level built by buildRootFiles: the filesystem root, the mounted external storage and the
 * extra storage paths. Tapping a directory replaces currentFiles with its sorted visible children
 * and passes them to the shared FileListAdapter. navigateBack walks up until it reaches the
 * remembered root entry and then rebuilds the root level. selectedFiles is one list, shared by
 * reference with the adapter, and each change to it posts a message so handler can redraw the OK
 * count and the total-size label.
 */
package dradalio.mobile.serviceUploadFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dradalio.mobile.main.BaseActivity;
import dradalio.mobile.main.R;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.serviceUploadFile.FileListAdapter.ViewHolder;
import dradalio.mobile.util.FileLengthHelper;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.StoragePaths;

@SuppressLint("UseSparseArrays")
public class ChooseFileActivity extends BaseActivity implements View.OnClickListener{

	/*本地文件列表*/
	private ListView fileListView;
    private FileListAdapter adapter;
    
	private RelativeLayout titleView;
	private Button backButton,okButton;
	private TextView pathText,selectedText;
	
	/**
	 * Entries on screen, indexed like the adapter positions; the click listener reads
	 * currentFiles[position], so this array must change together with every adapter update.
	 */
	private File[] currentFiles;
	/**
	 * Directory on screen; null means the root level, which navigateBack treats as the signal to
	 * finish the activity.
	 */
	private File currentDir;

	private Dialog  progressDialog;
	/**
	 * Files chosen so far in all directories; the same list object goes to every adapter update,
	 * so row checkmarks are read from it.
	 */
	private ArrayList<File> selectedFiles = new ArrayList<File>();
	
	private boolean isTopLevel = true;//是否是内存或sd根目录级
	
	/**
	 * Root-level index of the entry the user last entered from the root level; navigateBack
	 * compares currentDir with pathMap at this index to decide when to return to the root list.
	 */
	private int rootPosition = 0;
	private List<String> savedPaths=null;
	/**
	 * Maps a root-level position to an absolute path and is filled by buildRootFiles, e.g. 0 to
	 * "/" and 1 to the external storage directory when it is mounted.
	 */
	private Map<Integer,String> pathMap=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefile_main);
		// Storage path strings that buildRootFiles lists after "/" and the external storage
		// directory.
		savedPaths = StoragePaths.getWritableStoragePaths();
		pathMap=new HashMap<Integer,String>();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen resets navigation to the root level
		// while selectedFiles keeps its contents.
		refreshList();
	}

	/*初始化*/
	private void initViews(){
		titleView = (RelativeLayout)findViewById(R.id.choosefile_titleview);
		okButton = (Button)findViewById(R.id.choosefile_bottom_ok);
		// The OK label carries the selection count in parentheses; handler rewrites it in the same
		// format.
		okButton.setText(" "+getResources().getString(R.string.public_ok)+"(0) ");
		okButton.setOnClickListener(this);
		selectedText = (TextView)findViewById(R.id.choosefile_bottom_selected);
		selectedText.setText(getString(R.string.choosefile_bottom_selected)+"0.00B");
		fileListView = (ListView)findViewById(R.id.listview_files);
		
		pathText = (TextView)findViewById(R.id.local_File_title);
		backButton = (Button)findViewById(R.id.choose_file_backbt);
		backButton.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", ChooseFileActivity.this)));
		backButton.setOnClickListener(this);
		
		titleView.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("title_bg", ChooseFileActivity.this)));
	}

	/*初始化列表*/
	private void refreshList() {
		currentFiles = buildRootFiles();
		isTopLevel = true;
		currentDir = null;
		adapter = new FileListAdapter(currentFiles, fileListView,selectedFiles,isTopLevel);
		fileListView.setAdapter(adapter);
		fileListView.setOnItemClickListener(itemClickListener);
	}
	
	/*根目录*/
	private File[] buildRootFiles() {
		// With no mounted external storage the root level holds only "/"; otherwise it holds "/",
		// the external storage directory, then one entry per savedPaths string at index i+2, so
		// two saved paths give four entries. Each entry's path is also recorded in pathMap under
		// its position, and the path label is cleared.
		File fileRoot = new File("/");
		File sdCardDir=null;
		String sdStatus=Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED))
		{
			sdCardDir=Environment.getExternalStorageDirectory();
		}
		pathText.setText("");
		if(sdCardDir==null)
		{
			currentFiles=new File[1];
			currentFiles[0]=fileRoot;
			pathMap.put(0,"/");
		}
		else
		{
			currentFiles=new File[savedPaths.size()+2];
			currentFiles[0]=fileRoot;
			currentFiles[1]=sdCardDir;
			pathMap.put(0,"/");
			pathMap.put(1,sdCardDir.getAbsolutePath());
			LogUtil.log("ChooseFileActivity", "sdCardDir : "+sdCardDir);
			if(savedPaths.size()>0)
			{
				for (int i=0;i<savedPaths.size();i++) {
					LogUtil.log("ChooseFileActivity", savedPaths.get(i));
					if(!savedPaths.contains(sdCardDir))
					{
						File fileStore = new File(savedPaths.get(i));
						currentFiles[i+2]=fileStore;
						pathMap.put(i+2,savedPaths.get(i));
					}
				}
			}
		}
		return currentFiles;
	}
	
	/*选择状态操作*/
	private void toggleSelection(File file,ViewHolder viewHolder){

		// Membership in selectedFiles, not the checkbox, decides whether this tap adds or removes;
		// the caller has already toggled the checkbox.
		if(!selectedFiles.contains(file)){
			// Caps the selection at nine: with nine files chosen, a tenth tap is refused and its
			// checkbox is reset.
			if(selectedFiles.size()>=9)
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.public_select_file_count), Toast.LENGTH_SHORT).show();
				// 撤销点击时已切换的勾选状态
				viewHolder.checkBox.setChecked(false);
			}else{

				// 添加选择
				selectedFiles.add(file);
				/*将文件大小实时更新到UI*/
				Message msg = new Message();
				// Messages 1 and 2 both make handler redraw the OK count and the total size from
				// selectedFiles.
				msg.what = 1;
				handler.sendMessage(msg);

				// The icon follows the checkbox state that the click listener set just before this
				// call.
				if(viewHolder.checkBox.isChecked()){
                    viewHolder.checkIcon.setImageResource(R.drawable.cellblueselected);
				}else{
					viewHolder.checkIcon.setImageResource(R.drawable.cellnotselected);
				}
			}
		}else{

			// 取消选择
			selectedFiles.remove(file);
			/*将文件大小实时更新到UI*/
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);

			if(viewHolder.checkBox.isChecked()){
                viewHolder.checkIcon.setImageResource(R.drawable.cellblueselected);
			}else{
				viewHolder.checkIcon.setImageResource(R.drawable.cellnotselected);
			}
		}
	}

	/**Adapter Item单击监听 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 如果点击的是文件夹
			if (currentFiles[position].isDirectory()) {
				// listFiles returns null when the directory can't be read, so the no-permission
				// toast is shown and the listing stays as it is.
				if (currentFiles[position].listFiles(new VisibleFileFilter()) == null) {
					Toast.makeText(ChooseFileActivity.this, R.string.choosefile_noright, Toast.LENGTH_SHORT).show();
				} else {
					// Only a move from the root level sets rootPosition, so deeper moves keep
					// pointing at the root entry they started from.
					if(isTopLevel)
						rootPosition=position;
					currentDir = currentFiles[position];
					pathText.setText(currentFiles[position].getAbsolutePath());
					currentFiles = currentFiles[position].listFiles(new VisibleFileFilter());
					currentFiles = FileLengthHelper.sortFiles(currentFiles);
					// isTopLevel reaches the adapter as its lowerCaseNames flag, so only
					// root-level names are lowercased, and the nameless "/" entry gets the root
					// label.
					isTopLevel = false;
					adapter.updateData(currentFiles,selectedFiles,isTopLevel);
					// Scrolls to the first row of the newly opened directory.
					fileListView.setSelection(0);
				}
			}// 如果点击的是文件
			else{
				// Only rows built by FileListAdapter carry a ViewHolder tag; the checkbox is
				// toggled first so the icon update in toggleSelection sees the new state.
				if(view.getTag() instanceof ViewHolder){
					ViewHolder viewHolder = (ViewHolder)view.getTag();
					viewHolder.checkBox.toggle();
					toggleSelection(currentFiles[position],viewHolder);
				}
			}
		}
	};

	/*UI界面更新状态机*/
	private Handler handler =new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases 1 and 2 do the same work: a non-empty selection gets the highlighted
			// background, white text and its count, an empty one gets the grey look and "(0)"; the
			// size label is recomputed from selectedFiles.
			switch(msg.what)
			{
				case 1:
					if(selectedFiles.size()>0)
					{
						okButton.setText(" "+getResources().getString(R.string.public_ok)+"("+selectedFiles.size()+") ");
						okButton.setBackgroundResource(R.drawable.rightbarbuttonbkg_hl);
						okButton.setTextColor(Color.WHITE);
					}
					else
					{
						okButton.setText(" "+getResources().getString(R.string.public_ok)+"(0) ");
						okButton.setBackgroundResource(R.drawable.rightbarbuttonbkgx);
						okButton.setTextColor(Color.GRAY);
					}
					selectedText.setText(getString(R.string.choosefile_bottom_selected)+FileLengthHelper.getTotalSizeText(selectedFiles));
					break;
				case 2:
					if(selectedFiles.size()>0)
					{
						okButton.setText(" "+getResources().getString(R.string.public_ok)+"("+selectedFiles.size()+") ");
						okButton.setBackgroundResource(R.drawable.rightbarbuttonbkg_hl);
						okButton.setTextColor(Color.WHITE);
					}
					else
					{
						okButton.setText(" "+getResources().getString(R.string.public_ok)+"(0) ");
						okButton.setBackgroundResource(R.drawable.rightbarbuttonbkgx);
						okButton.setTextColor(Color.GRAY);
					}
					selectedText.setText(getString(R.string.choosefile_bottom_selected)+FileLengthHelper.getTotalSizeText(selectedFiles));
					break;
				case 3:// 打开进度条
					if(!isFinishing()&&progressDialog!=null)
					{	
						progressDialog.show();
					}
					break;
				case 4:// 关闭进度条
					if(progressDialog!=null&&progressDialog.isShowing())
					{	
						progressDialog.dismiss();
					}
					// msg.obj is expected to be an ArrayList, which is returned under
					// "commitfilemodels" with RESULT_OK before the activity finishes.
					ArrayList<?> files=(ArrayList<?>)msg.obj;
					Intent filesIntent=new Intent();
					filesIntent.putExtra("commitfilemodels", files);
					ChooseFileActivity.this.setResult(Activity.RESULT_OK, filesIntent);
					ChooseFileActivity.this.finish();
					break;
                case 5:// 关闭进度条
                    if(progressDialog!=null&&progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    // msg.obj is expected to be a HashMap holding the list under
                    // "commitfilemodels" and a Date under "loseDate"; both are copied into the
                    // result extras.
                    HashMap<?, ?> taskMaps=(HashMap<?, ?>)msg.obj;
                    ArrayList<?> taskFiles=(ArrayList<?>)taskMaps.get("commitfilemodels");
                    Date loseDate = (Date)taskMaps.get("loseDate");
                    Intent tasksIntent=new Intent();
                    tasksIntent.putExtra("commitfilemodels", taskFiles);
                    tasksIntent.putExtra("loseDate", loseDate);
                    ChooseFileActivity.this.setResult(Activity.RESULT_OK, tasksIntent);
                    ChooseFileActivity.this.finish();
                    break;
			}
		}
	};
	
	/*按钮回退监听*/
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Returns true for every key, so the default back handling never runs; back presses go
		// through navigateBack, which finishes only at the root level, and exceptions from it are
		// swallowed.
		try {
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// 返回键点击
					navigateBack();
					break;
			}
		} catch (Exception e) {
		}
		return true;
	}
	
	/* 接口回调 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.choose_file_backbt:
				try {
					navigateBack();// 返回
				} catch (Exception e) {
					LogUtil.log("ChooseFileActivity","choose_file_backbt："+e.getMessage());
				}
				break;
			case R.id.choosefile_bottom_ok:
				LogUtil.log("ChooseFileActivity","文件选择完毕,本次上传"+selectedFiles.size()+"个文件");

				// An empty selection makes the OK tap do nothing; otherwise the ArrayList<File> is
				// sent back as "mSelectedFiles" with RESULT_OK.
				if(selectedFiles.size()!=0)
				{
					Intent i=new Intent();
					i.putExtra("mSelectedFiles", selectedFiles);
					setResult(Activity.RESULT_OK, i);			
					finish();
				}
				break;
		}
	}
	
	/**回退功能*/
	private void navigateBack(){
		/*currentDir 不为null时,代表不是首页面*/
		if (currentDir != null){

			// Example: after entering the external storage entry at position 1 and then its DCIM
			// folder, the first back goes from DCIM to its parent, and the second finds currentDir
			// equal to pathMap at 1 and rebuilds the root list.
			if(pathMap!=null&&pathMap.size()>rootPosition)
			{
				/*判断是否在有效的根目录*/
				if(pathMap.get(rootPosition).equals(currentDir.getAbsolutePath())){
					currentDir = null;
					/*重新创建根目录*/
					currentFiles = buildRootFiles();
					isTopLevel = true;
					adapter.updateData(currentFiles,selectedFiles,isTopLevel);
				}
				/*如果操作路径不为创建的根目录,按照正常的目录父子级进行回退*/
				else{
					// Otherwise the move goes up one level, and the parent listing gets the same
					// filter and sort as a forward move.
					currentDir = currentDir.getParentFile();
					currentFiles = currentDir.listFiles(new VisibleFileFilter());
					currentFiles = FileLengthHelper.sortFiles(currentFiles);
					isTopLevel = false;
					adapter.updateData(currentFiles,selectedFiles,isTopLevel);
					pathText.setText(currentDir.getAbsolutePath());
				}
			}else
			{
				// Without a usable pathMap entry the move always goes to the parent directory.
				currentDir = currentDir.getParentFile();
				currentFiles = currentDir.listFiles(new VisibleFileFilter());
				currentFiles = FileLengthHelper.sortFiles(currentFiles);
				isTopLevel = false;
				adapter.updateData(currentFiles,selectedFiles,isTopLevel);
				pathText.setText(currentDir.getAbsolutePath());
			}
			/*恢复listview状态*/
			if(FileListAdapter.listState != null)
			{
				// When the adapter's static listState holds a saved list state, the adapter is
				// reattached and that scroll position is restored.
				fileListView.setAdapter(adapter);
				fileListView.onRestoreInstanceState(FileListAdapter.listState);
			}
		}else{
			// At the root level, back leaves the screen without setting a result.
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// pathMap is emptied and dropped when the activity is destroyed.
		if(pathMap!=null)
		{
			pathMap.clear();
			pathMap=null;
		}
	}

}
