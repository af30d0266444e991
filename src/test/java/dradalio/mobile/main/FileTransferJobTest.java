/*
 * Robolectric tests of the file transfers started from the web page through its "AndroidOpe"
 * JavaScript bridge. Each test logs in and takes the WebViewActivity and its platform WebView,
 * whose shadow gives the bridge object and the last loaded URL. The download tests call
 * DownLoadFile, then check the saved name, the progress bar and the ACTION_VIEW intent. The upload
 * tests call SelectFile, make their choice in the popup and pickers, and then check three things:
 * what the server stored, the text of the progress dialog, and the UploadFileCallBack script the
 * page was given. Statics of WebViewActivity and LZApplication are reset first, because they
 * outlive a test here.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.transfer.impl.FileDownloader;
import dradalio.mobile.util.StoragePaths;
import dradalio.mobile.view.LZPullToRefreshWebView;

/** The page's bridge downloads a file the server holds and uploads files, photos and camera photos. */
@Config(shadows = FileTransferJobTest.FileUriMediaStore.class)
public class FileTransferJobTest extends AppTestBase {

	/**
	 * The camera gets the photo's file URI as phones before Android 11 hand it on; the platform turns it into a
	 * media URI through the media provider, which Robolectric lacks.
	 */
	@Implements(MediaStore.class)
	public static class FileUriMediaStore extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns the file's own URI, so the camera intent's "output" extra is a file path the
			// test can write to.
			return Uri.fromFile(file);
		}
	}

	/**
	 * The activity the app shows after login. The bridge and the progress views live here.
	 */
	private WebViewActivity page;
	/**
	 * The platform WebView under the X5 view. Its shadow holds the JavaScript interfaces and the
	 * last loaded URL.
	 */
	private android.webkit.WebView web;

	@Before
	public void openHomePage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
		WebViewActivity.uploadDialog = null; // statics of the page that outlive a test here
		WebViewActivity.mUploadFilesCount = 0;
		LZApplication.mSelectedPhotoSparseArray.clear();
		server.getData().setProperty("update.version", "0"); // no update dialog over the page
		login("zhangsan", "123456");
		// With no update dialog over it, the visible activity after login is the page.
		page = (WebViewActivity) driver.visible();
		web = ((LZPullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView().getView();
	}

	@Test
	public void downloadSavesUnderAFreeNameAndOpensTheFile() throws Exception {
		write(new File(server.getUploadRoot(), "docs/a.txt"), "会议纪要".getBytes(StandardCharsets.UTF_8));
		File attachments = new File(StoragePaths.getAttachmentsDir(page));
		// A file of the same name already exists, so the download must choose a free name.
		write(new File(attachments, "a.txt"), "older".getBytes(StandardCharsets.UTF_8));

		bridge().DownLoadFile("http", "", "a.txt", "/download?path=docs/a.txt");
		// Runs one main-looper task, which is enough for the progress bar to show before the
		// download ends.
		Shadows.shadowOf(page.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, page.findViewById(R.id.linerDownLoadProgressBar).getVisibility());
		driver.waitForApp();
		// a.txt is taken, so the number goes before the extension: a-1.txt.
		File saved = new File(attachments, "a-1.txt");
		assertEquals("会议纪要", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertEquals(View.GONE, page.findViewById(R.id.linerDownLoadProgressBar).getVisibility());
		// The only intent to leave the app opens the saved file, with a file URI and the
		// text/plain type.
		assertEquals(1, driver.leftApp().size());
		Intent view = driver.leftApp().get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("text/plain", view.getType());

		// The server has no b.txt. The bar still hides, no file is written, and no second intent
		// leaves the app.
		bridge().DownLoadFile("http", "", "b.txt", "/download?path=docs/b.txt");
		driver.waitForApp();
		assertEquals(View.GONE, page.findViewById(R.id.linerDownLoadProgressBar).getVisibility());
		assertFalse(new File(attachments, "b.txt").exists());
		assertEquals(1, driver.leftApp().size());
	}

	@Test
	public void aNameWithoutExtensionTakenAlreadyGetsANumber() throws Exception {
		write(new File(server.getUploadRoot(), "docs/notes"), "纪要".getBytes(StandardCharsets.UTF_8));
		File attachments = new File(StoragePaths.getAttachmentsDir(page));
		write(new File(attachments, "notes"), "older".getBytes(StandardCharsets.UTF_8));

		bridge().DownLoadFile("http", "", "notes", "/download?path=docs/notes");
		driver.waitForApp();
		// A name with no extension gets the number at its end: notes becomes notes-1.
		assertEquals("纪要", new String(Files.readAllBytes(new File(attachments, "notes-1").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void uploadsPickedFilesOverFtp() throws Exception {
		File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
		write(new File(docs, "report.txt"), "季度报表".getBytes(StandardCharsets.UTF_8));
		write(new File(docs, "skip.txt"), "不要上传".getBytes(StandardCharsets.UTF_8));

		// Called with these arguments, the popup offers only the file option, as the next
		// assertion shows.
		bridge().SelectFile("1", "node42", "1", "skip.txt", "3", "$fileserver|" + server.getBaseUrl());
		driver.settle();
		assertArrayEquals(new boolean[] { false, false, true }, offered());
		driver.tap(page.getString(R.string.upload_file));
		driver.tap(Environment.getExternalStorageDirectory().getName());
		driver.tap("Docs");
		driver.tap("report.txt");
		// skip.txt is ticked too. It is the name given in the SelectFile call, and the server ends
		// up with only report.txt.
		driver.tap("skip.txt");
		driver.tap("choosefile_bottom_ok");
		driver.waitForApp();

		List<Map<String, String>> saved = server.getSavedFiles();
		assertEquals(1, saved.size());
		// The saved record's filename has no extension, and nodeid is the node passed to
		// SelectFile.
		assertEquals("report", saved.get(0).get("filename"));
		assertEquals("node42", saved.get(0).get("nodeid"));
		assertEquals("季度报表", new String(Files.readAllBytes(uploaded().get(0)), StandardCharsets.UTF_8));
		// No HTTP upload request reached the server, so the bytes went over FTP.
		assertTrue(server.getRequests().stream().noneMatch(request -> request.startsWith("POST /upload")));
		// The dialog counts both ticked files, shows the first at 100%, and stays on that text.
		assertEquals("正在上传第(1/2)个文件 100%", uploadDialogText());
		assertFalse(WebViewActivity.uploadDialog.isShowing());
		JSONObject result = new JSONObject(callbackArgument());
		assertEquals("node42", result.getString("Folder"));
		assertEquals(1, result.getJSONArray("Files").length());
		// The callback's file path equals the path the server saved, so the page's record and the
		// server's agree.
		assertEquals(saved.get(0).get("path"), result.getJSONArray("Files").getJSONObject(0).getString("path"));
	}

	@Test
	public void uploadsCompressedPhotosAndACameraPhotoOverHttp() throws Exception {
		server.setUploadProtocol("http");
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		File photo = write(new File(dcim, "p1.jpg"), jpeg(1600, 1200));
		File skipped = write(new File(dcim, "p2.jpg"), jpeg(1600, 1200));

		// With "12" in this position, the popup offers photograph and image but not file.
		bridge().SelectFile("1", "node42", "0", "p2.jpg", "12", "");
		driver.settle();
		assertArrayEquals(new boolean[] { true, true, false }, offered());
		driver.tap(page.getString(R.string.upload_image));
		driver.waitForApp(); // the picker lists the albums
		Activity picker = driver.current();
		assertTrue(picker instanceof dradalio.mobile.serviceUploadFile.ChoosePhotoActivity);
		// the user ticks both photos and sends them at the small size
		LZApplication.mSelectedPhotoSparseArray.put(1, photo.getPath());
		LZApplication.mSelectedPhotoSparseArray.put(2, skipped.getPath());
		// Size type 1 is the small option, the first in DialogHelper's photo dialog.
		picker.setResult(Activity.RESULT_OK, new Intent().putExtra("isResultImageSizeType", 1));
		picker.finish();
		driver.waitForApp();

		List<Path> stored = uploaded();
		// p2.jpg is named in the call, so only p1.jpg is stored.
		assertEquals(1, stored.size());
		// The small size halves this 1600-wide photo to 800.
		assertEquals(800, ImageIO.read(stored.get(0).toFile()).getWidth()); // the small size
		assertTrue(stored.get(0).toFile().length() < photo.length());
		// Over HTTP the bytes go through POST /upload?dir=, and the server saves no file-info
		// record.
		assertTrue(server.getRequests().stream().anyMatch(request -> request.startsWith("POST /upload?dir=")));
		assertTrue(server.getSavedFiles().isEmpty());
		JSONObject record = new JSONObject(callbackArgument()).getJSONArray("Files").getJSONObject(0);
		assertEquals("p1", record.getString("filename"));
		// filephicialname is the name the server stored the file under, while filename keeps the
		// original name without its extension.
		assertEquals(stored.get(0).getFileName().toString(), record.getString("filephicialname"));

		bridge().SelectFile("1", "node42", "0", "", "12", "");
		driver.settle();
		driver.tap(page.getString(R.string.upload_photograph));
		// The last intent to leave the app is the camera request, with the photo's file URI in its
		// "output" extra.
		Intent camera = driver.leftApp().get(driver.leftApp().size() - 1);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		byte[] shot = jpeg(640, 480);
		// Writes the shot where the camera would have saved it.
		write(new File(((Uri) camera.getParcelableExtra("output")).getPath()), shot);
		// Request code 31 delivers the camera's result as the page receives it.
		Shadows.shadowOf(page).callOnActivityResult(31, Activity.RESULT_OK, null);
		driver.waitForApp();
		assertEquals(2, uploaded().size());
		assertEquals("正在上传拍照图片 100%", uploadDialogText());
		record = new JSONObject(callbackArgument()).getJSONArray("Files").getJSONObject(0);
		// The camera photo is uploaded unchanged, under uploadtemp.
		assertArrayEquals(shot, Files.readAllBytes(server.getUploadRoot().toPath().resolve("uploadtemp")
				.resolve(record.getString("filephicialname"))));
	}

	@Test
	public void closingTheDialogStopsAnHttpUpload() throws Exception {
		closeTheDialogAtTheFirstPercentOfAnUpload("http");
		assertTrue(uploaded().isEmpty()); // the HTTP server keeps no part of an unfinished upload
	}

	@Test
	public void closingTheDialogStopsAnFtpUpload() throws Exception {
		closeTheDialogAtTheFirstPercentOfAnUpload("ftp");
	}

	/** Closing the progress dialog: no complete file, no file info saved, no callback to the page. */
	private void closeTheDialogAtTheFirstPercentOfAnUpload(String protocol) throws Exception {
		server.setUploadProtocol(protocol);
		// 32 MiB from a seeded Random: the same bytes on every run, and enough to span many
		// chunks.
		byte[] big = new byte[32 * 1024 * 1024];
		new Random(7).nextBytes(big);
		write(new File(Environment.getExternalStorageDirectory(), "big.bin"), big);

		bridge().SelectFile("1", "node42", "1", "", "3", "");
		driver.settle();
		driver.tap(page.getString(R.string.upload_file));
		driver.tap(Environment.getExternalStorageDirectory().getName());
		driver.tap("big.bin");
		// A 15-second limit on waiting for the first percent.
		long end = System.currentTimeMillis() + 15000;
		// the upload looks into the cancelled set between chunks: held here, it sends only while this waits
		Set<String> cancelled = FileDownloader.canceledTaskIds;
		synchronized (cancelled) {
			driver.tap("choosefile_bottom_ok");
			// wait(1) releases the lock for about 1 ms at a time, so the upload creeps forward,
			// and the looper is idled so each progress update reaches the dialog.
			while (!uploadDialogText().contains("%") && System.currentTimeMillis() < end) {
				cancelled.wait(1);
				ShadowLooper.idleMainLooper();
			}
			// Matches 0 to 99 percent of the only file, with trailing spaces allowed, so the
			// upload is still unfinished.
			assertTrue(uploadDialogText(), uploadDialogText().matches("正在上传第\\(1/1\\)个文件 [1-9]?[0-9]% *"));
			// Back is pressed while the lock is still held, so the upload can't pass its next
			// check before the cancel is recorded.
			driver.back(); // closes the progress dialog
		}
		driver.waitForApp();

		assertFalse(WebViewActivity.uploadDialog.isShowing());
		assertEquals("您取消了文件上传！", driver.lastToast());
		// No stored file has the full length. A partial FTP file may remain.
		assertTrue(uploaded().stream().noneMatch(path -> path.toFile().length() == big.length));
		assertTrue(server.getSavedFiles().isEmpty());
		// The page never got an UploadFileCallBack. String.valueOf keeps a null URL from throwing.
		assertFalse(String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).contains("UploadFileCallBack"));
	}

	private WebViewActivity.JavaContactPlugin bridge() {
		// The object the page reaches as AndroidOpe, called directly as the page's script would.
		return (WebViewActivity.JavaContactPlugin) Shadows.shadowOf(web).getJavascriptInterface("AndroidOpe");
	}

	/** Which of photograph, image and file the upload popup offers. */
	private boolean[] offered() {
		View popup = driver.popup().getContentView();
		// isShown is true only if the view and all its parents are visible, in the order
		// photograph, image, file.
		return new boolean[] { popup.findViewById(R.id.popupwindow_upload_photograph).isShown(),
				popup.findViewById(R.id.popupwindow_upload_image).isShown(),
				popup.findViewById(R.id.popupwindow_upload_file).isShown() };
	}

	private static String uploadDialogText() {
		return ((TextView) WebViewActivity.uploadDialog.findViewById(R.id.dialogText)).getText().toString();
	}

	/** The files the server stored from uploads, oldest first. */
	private List<Path> uploaded() throws IOException {
		try (Stream<Path> walk = Files.walk(server.getUploadRoot().toPath())) {
			// Walks the upload root and its subfolders, such as uploadtemp, and orders the files
			// by modification time.
			return walk.filter(Files::isRegularFile).sorted((a, b) -> Long.compare(a.toFile().lastModified(),
					b.toFile().lastModified())).collect(Collectors.toList());
		}
	}

	/** The argument of the UploadFileCallBack the page was last given, unescaped as its script does. */
	private String callbackArgument() {
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		String call = "javascript:DradaLio.McApi.UploadFileCallBack('";
		// The last loaded URL must be exactly one UploadFileCallBack call, with a single quoted
		// argument.
		assertTrue(url, url.startsWith(call) && url.endsWith("')"));
		// Undoes JavaScript escape() forms with lowercase hex: %uXXXX is one character from four
		// hex digits, and %XX from two, so %22 becomes a double quote.
		Matcher escape = Pattern.compile("%u([0-9a-f]{4})|%([0-9a-f]{2})").matcher(url.substring(call.length(), url.length() - 2));
		StringBuffer text = new StringBuffer();
		while (escape.find()) {
			String hex = escape.group(1) != null ? escape.group(1) : escape.group(2);
			// quoteReplacement keeps a decoded $ or backslash from being read as a group
			// reference.
			escape.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(hex, 16))));
		}
		// appendTail adds the text after the last escape.
		return escape.appendTail(text).toString();
	}

	private static File write(File file, byte[] bytes) throws IOException {
		// Creates the missing parent folders first. The file is returned so a call can both write
		// and name it.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** A camera-like JPEG: noise compresses badly, as photos do. */
	private static byte[] jpeg(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Seeded with the width, so each size always gives the same image bytes.
		Random random = new Random(width);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// A random colour per pixel, below 0xFFFFFF, makes JPEG compression work as hard
				// as it would on a real photo.
				image.setRGB(x, y, random.nextInt(0xFFFFFF));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
