/*
 * Adds nothing to ToggleButton. It provides only the two-argument constructor that layout
 * inflation calls, so the class can be named in XML.
 */
package dradalio.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * The select toggle of a photo grid cell.
 */
public class LZRecyclingToggleButton extends ToggleButton {

	public LZRecyclingToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
