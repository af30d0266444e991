/*
 * Checks the update flow. A server version newer than the installed one produces an update dialog
 * after login and from the more list's check. Its message is update_msg_content followed by the
 * change lines. Download saves the package in the attachments directory as dradalio-office.apk,
 * byte for byte the same as the server's, and then an install intent leaves the app. When the
 * server's version is not newer, the more-list check reports that the app is the newest. Every
 * test starts with external storage reported as mounted.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.util.StoragePaths;

/** Update the app. */
public class UpdateJobTest extends AppTestBase {

	@Before
	public void phoneHasItsStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void newerVersionAfterLoginIsDownloadedAndInstalled() throws Exception {
		login("zhangsan", "123456");
		assertEquals(driver.app().getString(R.string.update_msg_title), dialogTitle());
		// Each change line from the server follows the fixed content on its own line.
		assertEquals(driver.app().getString(R.string.update_msg_content) + "\n修复已知问题\n提升上传速度", dialogMessage());

		driver.tap(driver.app().getString(R.string.update_msg_download));
		driver.waitForApp();
		File saved = new File(StoragePaths.getAttachmentsDir(driver.app()), "dradalio-office.apk");
		assertArrayEquals(server.getPackageBytes(), Files.readAllBytes(saved.toPath()));
		assertInstallStarted(saved);
	}

	@Test
	public void moreListCheckSaysNewestWhenTheServerIsNotNewer() {
		// With "1" the server is not newer, so no offer appears after login and the more-list
		// check says newest.
		server.getData().setProperty("update.version", "1");
		login("zhangsan", "123456");
		assertNull(driver.topDialog());

		driver.tap("radio_button5");
		driver.waitForApp();
		driver.tap(driver.app().getString(R.string.update_list_title));
		assertEquals(driver.app().getString(R.string.update_msg_isnewest), dialogMessage());
	}

	@Test
	public void moreListCheckDownloadsANewerVersion() throws Exception {
		login("zhangsan", "123456");
		// Dismisses the offer shown after login, so that the dialog checked below comes from the
		// more-list check.
		driver.tap(driver.app().getString(R.string.alert_cancle));

		driver.tap("radio_button5");
		driver.waitForApp();
		driver.tap(driver.app().getString(R.string.update_list_title));
		assertEquals(driver.app().getString(R.string.update_msg_title), dialogTitle());
		driver.tap(driver.app().getString(R.string.update_msg_download));
		driver.waitForApp();
		File saved = new File(StoragePaths.getAttachmentsDir(driver.app()), "dradalio-office.apk");
		assertArrayEquals(server.getPackageBytes(), Files.readAllBytes(saved.toPath()));
		assertInstallStarted(saved);
	}

	private void assertInstallStarted(File saved) {
		List<Intent> left = driver.leftApp();
		// Fails with an assertion if nothing left the app, before get(size - 1) could throw.
		assertTrue(!left.isEmpty());
		// The newest outgoing intent must be an ACTION_VIEW of the saved file with the APK MIME
		// type.
		Intent install = left.get(left.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
	}

	private static String dialogTitle() {
		return String.valueOf(Shadows.shadowOf(latest()).getTitle());
	}

	private static String dialogMessage() {
		return String.valueOf(Shadows.shadowOf(latest()).getMessage());
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
