/*
 * Finishes the activity on a right swipe that starts within 20 dp of the left edge and ends more
 * than a third of the screen width further right. Every other touch passes on unchanged.
 */
package dradalio.mobile.qrcode.util;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * An activity closed by a swipe that starts at the left edge and moves right past a third of the
 * screen width.
 */
public class SwipeBackActivity extends Activity {
	private static final int EDGE_SIZE_DP = 20;

	private boolean swipeFromEdge = false;
	private float downX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// The edge width is in dp, so at density 3 the swipe must start within 60 px.
			swipeFromEdge = downX <= EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
			break;
		case MotionEvent.ACTION_UP:
			// On a 1080 px wide screen the finger must end more than 360 px right of where it went
			// down. The UP event is then consumed, so views underneath do not receive it.
			if (swipeFromEdge && event.getX() - downX > getResources().getDisplayMetrics().widthPixels / 3) {
				swipeFromEdge = false;
				finish();
				return true;
			}
			swipeFromEdge = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			swipeFromEdge = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
