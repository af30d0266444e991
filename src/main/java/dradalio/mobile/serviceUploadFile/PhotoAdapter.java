/*
 * Binds a grid of PhotoInfo thumbnails, each with a toggle button and a selected overlay. Whether
 * a photo counts as selected is read by thumbnail path from the application-wide
 * LZApplication.mSelectedPhotoSparseArray, both when a cell is bound and when it is tapped.
 * getView stores the row index in the toggle's tag. The shared click listener reads that index
 * back, enforces the nine-photo limit, updates the cell's look and reports the new state through
 * OnPhotoActionListener. releaseResources drops the list, backgrounds and listeners once the grid
 * is no longer used.
 */
package dradalio.mobile.serviceUploadFile;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import dradalio.mobile.image.ImageLoader;
import dradalio.mobile.image.model.PhotoInfo;
import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.view.LZChoosePhotoImageView;
import dradalio.mobile.view.LZRecyclingToggleButton;

public class PhotoAdapter extends BaseAdapter {

	private OnPhotoActionListener listener;
	private ArrayList<PhotoInfo> photos;
	/**
	 * Selected cells use the shadebg drawable; unselected ones use a ColorDrawable of 0, which is
	 * fully transparent.
	 */
	private Drawable selectedBackground;
	private Drawable unselectedBackground;

	public PhotoAdapter(ArrayList<PhotoInfo> photoList) {
		photos = photoList;
		selectedBackground = LZApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.shadebg);
		unselectedBackground = new ColorDrawable(0);
	}

	public void setPhotos(ArrayList<PhotoInfo> photoList) 
	{
		photos = photoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// photos must be non-null here, so the adapter can't be bound again after
		// releaseResources.
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 释放图片列表、背景和监听
	 */
	public void releaseResources()
	{
		if(photos != null)
		{
			for(PhotoInfo photoInfo:photos)
			{
			}
			photos = null;
		}

		if(selectedBackground != null)
		{
			selectedBackground.clearColorFilter();
			// Clearing the callback detaches each drawable from the view that last used it.
			selectedBackground.setCallback(null);
			selectedBackground = null;
		}

		if(unselectedBackground != null)
		{
			unselectedBackground.clearColorFilter();
			unselectedBackground.setCallback(null);
			unselectedBackground = null;
		}
		
		if(listener != null){
			listener = null;
		}
		
		if(clickListener != null){
			clickListener = null;
		}
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) 
	{
		PhotoInfo photo = (PhotoInfo)getItem(position);
		PhotoViewHolder holder;
		if (convertView == null) {
			convertView = LZApplication.getLayoutInflater().inflate(R.layout.choosepicture_imageview, parent, false);
			holder = new PhotoViewHolder();
			holder.photoImage = (LZChoosePhotoImageView) convertView.findViewById(R.id.choosepicture_imageview_show);
			holder.toggleButton = (LZRecyclingToggleButton) convertView.findViewById(R.id.choosepicture_imageview_button);	
			holder.selectedImage = (LZChoosePhotoImageView) convertView.findViewById(R.id.choosepicture_imageview_bt_img);	
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		// The toggle's tag holds the position for clickListener; the image's tag holds the
		// thumbnail path.
		holder.photoImage.setTag(photo.thumbnailPath);
		holder.toggleButton.setTag(position);
		// State is read from the global selection on each bind, so a recycled cell never keeps
		// another photo's check.
		boolean selected = isPhotoSelected(photo.photoId,photo.thumbnailPath);
		holder.toggleButton.setChecked(selected);
		holder.toggleButton.setOnClickListener(clickListener);
		if(selected)
		{
			holder.toggleButton.setChecked(true);
			holder.toggleButton.setBackgroundDrawable(selectedBackground);
			holder.selectedImage.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.toggleButton.setChecked(false);
			holder.toggleButton.setBackgroundDrawable(unselectedBackground);
			holder.selectedImage.setVisibility(View.GONE);
		}
		// Thumbnail loading is passed to the shared ImageLoader with 200 and 200 as the size
		// arguments.
		ImageLoader.getInstance().displayImage(photo.thumbnailPath,holder.photoImage,200,200);
		return convertView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View view) 
		{
			if ((view instanceof LZRecyclingToggleButton)) 
			{
				ToggleButton toggleButton = (ToggleButton)view;
				// The index comes from the tag set in getView, and the overlay is found through
				// the toggle's parent cell.
				int index = (Integer)toggleButton.getTag();
				ImageView selectedImage = (ImageView) ((View)toggleButton.getParent()).findViewById(R.id.choosepicture_imageview_bt_img);
				// With nine or more photos selected, only taps on a photo that is already selected
				// go through, so deselecting still works at the limit.
				if ((LZApplication.mSelectedPhotoSparseArray.size() >=9)&&!isPhotoSelected(photos.get(index).photoId,photos.get(index).thumbnailPath))
				{
					// 拒绝选择时撤销点击已翻转的选中状态
					toggleButton.setChecked(false);
	                if(listener != null)
					{
	                    listener.onMaxSelectionReached();
					}
	            }
	            else
	            {
					// isChecked already holds the state after the tap, so the look follows it
					// directly.
					if(toggleButton.isChecked())
					{
						toggleButton.setBackgroundDrawable(selectedBackground);
						selectedImage.setVisibility(View.VISIBLE);
					}
					else
					{
						toggleButton.setBackgroundDrawable(unselectedBackground);
						selectedImage.setVisibility(View.GONE);
					}
	                // The index check guards against a list swapped by setPhotos since the cell
	                // was bound; the listener receives the photo's id, path and new checked state.
	                if (photos != null && listener!=null && index < photos.size())
	                {
	                	listener.onPhotoToggled(toggleButton,selectedImage,index, photos.get(index).photoId, photos.get(index).thumbnailPath,toggleButton.isChecked());
	                }
	            }
			}
		}
	};

	/**
	 * id is unused; selection is matched on path alone, by equals (indexOfValue compares references).
	 */
	private boolean isPhotoSelected(int id,String path)
	{
		for(int i = 0; i < LZApplication.mSelectedPhotoSparseArray.size(); i++)
		{
			if(path.equals(LZApplication.mSelectedPhotoSparseArray.valueAt(i)))
				return true;
		}
		return false;
	}

	public void setListener(OnPhotoActionListener listener) {
		this.listener = listener;
	}

	public static class PhotoViewHolder {
		public LZChoosePhotoImageView photoImage;
		public LZRecyclingToggleButton toggleButton;
		public LZChoosePhotoImageView selectedImage;
	}

	/**
	 * onPhotoToggled receives the tapped cell's views and new state; onMaxSelectionReached is
	 * called for a tap refused by the limit.
	 */
	public interface OnPhotoActionListener {

        void onPhotoToggled(ToggleButton toggleButton,ImageView selectedImage, int position, int photoId,String path, boolean checked);

        void onMaxSelectionReached();
	}
}
