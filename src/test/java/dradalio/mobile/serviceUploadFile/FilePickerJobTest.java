/*
 * Drives ChooseFileActivity with the AppTestBase driver. It builds folders and files on emulated
 * shared storage, starts the picker with request code 33 and opens Upload. It then checks the row
 * order, that back climbs one folder, the nine-file cap, the size total and the files in the
 * result intent.
 */
package dradalio.mobile.serviceUploadFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.main.R;

/** Pick files. A tall screen, so every row of the folder is laid out. */
@Config(qualifiers = "w360dp-h1200dp")
public class FilePickerJobTest extends AppTestBase {

	@Test
	public void picksUpToNineFilesFoldersFirstWithTotalSizeAndReturnsThem() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		File folder = new File(sd, "Upload");
		// Each folder holds a file. The expected order "new" before "Old" shows that folders are
		// sorted without regard to case, since plain character order puts capital O first.
		write(new File(folder, "Old"), "kept.txt", 10);
		write(new File(folder, "new"), "kept.txt", 10);
		List<File> files = new ArrayList<File>();
		// The files list keeps tap order, b.txt before A.pdf, which differs from the order the
		// rows show.
		files.add(write(folder, "b.txt", 1000));
		files.add(write(folder, "A.pdf", 2000));
		for (int i = 1; i <= 8; i++) {
			files.add(write(folder, "c" + i + ".doc", 100));
		}
		write(folder, ".hidden", 10);
		write(folder, "empty.txt", 0);

		// started as WebViewActivity starts it for a page's file upload
		Activity picker = driver.start(new Intent(driver.app(), ChooseFileActivity.class)
				.putExtra("name", "oawebviewactivity"), 33);
		// The storage folder's row carries its name in lower case, and the next tap uses that
		// name.
		assertEquals(Arrays.asList(picker.getString(R.string.choosefile_root_name), sd.getName().toLowerCase()),
				rowNames().subList(0, 2));

		driver.tap(sd.getName().toLowerCase());
		driver.waitForApp(1000);
		driver.tap("Upload");
		// folders first, then files by name whatever their case; hidden and empty files are not offered
		assertEquals(Arrays.asList("new", "Old", "A.pdf", "b.txt", "c1.doc", "c2.doc", "c3.doc", "c4.doc", "c5.doc",
				"c6.doc", "c7.doc", "c8.doc"), rowNames());
		// back goes up a folder, the picker stays open
		driver.back();
		assertFalse(picker.isFinishing());
		assertTrue(rowNames().contains("Upload"));
		driver.tap("Upload");

		// The tenth tap, on c8.doc, is refused, which leaves nine selected.
		for (File file : files) {
			driver.tap(file.getName());
		}
		assertEquals(picker.getString(R.string.public_select_file_count), driver.lastToast());
		// The size total counts only the nine accepted files: 3700 bytes / 1024 = 3.613..., shown
		// with two decimals as 3.61KB.
		assertEquals(" " + picker.getString(R.string.public_ok) + "(9) ", text("choosefile_bottom_ok"));
		// 1000 + 2000 + 7 * 100 bytes
		assertEquals(picker.getString(R.string.choosefile_bottom_selected) + "3.61KB", text("choosefile_bottom_selected"));

		driver.tap("choosefile_bottom_ok");
		ShadowActivity result = Shadows.shadowOf(picker);
		// The result holds the first nine files in tap order, so it keeps the order of selection
		// rather than the order of the rows.
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// as WebViewActivity.onActivityResult reads it for request 33
		assertEquals(files.subList(0, 9), result.getResultIntent().getSerializableExtra("mSelectedFiles"));
	}

	/**
	 * A length of zero gives an empty file, the kind the picker leaves out.
	 */
	private static File write(File dir, String name, int length) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
		return file;
	}

	/**
	 * Names come from the list's child views, which exist only for rows that are laid out, not
	 * from its adapter.
	 */
	private List<String> rowNames() {
		driver.waitForApp(1000);
		ListView list = (ListView) driver.find("listview_files");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.choosefile_list_item_image_name)).getText()
					.toString());
		}
		return names;
	}

	private String text(String idName) {
		View view = driver.find(idName);
		return ((TextView) view).getText().toString();
	}
}
