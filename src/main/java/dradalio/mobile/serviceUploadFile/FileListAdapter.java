/*
 * Supplies the file picker's list rows from a File array: directories show a folder icon and a
 * name, and files show a type icon, size, modification date and a check image. The array, the
 * shared selection list and the lowerCaseNames flag are swapped together through updateData, which
 * then tells the list to redraw. Rows are recycled through ViewHolder tags, and each file row's
 * checkmark is worked out again from selectedFiles on every bind, so the selection list, not the
 * recycled view, decides what is checked.
 */
package dradalio.mobile.serviceUploadFile;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.util.DateFormatUtil;
import dradalio.mobile.util.FileLengthHelper;

public class FileListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	
	/**
	 * getCount accepts null here and then reports zero rows.
	 */
	private File[] files;
	private boolean lowerCaseNames = false;
	/**
	 * The same list object the activity changes, so contains checks see selection changes live
	 * without a copy.
	 */
	private ArrayList<File> selectedFiles;
	/**
	 * Static, so one saved list state is shared by all adapter instances; the activity restores it
	 * on back navigation when it is set.
	 */
	public static Parcelable listState;

	public FileListAdapter(File[] files, ListView listView,ArrayList<File> selectedFiles,boolean lowerCaseNames) {
		this.files = files;
		this.selectedFiles = selectedFiles; 
		this.lowerCaseNames = lowerCaseNames;
	}
	
	public void updateData(File[] files,ArrayList<File> selectedFiles,boolean lowerCaseNames) { 
	    this.files = files; 
	    this.selectedFiles = selectedFiles;
	    this.lowerCaseNames = lowerCaseNames;
    	this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the File; callers index the activity's array instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;

		// 尝试使用缓存
		if(convertView == null){
			convertView= LZApplication.getLayoutInflater().inflate(R.layout.choosefile_list_item, null);
			viewHolder = new ViewHolder();
			// 组件初始化
			viewHolder.itemView = (LinearLayout)convertView.findViewById(R.id.choosefile_list_item_view);			
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.choosefile_list_item_image);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.choosefile_list_item_image_name);
			viewHolder.sizeText = (TextView)convertView.findViewById(R.id.choosefile_list_item_image_size);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.choosefile_list_item_image_date);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.choosefile_list_item_cb);
            viewHolder.checkIcon = (ImageView)convertView.findViewById(R.id.choosefile_list_item_cbImg);
			convertView.setTag(viewHolder);
		}else { 
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		/*目录不显示时间,大小*/
		// 判断是否为文件夹
		if (files[position].isDirectory()&&!files[position].getName().endsWith(".")){
			// 设置图标

			viewHolder.icon.setImageDrawable(LZApplication.file_dir);
			if(!lowerCaseNames)
			{
				viewHolder.nameText.setText(files[position].getName());
			}
			else
			{
				String dirName = files[position].getName().toLowerCase();
				// 设置文件夹名
				if (dirName.equals("")){
					viewHolder.nameText.setText(R.string.choosefile_root_name);
				}else{
					viewHolder.nameText.setText(dirName);
				}
			}

			// 隐藏目录的Item信息
			viewHolder.sizeText.setVisibility(View.GONE);
			viewHolder.dateText.setVisibility(View.GONE);
			viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkIcon.setVisibility(View.GONE);
		}
		// 如果为文件
		else{
			// 获取文件名和大小
			String fileName =  files[position].getName();
			String fileSize = FileLengthHelper.getFileSize(files[position]);
            String dateTime = DateFormatUtil.formatDate(new Date(files[position].lastModified()));

			FileLengthHelper.setFileIcon(viewHolder.icon, fileName);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);

			// File.equals compares paths, so a File created again by a later listing still matches
			// the one stored in the selection.
			if(selectedFiles.contains(files[position])){
				viewHolder.checkBox.setChecked(true);
                viewHolder.checkIcon.setImageResource(R.drawable.cellblueselected);
			}else{
				viewHolder.checkBox.setChecked(false);
                viewHolder.checkIcon.setImageResource(R.drawable.cellnotselected);
			}
			viewHolder.nameText.setText(fileName);
			// These views are set back to VISIBLE because a recycled row may last have shown a
			// directory with them hidden.
			viewHolder.sizeText.setVisibility(View.VISIBLE);
			viewHolder.sizeText.setText(fileSize);
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setText(dateTime);
		}
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
	{
		
	}
	
	public static class ViewHolder {
        public LinearLayout itemView;
		public ImageView icon;
		public TextView nameText;
		public TextView sizeText;
        public TextView dateText;
		public CheckBox checkBox;
        public ImageView checkIcon;
	}

}
