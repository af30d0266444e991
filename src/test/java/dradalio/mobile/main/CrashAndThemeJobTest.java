/*
 * Robolectric tests of three app jobs. The first is the crash handler: an uncaught exception on
 * any thread writes a crash log, starts a mail chooser, and ends the process. The second is the
 * logo the server provides for each skin: it is downloaded after login and shown on the next login
 * screen. The third is picking a skin's drawables through SoftParameterReader. The crash test
 * swaps in EndingProcess so that killProcess records the kill and then stops the crashing thread.
 * The logo tests read the app's custom_soft_parameter preferences and the attachments directory,
 * and count the server's logo requests.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.util.StoragePaths;

/** The crash report, the server's logo, the skins' drawables. */
public class CrashAndThemeJobTest extends AppTestBase {

	/** The process ends where a phone's would: recorded by Robolectric, then the crashing thread stops there. */
	@Implements(Process.class)
	public static class EndingProcess extends ShadowProcess {
		@Implementation
		protected static void killProcess(int pid) {
			// Recording through ShadowProcess is what lets the test check wasKilled afterwards.
			ShadowProcess.killProcess(pid);
			// An Error, not an Exception, so a catch (Exception) along the handler's path does not
			// swallow it and the thread really stops.
			throw new ProcessEnded();
		}
	}

	static class ProcessEnded extends Error {
		private static final long serialVersionUID = 1L;
	}

