/*
 * Drives the scan loop between the camera, a background decode thread and CaptureActivity. The
 * constructor asks CameraManager to send one frame to the decode thread. Each frame is decoded
 * there, and the outcome is posted back to this handler on the main thread, which either hands the
 * result to the activity or requests the next frame. Only one frame is in flight at a time.
 * CameraManager.init and openDriver must have run first, or no frame ever arrives.
 */
package dradalio.mobile.qrcode.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

import dradalio.mobile.main.CaptureActivity;

/**
 * 扫描解码消息处理类: runs on the main looper; preview frames are decoded on a decode thread,
 * a hit goes to CaptureActivity.handleDecode, a miss asks the CameraManager for the next frame.
 */
public final class CaptureHandler extends Handler {

	/** To the decode thread: obj the preview bytes (YUV), arg1 width, arg2 height. */
	public static final int DECODE = 1;
	/** To this handler: obj the zxing Result. */
	public static final int DECODE_SUCCEEDED = 2;
	/** To this handler: no code in the frame. */
	public static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;

	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;

		// With no formats given, only QR codes are searched for. A null characterSet leaves the
		// reader's default encoding in place.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The reader is touched only from the decode thread, so its state needs no locking.
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					Result result = decode(reader, (byte[]) msg.obj, msg.arg1, msg.arg2);
					if (result != null) {
						Message.obtain(CaptureHandler.this, DECODE_SUCCEEDED, result).sendToTarget();
					} else {
						Message.obtain(CaptureHandler.this, DECODE_FAILED).sendToTarget();
					}
				}
			}
		};

		// Starts the loop with decodeHandler as the target, so frames are decoded off the main
		// thread.
		CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	private static Result decode(MultiFormatReader reader, byte[] data, int width, int height) {
		// The whole frame is decoded without cropping, using the Y plane of the preview bytes as
		// luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset clears the state the reader keeps between decodeWithState calls, whether the
			// decode hit or missed.
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case DECODE_SUCCEEDED:
				// No further frame is requested after a hit, so the loop ends here.
				activity.handleDecode((Result) message.obj, null);
				break;
			case DECODE_FAILED:
				// A miss asks for the next preview frame, which keeps exactly one frame in flight.
				CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
				break;
			default:
				break;
		}
	}

	/** Stops the preview requests and the decode thread; drops results not yet handled. */
	public void quitSynchronously() {
		// Stopping the preview first clears the frame target, so no new DECODE is sent to the
		// thread being stopped.
		CameraManager.getInstance().stopPreview();
		// quit drops DECODE messages still pending. join then waits at most 500 ms for a decode in
		// progress, and an interrupt only ends the wait.
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
		// Results already posted are discarded, so handleMessage does not act on them after
		// shutdown.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
