/*
 * Logs in as users whose device is not yet bound, so login ends on RegistActivity, then checks the
 * bind button, the dialogs and the server's device records. lisi's bind succeeds at once, wangwu's
 * stays "waiting", and a user list that leaves lisi out or a stopped server makes it fail. Dialog
 * messages come from the latest AlertDialog's shadow, and labels are found by id name through the
 * driver.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.host.AppDriver;

/** Register (bind) the device. */
public class RegistJobTest extends AppTestBase {

	@Test
	public void deviceThatMustBeBoundIsBoundWithTheBindButton() {
		Activity regist = login("lisi", "abc123");
		assertTrue(regist instanceof RegistActivity);
		assertEquals(text(R.string.regist_tip_regist), shown("regist_tipvalue_lable"));

		driver.tap("btn_regist");
		assertEquals(text(R.string.regist_tip_alert_success), latestDialogMessage());
		assertEquals(text(R.string.regist_tip_bind), shown("regist_tipvalue_lable"));
		// After a successful bind the button is gone, so find returns null.
		assertNull(driver.find("btn_regist"));
		// The bind sent to the server carries mode "regist", the login id from the activity's
		// "loginid" extra and AppDriver.DEVICE_ID as "imei"; the server then records the device
		// for 10002 as "bound".
		String loginId = regist.getIntent().getStringExtra("loginid");
		List<Map<String, String>> binds = server.getBinds();
		Map<String, String> bind = binds.get(binds.size() - 1);
		assertEquals("regist", bind.get("mode"));
		assertEquals(loginId, bind.get("loginid"));
		assertEquals(AppDriver.DEVICE_ID, bind.get("imei"));
		assertEquals("bound", server.getDevice("10002", loginId).get("state"));
	}

	@Test
	public void phoneWithoutTelephonyIsBound() {
		// A null device id models a phone without telephony; the bind must still succeed.
		Shadows.shadowOf((TelephonyManager) driver.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		login("lisi", "abc123");
		driver.tap("btn_regist");
		assertEquals(text(R.string.regist_tip_alert_success), latestDialogMessage());
	}

	@Test
	public void waitingBindHidesTheButtonOnTheNextLogin() {
		Activity regist = login("wangwu", "pass789");
		driver.tap("btn_regist");
		// Closes the dialog with alert_sure, leaving the device "waiting" on the server.
		driver.tap(text(R.string.alert_sure));
		assertEquals("waiting", server.getDevice("10003", regist.getIntent().getStringExtra("loginid")).get("state"));

		// Going back to the login screen and logging in again reopens RegistActivity with
		// checkresult 3, the bind tip, and no button.
		driver.back();
		driver.tap("btn_login");
		driver.waitForApp();
		assertTrue(driver.current() instanceof RegistActivity);
		assertEquals(3, driver.current().getIntent().getIntExtra("checkresult", 0));
		assertEquals(text(R.string.regist_tip_bind), shown("regist_tipvalue_lable"));
		assertNull(driver.find("btn_regist"));
	}

	@Test
	public void refusedOrFailedBindShowsTheFailureAndKeepsTheButton() {
		login("lisi", "abc123");
		// A user list without lisi makes the server refuse the bind, which shows
		// regist_tip_alert_fail.
		server.getData().setProperty("users", "zhangsan,wangwu");
		driver.tap("btn_regist");
		assertEquals(text(R.string.regist_tip_alert_fail), latestDialogMessage());
		driver.tap(text(R.string.alert_sure));

		// With the server stopped, the request fails with a toast and the same failure dialog, and
		// the screen stays ready for a retry.
		server.stop();
		driver.tap("btn_regist");
		assertEquals("向服务器注册ID失败", driver.lastToast());
		assertEquals(text(R.string.regist_tip_alert_fail), latestDialogMessage());
		assertEquals(text(R.string.regist_tip_regist), shown("regist_tipvalue_lable"));
		assertTrue(driver.find("btn_regist").isShown());
	}

	private String text(int id) {
		return driver.app().getString(id);
	}

	private String shown(String idName) {
		return ((TextView) driver.find(idName)).getText().toString();
	}

	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into "null" rather than throwing.
		return String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}
}