	@Test
	@Config(shadows = EndingProcess.class)
	public void uncaughtExceptionWritesTheCrashLogAndStartsTheMailChooserBeforeTheProcessEnds() throws Exception {
		// Marks external storage as mounted, as on a phone with its storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The app is launched first, so whatever it sets up at start is in place when the worker's
		// exception goes uncaught.
		driver.launch();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("上传线程出错");
			}
		});
		worker.start();
		// The worker ends once ProcessEnded is thrown. The 20-second limit keeps a hung handler
		// from blocking the run.
		worker.join(20000);
		try {
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			File[] logs = new File(StoragePaths.getCrashLogDir(driver.app())).listFiles();
			assertEquals(1, logs.length);
			// Exactly one log file must exist, named with the lz-oa-crash- prefix.
			assertTrue(logs[0].getName().startsWith("lz-oa-crash-"));
			String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
			assertTrue(log.contains("versionName=1.0\n"));
			assertTrue(log.contains("MODEL=" + android.os.Build.MODEL + "\n"));
			assertTrue(log.contains("java.lang.IllegalStateException: 上传线程出错"));
			// The thrown exception comes from an anonymous Runnable, whose class name starts with
			// this test's name, so the log's stack trace has a line such as "at
			// dradalio.mobile.main.CrashAndThemeJobTest$1.run".
			assertTrue(log.contains("at " + getClass().getName()));

			driver.settle();
			// settle lets queued work run. Then the first intent that left the app must be a
			// chooser wrapping a mailto SENDTO that carries the exception's message.
			Intent chooser = driver.leftApp().get(0);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals("mailto", mail.getData().getScheme());
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("上传线程出错"));
		} finally {
			// the handler's toast thread loops until its process ends
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					looper.quit();
				}
			}
		}
	}

	@Test
	public void newLogoOfferedAfterLoginIsInstalledAndShownOnTheNextLoginScreen() {
		// Server data the app reads after login. The test does not depend on what the value means.
		server.getData().setProperty("update.version", "1");
		login("zhangsan", "123456");
		driver.waitForApp();
		SharedPreferences prefs = driver.app().getSharedPreferences("custom_soft_parameter", Context.MODE_PRIVATE);
		// After the download, the stored logo version is the server's "3". "0" is the default when
		// nothing is stored.
		assertEquals("3", prefs.getString("logo_version", "0"));
		String logoDir = StoragePaths.getAttachmentsDir(driver.app());
		// Both skins' logo files are saved in the attachments directory.
		assertTrue(new File(logoDir + "Mobile_apple_logo.png").isFile());
		File blue = new File(logoDir + "Mobile_blue_logo.png");

		// Starting LoginActivity again with mode "reload" shows the login screen the next session
		// would show. The request code is -1.
		driver.start(new Intent(driver.app(), LoginActivity.class).putExtra("mode", "reload"), -1);
		// the installed logo is the server's 48-pixel image, the packaged one 96 pixels wide
		Bitmap shown = ((BitmapDrawable) driver.find("login_logoImg").getBackground()).getBitmap();
		assertEquals(BitmapFactory.decodeFile(blue.getPath()).getWidth(), shown.getWidth());
		assertTrue(shown.getWidth() < driver.app().getResources().getDrawable(R.drawable.login_logo).getIntrinsicWidth());

		// The blue logo is deleted and the user logs in again. The request count stays the same
		// and the file stays missing, so the stored version alone stops another download.
		int logoRequests = logoRequests();
		blue.delete();
		driver.tap("btn_login");
		driver.waitForApp();
		assertEquals(logoRequests, logoRequests());
		assertTrue(!blue.exists());
	}

	@Test
	public void aLogoTheServerFailedToSendIsFetchedOnTheNextBadgeRefresh() throws Exception {
		server.getData().setProperty("update.version", "1");
		// {skin} stands for each skin's name, e.g. logos/Mobile_blue.png.
		server.getData().setProperty("logo.url", "/download?path=logos/{skin}.png"); // not there yet: 404
		login("zhangsan", "123456");
		driver.waitForApp();
		SharedPreferences prefs = driver.app().getSharedPreferences("custom_soft_parameter", Context.MODE_PRIVATE);
		// A failed fetch leaves the version at its default "0", so the next check tries again.
		assertEquals("0", prefs.getString("logo_version", "0"));

		byte[] logo = "a skin's logo".getBytes(StandardCharsets.UTF_8);
		// Now the server holds both skins' logos.
		for (String skin : new String[] { "Mobile_apple", "Mobile_blue" }) {
			File served = new File(server.getUploadRoot(), "logos/" + skin + ".png");
			served.getParentFile().mkdirs();
			Files.write(served.toPath(), logo);
		}
		driver.start(new Intent(driver.app(), LoginActivity.class).putExtra("mode", "reload"), -1);
		driver.tap("btn_login");
		driver.waitForApp();
		// The retry happened during the second login. The version is now recorded and the blue
		// file matches the served bytes.
		assertEquals("3", prefs.getString("logo_version", "0"));
		assertArrayEquals(logo, Files.readAllBytes(
				new File(StoragePaths.getAttachmentsDir(driver.app()), "Mobile_blue_logo.png").toPath()));
	}

	@Test
	public void eachSkinsDrawablesAreItsOwnWhereItHasThemAndTheCommonOnesElsewhere() {
		Context app = driver.app();
		Resources resources = app.getResources();
		String[] names = { "btn_back", "btn_scan", "home_btn_bg", "icon_1_n", "icon_5_n", "icon_about",
				"icon_checkversion", "icon_set", "icon_user", "login_bg", "login_logo", "maintab_toolbar_bg",
				"mobile_default_icon_5_n", "title_bg" };
		SharedPreferences prefs = app.getSharedPreferences("custom_soft_parameter", Context.MODE_PRIVATE);
		// The first pass uses the packaged default theme without writing it. The later passes
		// store each skin under soft_theme.
		for (String skin : new String[] { app.getString(R.string.soft_theme), "Mobile_default", "Mobile_apple" }) {
			if (!skin.equals(app.getString(R.string.soft_theme))) {
				prefs.edit().putString("soft_theme", skin).commit();
			}
			for (String name : names) {
				String own = skin.toLowerCase() + "_" + name;
				// Expected names: for skin "Mobile_apple" and name "title_bg", the own name is
				// "mobile_apple_title_bg". That name is used when such a drawable exists;
				// otherwise the common "title_bg" is.
				String expected = resources.getIdentifier(own, "drawable", app.getPackageName()) != 0 ? own : name;
				int id = SoftParameterReader.getThemeParameter(name, app);
				// The skin is the failure message, so a failed assertion names the skin.
				assertEquals(skin, expected, resources.getResourceEntryName(id));
				assertNotNull(resources.getDrawable(id));
			}
		}
		// The loop leaves soft_theme set to Mobile_apple, so title_bg resolves to that skin's own
		// drawable.
		assertEquals(R.drawable.mobile_apple_title_bg, SoftParameterReader.getThemeParameter("title_bg", app));
		prefs.edit().putString("soft_theme", "Mobile_default").commit();
		assertEquals(R.drawable.mobile_default_icon_1_n, SoftParameterReader.getThemeParameter("icon_1_n", app));
	}

	/**
	 * Counts the requests to the server's logo path, so a test can tell whether the app fetched a
	 * logo again.
	 */
	private int logoRequests() {
		int count = 0;
		for (String request : server.getRequests()) {
			if (request.endsWith("/Mobile/images/logo.png")) {
				count++;
			}
		}
		return count;
	}
}
