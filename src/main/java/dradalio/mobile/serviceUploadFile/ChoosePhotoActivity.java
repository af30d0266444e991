/*
 * Shows the device's images in a grid grouped into folder albums, lets the user select photos and
 * choose an output size, and returns the choice as an activity result. onCreate clears the
 * selection kept in LZApplication.mSelectedPhotoSparseArray, initViews binds views and measures
 * the screen, and initData installs the photo adapter and starts LoadImagesTask, which reads
 * MediaStore on a background thread into allImages, albums and albumsByName. onPostExecute then
 * builds the recent and all-photo albums, shows the recent list, creates the album popup and sets
 * albumsLoaded, which the album button checks before opening it. Toggling a photo updates the
 * shared selection and the send button, but when started with name "captureactivity" a tap returns
 * that single file at once. onDestroy drops listeners, clears collections and cancels the load
 * task.
 */
package dradalio.mobile.serviceUploadFile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import dradalio.mobile.image.ImageLoader;
import dradalio.mobile.image.model.AlbumInfo;
import dradalio.mobile.image.model.CommitFileModel;
import dradalio.mobile.image.model.PhotoInfo;
import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.util.DialogHelper;
import dradalio.mobile.util.FileLengthHelper;
import dradalio.mobile.util.LogUtil;

/**
 * Serves as click listener for the title, send and size views and as item listener for the album
 * list in the popup.
 */
