/*
 * A centred single TextView used as the header of PullToRefreshBase. The pull view switches it
 * through setRefreshing: the refreshing label while a refresh runs, empty text at any other time.
 */
package dradalio.mobile.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header shown above a pull-to-refresh view: a single line of text, empty while the user
 * pulls and the refreshing label once the refresh has started.
 */
public class HeaderLoadingLayout extends LinearLayout {
	private TextView labelText;
	/**
	 * Empty until setRefreshingLabel is called, so even a refresh shows no text before that.
	 */
	private CharSequence refreshingLabel = "";

	public HeaderLoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		labelText = new TextView(context);
		addView(labelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	/** Shows the refreshing label while refreshing, nothing otherwise. */
	void setRefreshing(boolean refreshing) {
		// Called by PullToRefreshBase, which is in the same package: with true when the refresh
		// starts, and with false from onPullDownRefreshComplete.
		labelText.setText(refreshing ? refreshingLabel : "");
	}
}
