/*
 * Tests ChoosePhotoActivity against a MediaStore kept in SQLite. Before each case, ten small JPEGs
 * are written into two albums and registered with the provider. Each case then starts the picker
 * as a page upload (request 32) or a scan (request 1) and reads its album popup, grid and result.
 * MediaProvider.beforeQuery is static state shared by a case and the provider: a case sets it to
 * block or refuse the query, and takePhotos clears it so no case inherits the last one's hook.
 */
package dradalio.mobile.serviceUploadFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.TestContentProvider;
import dradalio.mobile.image.model.CommitFileModel;
import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;

/** Pick photos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerJobTest extends AppTestBase {

	/** The photos on the phone, newest first. */
	private final List<String> photos = new ArrayList<String>();

	/**
	 * Photos 1 to 7 go to Camera and 8 to 10 to Screenshots. DATE_TAKEN grows by one minute per
	 * photo, so IMG_10 is the newest. Adding each path at index 0 leaves photos running from
	 * IMG_10 down to IMG_1.
	 */
	@Before
	public void takePhotos() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under MediaStore's authority, so the app's queries on
		// Media.EXTERNAL_CONTENT_URI reach it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.beforeQuery = null;
		for (int i = 1; i <= 10; i++) {
			String album = i <= 7 ? "Camera" : "Screenshots";
			File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
			dir.mkdirs();
			File photo = new File(dir, "IMG_" + i + ".jpg");
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(20 * i, 100, 200));
			FileOutputStream out = new FileOutputStream(photo);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			ContentValues row = new ContentValues();
			row.put(Media.DATA, photo.getAbsolutePath());
			row.put(Media.BUCKET_DISPLAY_NAME, album);
			row.put(Media.DATE_TAKEN, 1700000000000L + i * 60000L);
			// The table's AUTOINCREMENT gives ids 1 to 10 in this order, so IMG_1 has the lowest
			// id.
			driver.app().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
			photos.add(0, photo.getAbsolutePath());
		}
	}

	@Test
	public void listsAlbumsCapsAtNineAndReturnsTheChoiceWithItsSize() {
		// started as WebViewActivity starts it for a page's photo upload
		Activity picker = driver.start(new Intent(driver.app(), ChoosePhotoActivity.class)
				.putExtra("name", "oawebviewactivity"), 32);
		// Gives the picker's photo load time to finish before any tap.
		driver.waitForApp(3000);
		String recent = picker.getString(R.string.public_recent_photo);
		String all = picker.getString(R.string.public_all_photo);

		driver.tap("all_photo_album");
		driver.waitForApp(1000);
		assertEquals(Arrays.asList(recent + " 10张", all + " 10张", "Screenshots 3张", "Camera 7张"), albumRows());
		driver.tap("Screenshots");
		driver.waitForApp(1000);
		// Screenshots holds IMG_10, IMG_9 and IMG_8, the first three of photos, newest first.
		assertEquals(photos.subList(0, 3), gridPaths());

		driver.tap("all_photo_album");
		driver.waitForApp(1000);
		driver.tap(all);
		driver.waitForApp(1000);
		assertEquals(photos, gridPaths());
		// Ten taps, newest first. The tenth, on IMG_1, is refused with the toast.
		for (int i = 0; i < 10; i++) {
			tapCell(i);
		}
		assertEquals(picker.getString(R.string.public_select_photo_count), driver.lastToast());
		assertEquals(picker.getString(R.string.contact_chatinfo_publicgroup_files_commit) + "(9/9)",
				((TextView) driver.find("choosephoto_sendBt")).getText().toString());

		// the size choice: small, definition, original
		driver.tap("choosephoto_imagesize");
		AlertDialog sizes = (AlertDialog) driver.topDialog();
		assertEquals(3, sizes.getListView().getCount());
		// Picks the second of the three sizes, definition. The result reports it as type 2, one
		// more than the item's index.
		Shadows.shadowOf(sizes).clickOnItem(1);
		driver.settle();
		assertEquals(picker.getString(R.string.public_definition_photo),
				((TextView) driver.find("choosephoto_originalimage")).getText().toString());

		driver.tap("choosephoto_sendBt");
		ShadowActivity result = Shadows.shadowOf(picker);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// as WebViewActivity.onActivityResult reads it for request 32: the size in the intent, the paths in the
		// shared array that FileUploader compresses and uploads
		assertEquals(2, result.getResultIntent().getIntExtra("isResultImageSizeType", -1));
		// SparseArray iterates by ascending key, which here is the MediaStore id, so the oldest
		// photo comes first. Inserting at 0 turns that into newest first. Ids 10 down to 2 were
		// taken, so chosen runs from IMG_10 to IMG_2.
		List<String> chosen = new ArrayList<String>();
		for (int i = 0; i < LZApplication.mSelectedPhotoSparseArray.size(); i++) {
			chosen.add(0, LZApplication.mSelectedPhotoSparseArray.valueAt(i));
		}
		// keyed by MediaStore id: the nine newest, the oldest refused
		assertEquals(photos.subList(0, 9), chosen);
	}

	@Test
	public void scannerModeReturnsTheTappedPhotoAtOnce() {
		// started as CaptureActivity starts it to scan an album image
		Activity picker = driver.start(new Intent(driver.app(), ChoosePhotoActivity.class)
				.putExtra("name", "captureactivity"), 1);
		driver.waitForApp(3000);
		// Cell 2 is the third newest, IMG_8, matching photos.get(2). No send button is tapped
		// before the result is read.
		tapCell(2);
		ShadowActivity result = Shadows.shadowOf(picker);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		@SuppressWarnings("unchecked")
		List<CommitFileModel> chosen = (List<CommitFileModel>) result.getResultIntent()
				.getSerializableExtra("commitfilemodels");
		assertEquals(1, chosen.size());
		assertEquals(photos.get(2), chosen.get(0).getFile().getAbsolutePath());
	}

	@Test
	public void backWhileThePhotosAreStillReadClosesThePicker() {
		// the user leaves while the phone still reads its photos
		CountDownLatch read = new CountDownLatch(1);
		// The hook holds the provider's query until the latch is released or five seconds pass, so
		// back comes while the photos are still being read. An interrupt also ends the wait, since
		// the catch ignores it.
		MediaProvider.beforeQuery = () -> {
			try {
				read.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		};
		Activity picker = driver.start(new Intent(driver.app(), ChoosePhotoActivity.class)
				.putExtra("name", "oawebviewactivity"), 32);
		try {
			driver.back();
		} finally {
			// Releasing the latch in finally lets the held query go on even when back throws.
			read.countDown();
		}
		driver.waitForApp(3000);
		assertTrue(picker.isDestroyed());
	}

	@Test
	public void withoutStorageRightsThePickerShowsNoPhotos() {
		// the phone refuses the media query to an app without the storage right
		MediaProvider.beforeQuery = () -> {
			// Thrown from inside query, so the picker meets it while loading photos. The picker is
			// expected to stay open with an empty grid.
			throw new SecurityException("Permission Denial: reading MediaProvider");
		};
		Activity picker = driver.start(new Intent(driver.app(), ChoosePhotoActivity.class)
				.putExtra("name", "oawebviewactivity"), 32);
		driver.waitForApp(3000);
		assertFalse(picker.isFinishing());
		assertEquals(0, ((GridView) driver.find("choosephoto_gridview")).getCount());
	}

	/**
	 * Clicks the selection button inside the cell, not the cell itself, then lets posted work run.
	 * Only laid-out cells exist, so the position must be one that is on screen.
	 */
	private void tapCell(int position) {
		GridView grid = (GridView) driver.find("choosephoto_gridview");
		grid.getChildAt(position).findViewById(R.id.choosepicture_imageview_button).performClick();
		driver.settle();
	}

	/**
	 * Each cell's image view carries its photo path as its tag. String.valueOf turns a missing tag
	 * into "null".
	 */
	private List<String> gridPaths() {
		GridView grid = (GridView) driver.find("choosephoto_gridview");
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			paths.add(String.valueOf(grid.getChildAt(i).findViewById(R.id.choosepicture_imageview_show).getTag()));
		}
		return paths;
	}

	/**
	 * Each row is the album's name and its count text joined by one space, as the expected strings
	 * above show.
	 */
	private List<String> albumRows() {
		ListView list = (ListView) driver.popup().getContentView().findViewById(R.id.choosephoto_popup_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.album_name)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.album_count)).getText());
		}
		return rows;
	}

	/** Stands in for the phone's media provider: the images table that MediaStore serves, in SQLite. */
	public static class MediaProvider extends TestContentProvider {
		/** What a case has the provider do before it answers a query. */
		static volatile Runnable beforeQuery;
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A database created with no path lives in memory, so each provider starts with an
			// empty images table. The columns carry the Media names that the picker queries and
			// sorts by.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Media.DATA
					+ " TEXT, " + Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.DATE_TAKEN + " INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (beforeQuery != null) {
				beforeQuery.run();
			}
			// The uri is not looked at: every query reads the one images table with the caller's
			// projection, selection and sort order.
			return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Answers with the given uri and the new row's id. SQLite's insert returns -1 on
			// failure, which would end the uri in -1.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}
}
