/*
 * Shows a full-screen, focusable popup with take-photo, choose-image and choose-file options plus
 * cancel, and reports the choice as a localized string through OnTypeSelectedListener. The
 * constructor inflates the layout, hides the options that the upload_type string does not allow
 * and sends all clicks to onClick. toggle shows the popup below an anchor view or dismisses it.
 */
package dradalio.mobile.serviceUploadFile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import dradalio.mobile.main.R;

public class UploadTypePopupWindow extends PopupWindow implements View.OnClickListener {
	private OnTypeSelectedListener callback;
	private View contentView=null;
	private Context mContext;
	private RelativeLayout layoutPopupwindow; 			
	
	public UploadTypePopupWindow(final Context context,final String upload_type,final OnTypeSelectedListener callback) {
		super();
		mContext =context;
		this.callback=callback;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		contentView = inflater.inflate(R.layout.popupwindow, null); 
		RadioButton popupwindow_upload_image = (RadioButton)contentView.findViewById(R.id.popupwindow_upload_image);	
		RadioButton popupwindow_upload_file = (RadioButton)contentView.findViewById(R.id.popupwindow_upload_file);
		RadioButton popupwindow_upload_photograph = (RadioButton)contentView.findViewById(R.id.popupwindow_upload_photograph);
		RadioButton popupwindow_cancel = (RadioButton)contentView.findViewById(R.id.popupwindow_cancel);
		layoutPopupwindow = (RelativeLayout)contentView.findViewById(R.id.layout_popupwindow);
		
		// Filling the parent in both directions makes the dimmed layout cover the screen, so taps
		// outside the options land on layoutPopupwindow.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setContentView(contentView);
		setFocusable(true); // 设置PopupWindow可获得焦点
		setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		update();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.dialogAnim);
		// Alpha 90 out of 255 makes the layout's background a see-through dim over the screen
		// below.
		layoutPopupwindow.getBackground().setAlpha(90);
		// upload_type lists the allowed options as digits, with 1 for photograph, 2 for image and
		// 3 for file; "13" shows photograph and file and hides image. It must not be null.
		if (upload_type.indexOf("1") == -1) {
			popupwindow_upload_photograph.setVisibility(View.GONE);
		}
		if (upload_type.indexOf("2") == -1) {
			popupwindow_upload_image.setVisibility(View.GONE);
		}
		if (upload_type.indexOf("3") == -1) {
			popupwindow_upload_file.setVisibility(View.GONE);
		}
		// Transparent button drawables hide the radio circles, so the options look like plain
		// rows.
		popupwindow_upload_image.setButtonDrawable(android.R.color.transparent);
		popupwindow_upload_file.setButtonDrawable(android.R.color.transparent);
		popupwindow_upload_photograph.setButtonDrawable(android.R.color.transparent);
		popupwindow_cancel.setButtonDrawable(android.R.color.transparent);
		popupwindow_upload_image.setOnClickListener(this);
		popupwindow_upload_file.setOnClickListener(this);
		popupwindow_upload_photograph.setOnClickListener(this);
		popupwindow_cancel.setOnClickListener(this);
		layoutPopupwindow.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.popupwindow_upload_photograph:
			{
                callback.onTypeSelected(mContext.getString(R.string.upload_photograph));
                dismiss();
				break;
			}
			case R.id.popupwindow_upload_image:
			{
                callback.onTypeSelected(mContext.getString(R.string.upload_image));
                dismiss();
				break;
			}
			case R.id.popupwindow_upload_file:
			{
                callback.onTypeSelected(mContext.getString(R.string.upload_file));
                dismiss();
				break;
			}
			case R.id.layout_popupwindow:
			case R.id.popupwindow_cancel:
			{
                // Tapping the dimmed background counts as cancel and reports the public_cancel
                // string.
                callback.onTypeSelected(mContext.getString(R.string.public_cancel));
                if (isShowing())
                    dismiss();
				break;
			}
			default:
			{
				// Any other id reports "ELSE" and leaves the popup open.
				callback.onTypeSelected("ELSE");
			}
		}
	}

	public void toggle(View view) 
	{
		// Shows the popup below the anchor view when it is hidden, and dismisses it otherwise.
		if(!isShowing())
		{
			this.showAsDropDown(view);
		}
		else
		{
			this.dismiss();
		}
	}

	public interface OnTypeSelectedListener 
	{
		void onTypeSelected(String type);
	}

}
