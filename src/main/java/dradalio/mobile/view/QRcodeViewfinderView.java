/*
 * Draws, on each onDraw, a square frame centred in the view, with the area outside it dimmed. The
 * frame's size and place are worked out again from the current width and height every time, so
 * they follow size changes. drawViewfinder only asks for a redraw.
 */
package dradalio.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan frame drawn over the camera preview: a centred square with the outside dimmed.
 */
public class QRcodeViewfinderView extends View {
	/**
	 * Translucent black for the dimmed area outside the frame.
	 */
	private static final int MASK_COLOR = 0x60000000;
	/**
	 * Opaque green for the frame's outline.
	 */
	private static final int FRAME_COLOR = 0xFF00FF00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on each draw instead of allocating a Rect inside onDraw.
	 */
	private final Rect frame = new Rect();

	public QRcodeViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Redraws the frame. */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame side is three fifths of the shorter side. For a 1080x1920 view: min is 1080,
		// times 3 is 3240, divided by 5 gives 648.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		// Centring: left = (1080 - 648) / 2 = 216, and top = (1920 - 648) / 2 = 636.
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four bands cover everything except the frame: a full-width band above it, a left and a
		// right strip beside it, and a full-width band below it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		// The outline is 2dp wide, converted to pixels by the display density.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}
}
