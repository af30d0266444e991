/*
 * Drives the login screen end to end through the driver and the fake server from AppTestBase, and
 * checks where each attempt ends up. Each test first sets server data or device state. It then
 * logs in, or fills the form and taps the login button, and waits for the app. Finally it asserts
 * on the current activity, the stored login state or the latest alert dialog's message. The
 * auto-login tests then launch a second AppDriver to see what a fresh start does with what the
 * first run saved.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.host.AppDriver;
import dradalio.mobile.main.common.LZApplication;

/** Log in. */
public class LoginJobTest extends AppTestBase {

	@Test
	public void rightPasswordWithRsaReachesMainScreen() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		assertEquals("10001", LoginActivity.LoginUser.getUserId());
	}

	@Test
	public void rightPasswordWithoutRsaReachesMainScreen() {
		// An empty encryption type is the case the test name calls without RSA, and login must
		// still reach the main screen.
		server.getData().setProperty("mobileencryttype", "");
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
	}

	@Test
	public void wrongPasswordShowsServersReason() {
		assertTrue(login("zhangsan", "wrong") instanceof LoginActivity);
		assertEquals("密码错误", messageOfLatestDialog());
	}

	@Test
	public void unreachableServerShowsConnectFailure() throws Exception {
		// Binding port 0 lets the system pick a free port. Closing it right away leaves a port
		// nothing listens on, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		fillLogin("http://127.0.0.1:" + closedPort, "zhangsan", "123456");
		driver.tap("btn_login");
		driver.waitForApp();
		// The expected text is read from the app's own string resource rather than written out, so
		// it follows the resource.
		assertEquals(driver.app().getString(R.string.login_netserverconnect), messageOfLatestDialog());
	}

	@Test
	public void autoLoginOnNextStart() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);

		// A new driver stands for the next app start. It reaches the main screen with no typing,
		// because the first run left auto-login on.
		AppDriver next = new AppDriver();
		next.launch();
		next.waitForApp();
		assertTrue(next.current() instanceof MainTabActivity);
	}

	@Test
	public void autoLoginLeftUncheckedStaysOffOnNextStart() {
		fillLogin(server.getBaseUrl(), "zhangsan", "123456");
		// Tapping the checkbox's label toggles auto-login, and the assertions below expect it to
		// end up off.
		driver.tap("login_checkbox_text");
		driver.tap("btn_login");
		driver.waitForApp();
		assertTrue(driver.current() instanceof MainTabActivity);

		// without a network the next start shows the login screen
		Shadows.shadowOf((ConnectivityManager) driver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		AppDriver next = new AppDriver();
		next.launch();
		next.waitForApp();
		assertTrue(!((CheckBox) next.find("login_autologin")).isChecked());
		// The password field is empty too, so with auto-login off the password is not restored.
		assertEquals("", ((TextView) next.find("login_password_edit")).getText().toString());
	}

	@Test
	public void cancellingTheProgressDialogStopsTheLogin() {
		fillLogin(server.getBaseUrl(), "zhangsan", "123456");
		// the server answers only after the user has cancelled
		synchronized (server) {
			driver.tap("btn_login");
			// The short wait lets the request go out and the progress dialog appear before back
			// cancels it, all while the server is held.
			driver.waitForApp(300);
			driver.back();
		}
		// After the lock is released the late answer arrives, and the app must not act on it.
		driver.waitForApp();
		assertTrue(driver.current() instanceof LoginActivity);
		assertTrue(!LZApplication.getInstance().getSpUtil().isLoggedIn());
	}

	/**
	 * Reads the message of the most recent alert dialog. String.valueOf turns a null message into
	 * "null" instead of throwing.
	 */
	private static String messageOfLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}
}
