/*
 * Owns the one android.hardware.Camera the scanner uses. init makes a new manager, openDriver
 * opens the camera and starts its preview on a surface, and requestPreviewFrame routes the next
 * frame to a Handler. stopPreview, closeDriver and release then undo these in widening steps. The
 * instance is static, so init must run before getInstance, and every caller shares one camera. The
 * previewing flag stops startPreview and stopPreview from running twice, and cameraRefused makes
 * the listener hear about a failed open only once.
 */
package dradalio.mobile.qrcode.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理类 (android.hardware.Camera): opens the camera for the scanner's preview, hands one
 * preview frame at a time to a handler, switches the torch.
 */
public final class CameraManager {

	/** Told when the camera cannot be opened. */
	public interface CameraRefusedListener {
		void onCameraRefused();
	}

	/**
	 * Null until init runs; getInstance returns it as it is.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private boolean cameraRefused;
	private boolean lightOn;
	private CameraRefusedListener cameraRefusedListener;
	private Handler previewHandler;
	private int previewMessage;

	/** One-shot: the next frame after requestPreviewFrame goes to the handler, later ones are dropped. */
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// A null handler means stopPreview ran or this frame's request was already served, so
			// the frame is dropped.
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				Camera.Size size = camera.getParameters().getPreviewSize();
				// Width and height come from the current preview size, so the receiver knows how
				// to lay out the byte array.
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			}
		}
	};

	/** A fresh manager for each scanner screen, so a refusal is not remembered across screens. */
	public static void init(Context context) {
		// The application context is kept, so the static manager does not hold on to the activity.
		cameraManager = new CameraManager(context.getApplicationContext());
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void setCameraRefusedListener(CameraRefusedListener listener) {
		this.cameraRefusedListener = listener;
	}

	public boolean isCameraRefused() {
		return cameraRefused;
	}

	/** Opens the camera (if not open yet), shows its preview on the holder and starts the preview. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				// Camera.open throws RuntimeException when the camera is busy or not permitted,
				// and returns null when there is no back-facing camera. Both cases count as
				// refused.
				camera = Camera.open();
			} catch (RuntimeException e) {
				camera = null;
			}
			if (camera == null) {
				// told once when the camera becomes refused, not again while it stays refused
				if (!cameraRefused && cameraRefusedListener != null) {
					cameraRefusedListener.onCameraRefused();
				}
				cameraRefused = true;
				throw new IOException("camera cannot be opened");
			}
			// A successful open clears the refusal, so a later failure is reported again.
			cameraRefused = false;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Rotates the preview 90 degrees on portrait screens; in landscape the camera's
				// default orientation is kept.
				camera.setDisplayOrientation(90);
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous focus is set only where it is supported; otherwise the camera keeps its
			// default focus mode.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
		}
		// Runs on every call, even when the camera is already open, so a new holder replaces the
		// old one after the surface is recreated.
		camera.setPreviewDisplay(holder);
		// The previewing flag keeps startPreview from being called twice on an open camera.
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/** Sends the next preview frame to handler as message what: obj the bytes, arg1 width, arg2 height. */
	public void requestPreviewFrame(Handler handler, int what) {
		// Does nothing when the camera is closed or not previewing, so no frame will ever arrive
		// for such a request.
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public void stopPreview() {
		// The handler is cleared first, so a frame delivered after this call is dropped.
		previewHandler = null;
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void closeDriver() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
			// Releasing the camera switches the torch off, so lightOn is reset to match.
			lightOn = false;
		}
	}

	/** 开关闪光灯 */
	public void toggleLight(TextView lightButton) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Torch mode keeps the light on continuously; lightOn decides which direction the switch
		// goes.
		parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		try {
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			// no torch on this camera
			return;
		}
		// lightOn flips only after setParameters succeeds, so the flag and the button label follow
		// what was actually applied.
		lightOn = !lightOn;
		lightButton.setText(lightOn ? "关灯" : "开灯");
	}

	public void release() {
		closeDriver();
		// Dropping the listener keeps the static manager, which outlives the screen, from calling
		// into a finished activity.
		cameraRefusedListener = null;
	}
}
