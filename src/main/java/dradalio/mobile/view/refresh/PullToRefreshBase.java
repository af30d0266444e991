/*
 * Makes the header's height follow the finger during a pull, and starts a refresh on release.
 * onInterceptTouchEvent watches for a downward drag that starts at the top of the content. Once it
 * returns true, the rest of the gesture goes to onTouchEvent. onTouchEvent either sets the
 * header's height to the drag distance, or ends the gesture by refreshing or collapsing. The two
 * methods share downY, pulling and refreshing. Subclasses provide the content view through
 * createRefreshableView and the top-of-content test through isReadyForPullDown.
 */
package dradalio.mobile.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a {@link HeaderLoadingLayout} above a refreshable view. Pulling down
 * while the refreshable view is at its top opens the header; let go past the header's height, it
 * shows the refreshing label and calls {@link RefreshListener#onPullDownToRefresh} until
 * {@link #onPullDownRefreshComplete()}. Disabled or already refreshing, touches pass through.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface RefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int HEADER_HEIGHT_DP = 50;

	private HeaderLoadingLayout headerLayout;
	private T refreshableView;
	private RefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;
	/**
	 * True from the moment a downward drag past the slop is accepted until the finger lifts or the
	 * gesture is cancelled.
	 */
	private boolean pulling = false;
	/**
	 * The y of the last ACTION_DOWN. Every pull distance is measured from it.
	 */
	private float downY;
	/**
	 * The header's full height in pixels. A release must pass it to start a refresh.
	 */
	private int headerHeight;
	/**
	 * The platform's smallest move that counts as a drag. Smaller moves are left to the content as
	 * taps.
	 */
	private int touchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50dp in pixels, e.g. 150 px at density 3.
		headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new HeaderLoadingLayout(context);
		// The header stays hidden, taking no space, until a pull gives it a height.
		headerLayout.setVisibility(View.GONE);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// Called from the constructor, before any field of the subclass is set up, so an
		// implementation can use only its arguments.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the content fill whatever height the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
	}

	/** Makes the view shown below the header. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is scrolled to its top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public HeaderLoadingLayout getHeaderLoadingLayout() {
		return headerLayout;
	}

	public void setOnRefreshListener(RefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public boolean isPullRefreshing() {
		return refreshing;
	}

	/**
	 * Also ends a pull that was released too short or cancelled. It clears pulling and refreshing,
	 * and hides the header.
	 */
	public void onPullDownRefreshComplete() {
		refreshing = false;
		pulling = false;
		headerLayout.setRefreshing(false);
		headerLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While disabled or refreshing, nothing is intercepted and the content gets every touch.
		if (!pullRefreshEnabled || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull starts only when the finger has moved down more than the slop and the content
			// is at its top. Moves upward, or moves while the content is scrolled, stay with the
			// content.
			if (event.getY() - downY > touchSlop && isReadyForPullDown()) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the gesture away from the content, which receives a cancel; the
		// following events come to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pullRefreshEnabled || refreshing) {
			return super.onTouchEvent(event);
		}
		// Worked out before the switch. For ACTION_DOWN it is stale, and that branch does not use
		// it.
		float distance = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			// Keep the gesture only when a pull down can start from here.
			return isReadyForPullDown();
		case MotionEvent.ACTION_MOVE:
			if (!pulling && distance > touchSlop && isReadyForPullDown()) {
				pulling = true;
			}
			if (pulling) {
				// The header's height equals the drag distance, clamped at 0. From downY 100 to y
				// 180, the header is 80 px tall. Dragging back above downY hides it.
				pullHeader((int) Math.max(0, distance));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			// Only a real lift past the full header height refreshes. With a 150 px header, a
			// release 120 px down collapses it. ACTION_CANCEL always collapses.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && distance > headerHeight) {
				startRefreshing();
			} else {
				onPullDownRefreshComplete();
			}
			return true;
		default:
			return false;
		}
	}

	private void pullHeader(int height) {
		LayoutParams lp = (LayoutParams) headerLayout.getLayoutParams();
		lp.height = height;
		headerLayout.setLayoutParams(lp);
		// A height of 0 also sets GONE, so an empty header takes up no space.
		headerLayout.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void startRefreshing() {
		// Set first, so that the early returns in both touch methods let touches through until
		// onPullDownRefreshComplete clears it.
		refreshing = true;
		pullHeader(headerHeight);
		headerLayout.setRefreshing(true);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}
}
