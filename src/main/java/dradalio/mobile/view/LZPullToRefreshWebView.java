/*
 * A PullToRefreshBase whose refreshable view is an X5 WebView. It supplies the two hooks the base
 * class needs: building the page view, and reporting whether the page is scrolled to its top.
 */
package dradalio.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import dradalio.mobile.view.refresh.PullToRefreshBase;

/**
 * Pull-to-refresh over an X5 {@link WebView}; a pull starts only while the page is scrolled to its
 * top.
 */
public class LZPullToRefreshWebView extends PullToRefreshBase<WebView> {

	public LZPullToRefreshWebView(Context context, AttributeSet attrs) {
		// The base constructor already calls createRefreshableView, so the page view exists once
		// this returns.
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes (its id included) stay on this view, not on the page view.
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// A scroll offset of 0 means the page is at its top. Anywhere else, a downward drag
		// scrolls the page instead of opening the header.
		return getRefreshableView().getWebScrollY() == 0;
	}
}
