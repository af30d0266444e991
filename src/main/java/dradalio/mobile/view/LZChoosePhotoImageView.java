/*
 * Adds nothing to ImageView. It provides only the two-argument constructor that layout inflation
 * calls, so the class can be named in XML.
 */
package dradalio.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image views of a photo grid cell: the photo and its selected mark.
 */
public class LZChoosePhotoImageView extends ImageView {

	public LZChoosePhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
