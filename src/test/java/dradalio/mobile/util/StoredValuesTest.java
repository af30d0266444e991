/*
 * Checks three storage helpers under Robolectric with native graphics, so JPEG files are really
 * encoded and decoded. SpUtil values are read back through a second SpUtil on the same preferences
 * file. FileSizeFormatter is checked for its total over a folder tree. BitmapCompressor is checked
 * for its copies at the three size types and for a file that is not an image.
 */
package dradalio.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import dradalio.mobile.main.common.LZApplication;

/** What the app keeps on the phone: its login preferences, the cache's size, the compressed photos for upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoredValuesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void preferencesReadBackThroughANewSpUtilAsAutoLoginReadsThem() {
		SpUtil stored = new SpUtil(app, LZApplication.SP_FILE_NAME);
		// A password that was never stored reads as an empty string, not null.
		assertEquals("", stored.getPassword());
		// Query characters and non-ASCII text check that values come back exactly as stored.
		stored.setServerUrl("http://127.0.0.1:8080/oa?a=1&b=+/=");
		stored.setUserName("张三");
		stored.setPassword("p@ss 密码");
		stored.setAutoLogin(true);

		// A second instance has only the preferences file to read from, as at the app's next
		// start.
		SpUtil nextStart = new SpUtil(app, LZApplication.SP_FILE_NAME);
		assertEquals("http://127.0.0.1:8080/oa?a=1&b=+/=", nextStart.getServerUrl());
		assertEquals("张三", nextStart.getUserName());
		assertEquals("p@ss 密码", nextStart.getPassword());
		assertTrue(nextStart.isAutoLogin());
		assertEquals("", nextStart.getUserId());
	}

	@Test
	public void clearCacheSizeIsTheWholeFolderTree() throws IOException {
		File cache = new File(StoragePaths.getAppDir(app), "cache");
		// The folder does not exist yet and still gives "0B". The later calls pass the path with a
		// trailing separator.
		assertEquals("0B", FileSizeFormatter.getFormattedSize(cache.getPath()));
		new File(cache, "empty").mkdirs();
		assertEquals("0B", FileSizeFormatter.getFormattedSize(cache.getPath() + File.separator));
		write(new File(cache, "page.html"), new byte[512]);
		// Under 1024 bytes, the size stays in bytes.
		assertEquals("512B", FileSizeFormatter.getFormattedSize(cache.getPath() + File.separator));
		write(new File(cache, "web/img/logo.png"), new byte[2048]);
		// The nested file counts too: 512 + 2048 = 2560 bytes, and 2560 / 1024 = 2.5, shown as
		// 2.50KB.
		assertEquals("2.50KB", FileSizeFormatter.getFormattedSize(cache.getPath() + File.separator));
	}

	@Test
	public void compressedCopiesAreSmallerAndOriginalKeepsItsSize() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg");
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		// Random colours leave JPEG little to squeeze, so the size comparisons below have room.
		// The fixed seed makes the picture the same on every run.
		Random random = new Random(1);
		int[] pixels = new int[1600 * 1200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		bitmap.setPixels(pixels, 0, 1600, 0, 0, 1600, 1200);
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		String src = photo.getPath();
		// the copy's path as FileUploader makes it
		String photoDir = StoragePaths.getPhotoDir(app);

		String small = BitmapCompressor.compressFile(photo, src, photoDir + "small_" + photo.getName(), 1);
		String definition = BitmapCompressor.compressFile(photo, src, photoDir + "definition_" + photo.getName(), 2);
		assertEquals(photoDir + "small_" + photo.getName(), small);
		assertEquals(photoDir + "definition_" + photo.getName(), definition);
		// Type 1 gives the smallest copy and type 2 a larger one, and both are smaller than the
		// quality 95 source.
		assertTrue(new File(small).length() < new File(definition).length());
		assertTrue(new File(definition).length() < photo.length());

		// Type 3 keeps the picture's 1600 by 1200 size. With inJustDecodeBounds set, only the
		// bounds are read, so no pixels are decoded.
		String original = BitmapCompressor.compressImage(src, photoDir + photo.getName(), 3);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original, size);
		assertEquals(1600, size.outWidth);
		assertEquals(1200, size.outHeight);

		// what cannot be decoded gives "", and FileUploader uploads the file as it is
		File text = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/notes.jpg");
		write(text, "not an image".getBytes("UTF-8"));
		assertEquals("", BitmapCompressor.compressFile(text, text.getPath(), photoDir + text.getName(), 1));
	}

	/**
	 * Makes any missing parent folders, then replaces the file's contents.
	 */
	private static void write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
	}
}
