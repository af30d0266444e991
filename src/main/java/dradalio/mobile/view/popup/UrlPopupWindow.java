/*
 * A popup with a single text item. A tap on it closes the popup and sends an ACTION_VIEW intent
 * for the stored address. The activity and the address given to the constructor are kept for that
 * click. show places the popup below an anchor view.
 */
package dradalio.mobile.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The QR web page's menu for the page's address: one item that opens the address in the browser.
 */
public class UrlPopupWindow extends PopupWindow implements View.OnClickListener {
	private Activity activity;
	private String url;

	public UrlPopupWindow(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		this.url = url;
		// 12dp of padding in whole pixels, e.g. 36 px at density 3.
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		TextView openItem = new TextView(activity);
		openItem.setText("在浏览器中打开");
		openItem.setTextColor(Color.BLACK);
		openItem.setPadding(padding, padding, padding, padding);
		openItem.setOnClickListener(this);
		setContentView(openItem);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, together with the background drawable set below, let
		// the back key or a touch outside close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void show(View anchor, int x, int y) {
		// x and y are offsets from the anchor's bottom-left corner.
		showAsDropDown(anchor, x, y);
	}

	@Override
	public void onClick(View view) {
		// The popup is closed before the other app is started, so it is not left open on return.
		dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