public class ChoosePhotoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Button backButton, sendButton, albumButton;
	private GridView gridView;
	private ListView albumListView;
	private AlbumAdapter albumAdapter;
	private PopupWindow popupWindow;
	private View popupView;
	private PhotoAdapter photoAdapter;
	private RelativeLayout titleView, bottomView, imageSizeView;
	/**
	 * Filled in initViews from the display metrics and used to size the album popup.
	 */
	public int mScreenWidth, mScreenHeight;
	/**
	 * Scratch values written by updateFileSizes; after a loop over several files only the last
	 * file's figures remain.
	 */
	private long fileLength = 0;
	private long fileSizeKb = 0;
	// 缩略图、高清图的估算大小（KB）
	private int smallSizeKb = 0;
	private int definitionSizeKb = 0;
	/**
	 * Set from the first query row; since rows are sorted by DATE_TAKEN descending this is the
	 * newest image, and it becomes the cover of both the recent and all-photo albums.
	 */
	private String firstImagePath = "";
	/** 文件夹列表 */
	private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	/** 最近浏览的图片 */
	private ArrayList<PhotoInfo> recentImages = new ArrayList<PhotoInfo>();
	/** 所有图片 */
	private ArrayList<PhotoInfo> allImages = new ArrayList<PhotoInfo>();
	/** 全部图片及最近图片相册（查询出错时为空相册） */
	private AlbumInfo allAlbum = new AlbumInfo(), recentAlbum = new AlbumInfo();
	/**
	 * Kept so releaseResources can cancel a load still running when the activity is destroyed.
	 */
	private LoadImagesTask loadTask;
	private Drawable checkedDrawable, uncheckedDrawable;
	/**
	 * Rebuilt from the shared selection each time the size dialog is opened, then used to total
	 * file lengths.
	 */
	private ArrayList<File> selectFiles = new ArrayList<File>();
	/**
	 * Mirrors the size of LZApplication.mSelectedPhotoSparseArray after each toggle; zero blocks
	 * both sending and the size dialog.
	 */
	private int selectPhotos = 0;
	/**
	 * Maps a bucket display name to its album so later rows from the same folder are appended to
	 * it instead of creating a new album.
	 */
	private ConcurrentHashMap<String, AlbumInfo> albumsByName = new ConcurrentHashMap<String, AlbumInfo>();
	/**
	 * Becomes true only at the end of onPostExecute, when popupWindow exists.
	 */
	private boolean albumsLoaded = false;
	private Dialog progressDialog;
	private TextView originalImageSize;
	private ImageView fullImageFL;
	/**
	 * Current output size choice; reset to small whenever the selection becomes empty, and the
	 * only value put in the send result.
	 */
	private int sizeType = LZApplication.RESULT_IMAGE_TYPE_SMALL;
	/**
	 * Held in a field so onPostExecute or onCancelled, whichever runs, can close the cursor opened
	 * in the background query.
	 */
	private Cursor mCursor;
	private String sourceName;
	/**
	 * Three labels (small, definition, original) for the size dialog; the array is reused and its
	 * entries reset on each opening.
	 */
	private String[] sizeOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_photo_view);
		/**
		 * 清空上一次的选择
		 */
		if (LZApplication.mSelectedPhotoSparseArray.size() > 0) {
			LZApplication.mSelectedPhotoSparseArray.clear();
		}
		// initViews must run first because initData uses the views and drawables it assigns.
		initViews();
		initData();
	}

	@Override
    protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onPause() {
	    super.onPause();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.choosephoto_backbt);
		sendButton = (Button) findViewById(R.id.choosephoto_sendBt);
		albumButton = (Button) findViewById(R.id.all_photo_album);
		gridView = (GridView) findViewById(R.id.choosephoto_gridview);
		titleView = (RelativeLayout) findViewById(R.id.choosephoto_titleview);
		bottomView = (RelativeLayout) findViewById(R.id.choosephoto_bottomview);
		imageSizeView = (RelativeLayout) findViewById(R.id.choosephoto_imagesize);
		originalImageSize = (TextView) findViewById(R.id.choosephoto_originalimage);
		fullImageFL = (ImageView) findViewById(R.id.choosephoto_fl);
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		imageSizeView.setOnClickListener(this);

		// 按主题参数设置背景
		backButton.setBackgroundDrawable(getResources().getDrawable(
				SoftParameterReader.getThemeParameter("btn_back", this)));
		titleView.setBackgroundDrawable(getResources().getDrawable(
				SoftParameterReader.getThemeParameter("title_bg", this)));

		Display currentDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// Grid cells are sized from half the display width, e.g. 540 for a 1080-pixel-wide screen.
		LZApplication.CHOOSE_PHOTO_IMAGE_SIZE = currentDisplay.getWidth() / 2;
		checkedDrawable = getResources().getDrawable(R.drawable.flq);
		uncheckedDrawable = getResources().getDrawable(R.drawable.flp);

		// ImageLoader gets setPaused(true) only while the grid flings; touch scrolling and idle
		// both unpause it, and idle also calls notifyDataSetChanged so visible cells are bound
		// again.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().setPaused(false);
					break;
				case SCROLL_STATE_IDLE:
					ImageLoader.getInstance().setPaused(false);
					if (photoAdapter != null) {
						photoAdapter.notifyDataSetChanged();
					}
					break;
				case SCROLL_STATE_FLING:
					ImageLoader.getInstance().setPaused(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 初始化popupWindow
	 */
	private void initPopupWindow() {
		// Called only from onPostExecute, after the albums list is filled, so the popup always
		// starts with the loaded albums.
		albumAdapter = new AlbumAdapter();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.choosephoto_popupview, null);
		// The popup spans the full width and 71.8% of the height, e.g. 1378 pixels on a 1920-pixel
		// screen.
		popupWindow = new PopupWindow(popupView, mScreenWidth,
				(int) (mScreenHeight * 0.718), true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		albumListView = (ListView) popupView
				.findViewById(R.id.choosephoto_popup_listview);
		albumListView.setAdapter(albumAdapter);
		// setAlbums writes the list back into the activity's albums field, which the adapter reads
		// directly, and refreshes the list.
		albumAdapter.setAlbums(albums);
		albumListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.choosephoto_backbt:
			finish();
			break;
		// 弹出选择文件夹
		case R.id.all_photo_album:
			// popupWindow is null until loading finishes, so taps before then are ignored.
			if (albumsLoaded) {
				showPopupWindow();
			}
			break;
		// 发送文件
		case R.id.choosephoto_sendBt:
			// The result carries only the size type; the selected paths stay in
			// LZApplication.mSelectedPhotoSparseArray.
			if (selectPhotos != 0) {
				Intent intent = new Intent();
				intent.putExtra("isResultImageSizeType", sizeType);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		// 选择照片质量类型
		case R.id.choosephoto_imagesize:
			// 仅在已选图片时弹出
			if (selectPhotos > 0) {
				// Reads the selection by index 0..selectPhotos-1 via valueAt, so selectPhotos must
				// match the shared array's size, which each toggle ensures.
				selectFiles.clear();
				if (sizeOptions != null) {
					for (int i = 0; i < sizeOptions.length; i++) {
						sizeOptions[i] = null;
					}
				} else {
					sizeOptions = new String[3]; // 照片质量类型的数量
				}
				for (int i = 0; i < selectPhotos; i++) {
					String imagePath = LZApplication.mSelectedPhotoSparseArray
							.valueAt(i);
					File file = new File(imagePath);
					selectFiles.add(new File(imagePath));
					LogUtil.debug("ChoosePhotoActivity", "原图路径为: " + file.getPath());
					// Each call overwrites the per-file estimates, so the totals below use the
					// last selected file's figures.
					updateFileSizes(file);
				}
				String smallSizeText = null;
				String definitionSizeText = null;
				DecimalFormat decimalFormat = new DecimalFormat("#.00");
				long totalLength = FileLengthHelper.getTotalLength(selectFiles);

				// Under 1 KB the estimates are a quarter and half of the byte count, e.g. 800
				// bytes gives "200.00B" and "400.00B".
				if (totalLength < 1024) {
					smallSizeText = decimalFormat.format(totalLength / 4d) + "B";
					definitionSizeText = decimalFormat.format(totalLength / 2d)
							+ "B";
				} else if (totalLength < 1024 * 1024) {
					// totalLength / 1024 is long division before the / 4d, so 3000 bytes becomes
					// 2, then 0.5, formatted by "#.00" as ".50KB".
					smallSizeText = decimalFormat.format(totalLength / 1024 / 4d)
							+ "KB";
					definitionSizeText = decimalFormat.format(totalLength / 1024
							/ 2d)
							+ "KB";
				}
				// From a total of 1 MB the estimate is the last processed file's per-file figure
				// times the file count, and MB uses integer division by 1000. For example, 6 files
				// with definitionSizeKb 200 give 1200 / 1000 = "1MB", while 5 files give "1000KB".
				if (totalLength >= 1024 * 1024) {
					if (smallSizeKb * selectFiles.size() < 1024) {
						smallSizeText = Integer.toString(smallSizeKb
								* selectFiles.size())
								+ "KB";
					} else {
						smallSizeText = Integer.toString(smallSizeKb
								* selectFiles.size() / 1000)
								+ "MB";
					}
					if (definitionSizeKb * selectFiles.size() < 1024) {
						definitionSizeText = Integer.toString(definitionSizeKb
								* selectFiles.size())
								+ "KB";
					} else {
						definitionSizeText = Integer.toString(definitionSizeKb
								* selectFiles.size() / 1000)
								+ "MB";
					}
				}
				String sizeSmall = getString(R.string.public_small_photo)
						+ "(" + getString(R.string.public_about) + smallSizeText
						+ ")";
				String sizeDefinition = getString(R.string.public_definition_photo)
						+ "("
						+ getString(R.string.public_about)
						+ definitionSizeText
						+ ")";
				// original
				String sizeOriginal = getString(R.string.public_large_photo)
						+ "(" + FileLengthHelper.getTotalSizeText(selectFiles) + ")";
				sizeOptions[0] = sizeSmall;
				sizeOptions[1] = sizeDefinition;
				sizeOptions[2] = sizeOriginal;
				// 弹出对话框，选择图片质量类型
				DialogHelper.showPhotoDialog(this,
						getString(R.string.public_select_photo_size),
						sizeOptions, sizeType,
						new DialogHelper.PhotoTypeListener() {

							@Override
							public void onTypeSelected(int type) {
								switch (type) {
								case LZApplication.RESULT_IMAGE_TYPE_SMALL:
									sizeType = LZApplication.RESULT_IMAGE_TYPE_SMALL;
									originalImageSize
											.setText(getString(R.string.public_small_photo));
									break;
								case LZApplication.RESULT_IMAGE_TYPE_DEFINITION:
									sizeType = LZApplication.RESULT_IMAGE_TYPE_DEFINITION;
									originalImageSize
											.setText(getString(R.string.public_definition_photo));
									break;
								case LZApplication.RESULT_IMAGE_TYPE_ORIGINAL:
									sizeType = LZApplication.RESULT_IMAGE_TYPE_ORIGINAL;
									originalImageSize
											.setText(getString(R.string.public_large_photo));
									break;
								default:
									sizeType = LZApplication.RESULT_IMAGE_TYPE_SMALL;
									originalImageSize
											.setText(getString(R.string.public_small_photo));
									break;
								}
							}
						});
			}
			break;
		}
	}

	/**
	 * Estimates a single file's small and definition sizes in KB. Only files from 1 KB up to under
	 * 200 KB are scaled, e.g. 150 KB gives small 75 and definition (int)(150 / 1.4) = 107; files
	 * under 1 KB (fileSizeKb 0) and all files of 200 KB or more get the fixed 100 and 200.
	 */
	private void updateFileSizes(File file) {
		fileLength = file.length();
		if (fileLength < 1024 * 1024) {
			fileSizeKb = fileLength / 1024;
			if (fileSizeKb < 200 && fileSizeKb > 0) {
				smallSizeKb = (int) (fileSizeKb / 2);
				definitionSizeKb = (int) (fileSizeKb / 1.4);
			} else {
				smallSizeKb = 100;
				definitionSizeKb = 200;
			}
		} else if (fileLength < 1024 * 1024 * 1024) {
			smallSizeKb = 100;
			definitionSizeKb = 200;
		} else {
			smallSizeKb = 100;
			definitionSizeKb = 200;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The all-photo and recent albums are recognised by comparing the album name with the
		// localized strings, and show the activity's own lists; any other album shows its own
		// photos. The popup is dismissed even when the item has no name.
		AlbumInfo albumInfo = (AlbumInfo) albumListView
				.getItemAtPosition(position);
		if (albumInfo != null
				&& !TextUtils.isEmpty(albumInfo.getName())) {
			if (getString(R.string.public_all_photo).equals(albumInfo.getName())) {
				albumButton.setText(albumInfo.getName());
				photoAdapter.setPhotos(allImages);
			} else if (getString(R.string.public_recent_photo).equals(albumInfo.getName())) {
				albumButton.setText(albumInfo.getName());
				photoAdapter.setPhotos(recentImages);
			} else {
				albumButton.setText(albumInfo.getName());
				photoAdapter.setPhotos(albumInfo.getPhotos());
			}
		}
		if (null != popupWindow && popupWindow.isShowing())
			popupWindow.dismiss();
	}

	/**
	 * 弹出选择文件夹列表popupWindow
	 */
	public void showPopupWindow() {
		// Showing a popup on a finishing activity's window is skipped.
		if (!this.isFinishing()) {
			popupWindow.showAsDropDown(bottomView);
			popupWindow
					.setAnimationStyle(R.style.choose_photo_popwin_anim_style);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}
	}

	private void initData() {
		sourceName = getIntent().getStringExtra("name");
		// In capture mode the send button and size controls are hidden, because a single tap
		// returns the photo directly.
		if ("captureactivity".equals(sourceName)) {
			originalImageSize.setVisibility(View.GONE);
			fullImageFL.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
		} else {
			originalImageSize.setVisibility(View.VISIBLE);
			fullImageFL.setVisibility(View.VISIBLE);
		}
		// Starts unchecked; the toggle callback switches it to the checked drawable once anything
		// is selected.
		fullImageFL.setImageDrawable(uncheckedDrawable);
		sendButton.setText(getString(R.string.contact_chatinfo_publicgroup_files_commit));
		photoAdapter = new PhotoAdapter(allImages);
		gridView.setAdapter(photoAdapter);
		photoAdapter.setListener(new PhotoAdapter.OnPhotoActionListener() {

			@Override
			public void onPhotoToggled(ToggleButton imageView,
					ImageView mark, int position, int photoId,
					String thumbnailPath, boolean isChecked) {
				// Capture mode wraps the tapped path in a CommitFileModel with a random UUID and
				// finishes through sendResult, leaving the shared selection untouched.
				if ("captureactivity".equals(sourceName)) {
					// 选中后直接提交该单个文件
					mark.setVisibility(View.GONE);
					CommitFileModel commitFileModel = new CommitFileModel(
							UUID.randomUUID().toString(), new File(
									thumbnailPath));
					ArrayList<CommitFileModel> commitFileModels = new ArrayList<CommitFileModel>();
					commitFileModels.add(commitFileModel);
					sendResult(commitFileModels);
				} else {
					if (isChecked) {
						// get with a default of "" makes an absent id compare unequal, so a photo
						// is added only when its id is not already mapped to this path.
						if (LZApplication.mSelectedPhotoSparseArray.get(photoId, "").equals(thumbnailPath)) {
							// Ignore. Do nothing.
						} else {
							// Add to selected photo set.
							LZApplication.mSelectedPhotoSparseArray.put(photoId, thumbnailPath);
						}
					} else {
						// A photo is removed only if its id maps to the same path, so a stale
						// uncheck for a different path leaves the selection alone.
						if (LZApplication.mSelectedPhotoSparseArray.get(photoId, "").equals(thumbnailPath)) {
							// Remove from selected photo set.
							LZApplication.mSelectedPhotoSparseArray.remove(photoId);
						} else {
							// Ignore. Do nothing.
						}
					}
					// 重新统计已选图片数量
					selectPhotos = LZApplication.mSelectedPhotoSparseArray.size();
					// This text is replaced in both branches below.
					sendButton.setText(getResources().getString(R.string.public_send));
					if (selectPhotos > 0) { // 有选中图片时，发送按钮加亮并显示已选数量
						// The count is shown against the fixed text "/9", e.g. "(3/9)".
						sendButton.setText(getResources().getString(R.string.contact_chatinfo_publicgroup_files_commit) + "(" + selectPhotos + "/9" + ")");
						sendButton.setTextSize(12);
						sendButton.setBackgroundResource(R.drawable.rightbarbuttonbkg_hl);
						sendButton.setTextColor(Color.WHITE);
						originalImageSize.setTextColor(getResources().getColor(R.color.action_sheet_button_blue));
						fullImageFL.setImageDrawable(checkedDrawable);
					} else {
						// 没有选中图片时恢复默认状态
						sendButton.setText(getResources().getString(R.string.contact_chatinfo_publicgroup_files_commit));
						originalImageSize.setText(getString(R.string.public_original_image));
						sendButton.setBackgroundResource(R.drawable.rightbarbuttonbkgx);
						sendButton.setTextColor(Color.GRAY);
						// An empty selection resets the size choice to small together with the
						// button and label styles.
						sizeType = LZApplication.RESULT_IMAGE_TYPE_SMALL;
						originalImageSize.setText(getString(R.string.public_small_photo));
						originalImageSize.setTextColor(getResources()
								.getColor(R.color.choose_photo_text_gray));
						fullImageFL.setImageDrawable(uncheckedDrawable);
					}
				}
			}

			@Override
			public void onMaxSelectionReached() {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.public_select_photo_count),
						Toast.LENGTH_SHORT).show();
			}
		});
		// Emptied before the task runs, since the task appends to this list.
		albums.clear();
		loadTask = new LoadImagesTask();
		loadTask.execute();
	}

	/**
	 * Dismisses the progress dialog if it is showing, puts the list under "commitfilemodels" with
	 * RESULT_OK and finishes.
	 */
	private void sendResult(ArrayList<CommitFileModel> commitFileModels) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		Intent intent = new Intent();
		synchronized (intent) {
			intent.putExtra("commitfilemodels",
					commitFileModels);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 相册列表适配器
	 */
	class AlbumAdapter extends BaseAdapter {

		public void setAlbums(ArrayList<AlbumInfo> albums) {
			ChoosePhotoActivity.this.albums = albums;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumInfo album = (AlbumInfo) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(LZApplication.getInstance().getApplicationContext(),
						R.layout.choosephoto_popupview_album_item, null);
				holder.topLine = convertView
						.findViewById(R.id.choosephoto_line_top);
				holder.bottomLine = convertView
						.findViewById(R.id.choosephoto_line_bottom);
				holder.albumCount = (TextView) convertView
						.findViewById(R.id.album_count);
				holder.albumName = (TextView) convertView
						.findViewById(R.id.album_name);
				holder.albumImage = (ImageView) convertView
						.findViewById(R.id.album_image);
				holder.checkedImage = (ImageView) convertView
						.findViewById(R.id.album_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cover path is stored as the view's tag and the placeholder is set before
			// displayImage, so a recycled row does not keep the previous album's cover.
			holder.albumImage.setTag(album.coverPath);
			holder.albumImage.setImageResource(R.drawable.chat_images_default);
			ImageLoader.getInstance().displayImage(album.coverPath,
					holder.albumImage, 360, 360);
			holder.albumName.setText(album.getName());
			// Shows the photo count followed by the character for "sheets", e.g. "12张".
			holder.albumCount
					.setText(album.getPhotos().size() + ("\u5f20")); // 中文-->张
			// Only the first row shows the top divider.
			if (position == 0) {
				holder.topLine.setVisibility(View.VISIBLE);
			} else {
				holder.topLine.setVisibility(View.GONE);
			}
			// The check mark marks the album whose name equals the album button's text, i.e. the
			// album currently shown.
			if (!TextUtils.isEmpty(album.getName())
					&& !TextUtils.isEmpty(albumButton.getText().toString())
					&& album.getName().equals(albumButton.getText().toString())) {
				holder.checkedImage.setVisibility(View.VISIBLE);
			} else {
				holder.checkedImage.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Runs the MediaStore query off the main thread; results are passed through the activity's
	 * fields, not the returned value, which is always null.
	 */
	private class LoadImagesTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			return queryImages(params);
		}

		@SuppressWarnings("unchecked")
		protected Object queryImages(Void... params) {
			// Asks for id, folder name and file path of every external image, newest first by
			// DATE_TAKEN.
			Uri external = Media.EXTERNAL_CONTENT_URI;
			String[] projection = {
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATA
			};
			try {
				mCursor = getContentResolver().query(external, projection,
						null, null, Media.DATE_TAKEN + " DESC");
				if (mCursor != null) {
					// Reserves space for every row up front since each row adds one entry to
					// allImages.
					allImages.ensureCapacity(mCursor.getCount());
				}
				recentAlbum = new AlbumInfo();
				allAlbum = new AlbumInfo();
				// With no rows, moveToFirst fails and the albums list stays empty.
				if (mCursor != null && mCursor.moveToFirst()) {
					recentAlbum.setName(getResources().getString(R.string.public_recent_photo));
					allAlbum.setName(getString(R.string.public_all_photo));
					// The recent and all-photo albums take positions 0 and 1, so folder albums
					// follow them in the popup.
					albums.add(recentAlbum);
					albums.add(allAlbum);
					int count = mCursor.getCount();
					for(int i=0;i<count;i++){
						mCursor.moveToPosition(i);
						int id = mCursor.getInt(mCursor
								.getColumnIndex(projection[0])); // 相册及缩略图ID
						String data = mCursor.getString(
								mCursor.getColumnIndex(MediaStore.Images.Media.DATA)).toString(); // 文件路径
						String name = mCursor.getString(mCursor
								.getColumnIndex(projection[1])); // 相册名（文件夹名）
						ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
						PhotoInfo photoInfo = new PhotoInfo();
						// For a folder already seen, the album is taken out of the map, the photo
						// appended, the album written back at its list index and put back in the
						// map.
						if (albumsByName.containsKey(name)) {
							AlbumInfo albumInfo = albumsByName.remove(name);
							int index = 0;
							if (albums.contains(albumInfo)) {
								index = albums.indexOf(albumInfo);
							}
							photoInfo.photoId = id;
							photoInfo.thumbnailPath = data;
							if (TextUtils.isEmpty(firstImagePath)) {
								firstImagePath = data;
							}
							photoInfo.filePath = data;
							allImages.add(photoInfo);
							albumInfo.photos.add(photoInfo);
							albums.set(index, albumInfo);
							albumsByName.put(name, albumInfo);
						} else {
							if (TextUtils.isEmpty(firstImagePath)) {
								firstImagePath = data;
							}
							AlbumInfo albumInfo = new AlbumInfo();
							photos.clear();
							photoInfo.photoId = id;
							photoInfo.thumbnailPath = data;
							photoInfo.filePath = data;
							allImages.add(photoInfo);
							photos.add(photoInfo);
							albumInfo.bucketId = id;
							albumInfo.coverPath = data;
							albumInfo.thumbnailPath = data;
							albumInfo.bucketName = name;
							albumInfo.photos = photos;
							albums.add(albumInfo);
							albumsByName.put(name, albumInfo);
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				// Copies the first 100 images into the recent list. With fewer, get throws and the
				// catch sets the same covers and lists, e.g. 40 images: indices 0 to 39 are
				// copied, index 40 throws, and recent holds all 40.
				allAlbum.setCoverPath(firstImagePath);
				allAlbum.setPhotos(allImages);
				for (int j = 0; j < 100; j++) {
					recentImages.add(allImages.get(j));
				}
				recentAlbum.setCoverPath(firstImagePath);
				recentAlbum.setPhotos(recentImages);
			} catch (Exception e) {
				allAlbum.setCoverPath(firstImagePath);
				allAlbum.setPhotos(allImages);
				recentAlbum.setCoverPath(firstImagePath);
				recentAlbum.setPhotos(recentImages);
				photoAdapter.setPhotos(allImages);
			}
			// Runs after either branch, so the grid always starts on the recent list.
			photoAdapter.setPhotos(recentImages);
			albumButton.setText(recentAlbum.getName());
			// The popup is built here and albumsLoaded set only afterwards, which the album button
			// relies on.
			initPopupWindow();
			// The cursor is closed here on normal completion; onCancelled handles the cancelled
			// case.
			if (null != mCursor) {
				if (!mCursor.isClosed()) {
					mCursor.close();
				}
				mCursor = null;
			}
			albumsLoaded = true;
		}

		@Override
		protected void onCancelled() {
			// 任务被取消时onPostExecute不会执行，游标在这里关闭
			if (null != mCursor) {
				mCursor.close();
				mCursor = null;
			}
		}
	}

	/**
	 * Album rows keep their child views through setTag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public View topLine, bottomLine;
		public ImageView albumImage, checkedImage;
		public TextView albumName, albumCount;
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	/**
	 * 1 所有的监听 2 适配器清除 3 对象置null
	 */
	private void releaseResources() {
		LogUtil.debug("ChoosePhotoActivity",
				"************** ChoosePhotoActivity资源释放 **************");
		ImageLoader.getInstance().release();
		backButton.setOnClickListener(null);
		sendButton.setOnClickListener(null);
		albumButton.setOnClickListener(null);
		imageSizeView.setOnClickListener(null);
		gridView.setAdapter(null);
		gridView.setOnScrollListener(null);
		photoAdapter.setListener(null);
		// 相册列表在图片加载完成后才创建，加载完成前返回时为null
		if (albumListView != null)
			albumListView.setOnItemClickListener(null);
		backButton.setEnabled(false);
		sendButton.setEnabled(false);
		albumButton.setEnabled(false);
		gridView.clearDisappearingChildren();
		gridView.clearAnimation();
		gridView.clearFocus();
		gridView.clearTextFilter();
		gridView.setEnabled(false);
		if (albumListView != null) {
			albumListView.clearDisappearingChildren();
			albumListView.clearAnimation();
			albumListView.clearFocus();
			albumListView.clearTextFilter();
			albumListView.setEnabled(false);
			popupView.setEnabled(false);
		}
		titleView.setEnabled(false);
		bottomView.setEnabled(false);
		imageSizeView.setEnabled(false);
		uncheckedDrawable.clearColorFilter();
		uncheckedDrawable.setCallback(null);
		checkedDrawable.clearColorFilter();
		checkedDrawable.setCallback(null);
		backButton = null;
		sendButton = null;
		albumButton = null;
		albumsLoaded = false;
		// Each album's photo list is emptied before the album list itself is cleared.
		for (int i = 0; i < albums.size(); i++) {
			albums.get(i).getPhotos().clear();
		}
		if (sizeOptions != null) {
			for (int i = 0; i < sizeOptions.length; i++) {
				sizeOptions[i] = null;
			}
			sizeOptions = null;
		}
		albums.clear();
		albums = null;
		allImages.clear();
		allImages = null;
		recentImages.clear();
		recentImages = null;
		albumsByName.clear();
		albumsByName = null;
		gridView = null;
		albumListView = null;
		if (popupWindow != null)
			popupWindow.setAnimationStyle(0);
		popupWindow = null;
		popupView = null;
		titleView = null;
		bottomView = null;
		imageSizeView = null;
		if (photoAdapter != null) {
			photoAdapter.releaseResources();
			photoAdapter = null;
		}
		selectFiles.clear();
		selectFiles = null;
		sizeType = 0;
		mScreenWidth = 0;
		mScreenHeight = 0;
		fileLength = 0;
		fileSizeKb = 0;
		smallSizeKb = 0;
		definitionSizeKb = 0;
		albumAdapter = null;
		checkedDrawable = null;
		uncheckedDrawable = null;
		allAlbum.getPhotos().clear();
		allAlbum.photos = null;
		allAlbum = null;
		recentAlbum.getPhotos().clear();
		recentAlbum.photos = null;
		recentAlbum = null;
		if (loadTask != null) {
			// cancel(true) routes to onCancelled instead of onPostExecute, which closes the
			// cursor.
			loadTask.cancel(true);
			loadTask = null;
		}
		// Drops the "name" extra so it does not stay on the intent.
		getIntent().removeExtra("name");
	}

}
