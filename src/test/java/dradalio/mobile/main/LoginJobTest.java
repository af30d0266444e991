package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.host.AppDriver;

/** J1: log in. */
public class LoginJobTest extends AppTestBase {

	@Test
	public void rightPasswordWithRsaReachesMainScreen() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		assertEquals("10001", LoginActivity.LoginUser.getSecond());
	}

	@Test
	public void rightPasswordWithoutRsaReachesMainScreen() {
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
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		driver.launch();
		driver.type("login_service", "http://127.0.0.1:" + closedPort);
		driver.type("login_username_edit", "zhangsan");
		driver.type("login_password_edit", "123456");
		driver.tap("btn_login");
		driver.waitForApp();
		assertEquals(driver.app().getString(R.string.login_netserverconnect), messageOfLatestDialog());
	}

	@Test
	public void autoLoginOnNextStart() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);

		AppDriver next = new AppDriver();
		next.launch();
		next.waitForApp();
		assertTrue(next.current() instanceof MainTabActivity);
	}

	private static String messageOfLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}
}
