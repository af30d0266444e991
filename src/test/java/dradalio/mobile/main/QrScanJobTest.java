package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.TestContentProvider;

/** Scan a QR code. The frame test also runs the scan result's plain-text branch (QRCodeResultActivity, links marked). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanJobTest extends AppTestBase {

	/** A camera the user has refused to the app. */
	@Implements(Camera.class)
	public static class RefusedCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** The phone's photo album: one image, at {@link #image}. */
	public static class Album extends TestContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; tests assign it before the
		 * query runs, and it carries over between tests unless reset.
		 */
		static File image;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Three columns (id, bucket name, file path) and always the same single row, whatever
			// the uri, projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { 1, "Camera", image.getAbsolutePath() });
			return cursor;
		}
	}

	@Test
	public void cameraFramesWithQrCodesShowTheirTextsWithLinks() throws Exception {
		openScanner();
		// The scanner runs without an action bar.
		assertNull(((CaptureActivity) driver.current()).getSupportActionBar()); // its own title bar only
		driver.scan("Parcel for Desk B-12");
		assertEquals("Parcel for Desk B-12", resultText().getText().toString());

		driver.back(); // the scanner, covered by the result, opens its camera again
		assertTrue(driver.current() instanceof CaptureActivity);
		driver.scan("Room 301: www.example.com");
		assertTrue(driver.current() instanceof QRCodeResultActivity);
		assertEquals("Room 301: www.example.com", resultText().getText().toString());
		assertEquals(1, resultText().getUrls().length);
	}

	@Test
	public void scanOnPhoneWithoutMobileRadioAndWifiOffAsksForNetwork() throws Exception {
		startScanner();
		// Removes the mobile network info; a scan must then show the public_network_check dialog
		// instead of a result.
		Shadows.shadowOf((ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		driver.scan("Parcel for Desk B-12");
		assertEquals(driver.app().getString(R.string.public_network_check),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void torchButtonTogglesTheLight() {
		startScanner();
		driver.tap("light_on_button");
		// Each tap flips the flash mode between TORCH and OFF and switches the label between "关灯"
		// and "开灯".
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, driver.camera().getParameters().getFlashMode());
		assertEquals("关灯", ((TextView) driver.find("light_on_button")).getText().toString());
		driver.tap("light_on_button");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, driver.camera().getParameters().getFlashMode());
		assertEquals("开灯", ((TextView) driver.find("light_on_button")).getText().toString());
	}

	@Test
	@Config(shadows = RefusedCamera.class)
	public void refusedCameraShowsOneDialogAndOkClosesScanner() {
		// Registered under the "media" authority, so the app's MediaStore image queries reach
		// Album.
		Robolectric.buildContentProvider(Album.class).create("media");
		// This file is never written; the test only opens the album and backs out of it.
		Album.image = new File(driver.app().getCacheDir(), "none.png");
		CaptureActivity capture = startScanner();
		assertEquals(driver.app().getString(R.string.public_camera_init_fail),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		driver.back(); // closes the dialog
		driver.tap("select_qrcode_button");
		driver.waitForApp();
		driver.back(); // from the album
		// Coming back from the album must bring up the camera failure dialog again, but exactly
		// once.
		assertSame(capture, driver.current());
		assertEquals(1, shownDialogs());
		driver.tap(driver.app().getString(R.string.public_ok));
		// OK both closes the dialog and destroys the scanner.
		assertTrue(capture.isDestroyed());
		assertEquals(0, shownDialogs());
	}

	@Test
	public void albumImageIsDecodedOrReportedWithoutCode() throws Exception {
		Robolectric.buildContentProvider(Album.class).create("media");
		// Started with needResult "0", the same extra startScanner uses.
		driver.start(new Intent(driver.app(), CaptureActivity.class).putExtra("needResult", "0"), -1);

		chooseAlbumImage(image(code("Meeting at 3pm"), "with-code.png"));
		assertEquals("Meeting at 3pm",
				((TextView) driver.current().findViewById(R.id.qrcode_result_text)).getText().toString());

		driver.tap("bt_qrcode_result_backbt");
		// A new BitMatrix is all false, so this is a plain white 300×300 image; the app toasts
		// qrcode_notfound and stays on the scanner.
		chooseAlbumImage(image(new BitMatrix(300), "without-code.png"));
		assertTrue(driver.current() instanceof CaptureActivity);
		assertEquals(driver.app().getString(R.string.qrcode_notfound), driver.lastToast());

		// Text bytes under a .png name, so the file cannot be decoded as an image.
		File notAnImage = new File(driver.app().getCacheDir(), "not-an-image.png");
		Files.write(notAnImage.toPath(), "text".getBytes());
		chooseAlbumImage(notAnImage);
		assertEquals(0, shownDialogs()); // the decode reported back and closed its dialog
	}

	/** Logs in and taps the main screen's scan button. */
	private void openScanner() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		driver.tap("btn_qrcode");
	}

	/** The scanner started with the intent the main screen's scan button sends. */
	private CaptureActivity startScanner() {
		return (CaptureActivity) driver.start(
				new Intent(driver.app(), CaptureActivity.class).putExtra("needResult", "0"), -1);
	}

	private TextView resultText() {
		return (TextView) driver.current().findViewById(R.id.qrcode_result_text);
	}

	/**
	 * Counts only the dialogs still showing, because ShadowDialog keeps every dialog that was ever
	 * shown.
	 */
	private static long shownDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
	}

	/** From the scanner, picks the album's only image in the photo chooser. */
	private void chooseAlbumImage(File image) {
		Album.image = image;
		driver.tap("select_qrcode_button");
		driver.waitForApp();
		driver.tap("choosepicture_imageview_button");
		driver.waitForApp();
	}

	private static BitMatrix code(String text) throws Exception {
		// Encodes the text as a 300×300 module matrix.
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
	}

	/**
	 * Paints set modules black and unset ones white, then saves the bitmap as a PNG in the cache
	 * directory, where Album can point at it.
	 */
	private File image(BitMatrix matrix, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = new File(driver.app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
