/*
 * Drives the app through each push SDK's entry point by hand: the Getui intent service, the Xiaomi
 * registration broadcast and the HMS token broadcast. It then checks what reaches the notification
 * shade, the launcher badge and the server's bind records. Each helper delivers one event and then
 * settles the driver, so the app's follow-up work is done before any assertion. Badges are read
 * from the app's sent broadcasts, or, on a Huawei brand, from a content provider that stands in
 * for the launcher. The brand set through ShadowBuild before launch decides which push id goes
 * into the bind's "deviceid" JSON.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.huawei.hms.support.api.push.PushReceiver;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.TestContentProvider;

/** Push ids kept for the device's registration and Getui messages; the launcher badge. */
public class PushJobTest extends AppTestBase {

	/**
	 * Action that badges() filters the sent broadcasts by; a badge sent under any other action is
	 * not counted here.
	 */
	private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

	@Before
	public void noUpdatePending() {
		// the installed version: no update dialog over the screens
		server.getData().setProperty("update.version", "1");
	}

	@Test
	public void getuiMessageSetsTheBadgeAndPostsANotificationThatOpensTheMainScreen() {
		login("zhangsan", "123456");
		// The payload splits at "$$$": the text before it, "您有新的待办", becomes the notification
		// text, and the number after it, 5, becomes the badge count.
		getuiMessage("您有新的待办$$$5");
		assertEquals(5, lastBadge().getIntExtra("badge_count", -1));
		List<Notification> shown = shown();
		assertEquals(1, shown.size());
		assertEquals("您有新的待办", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

		// Starts the intent saved in the notification's PendingIntent, as a tap on the
		// notification would.
		driver.start(Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent(), -1);
		driver.waitForApp();
		// The main tab screen must stay current and not finishing, with the WebViewActivity page
		// visible in it.
		assertTrue(driver.current() instanceof MainTabActivity);
		assertFalse(driver.current().isFinishing());
		assertTrue(driver.visible() instanceof WebViewActivity);
	}

	@Test
	public void getuiMessageWithoutCountOrTextDoesOnlyWhatItCarries() {
		driver.launch();
		// With nothing before "$$$" only the badge is set, to 3, and no notification is posted.
		getuiMessage("$$$3");
		assertEquals(3, lastBadge().getIntExtra("badge_count", -1));
		assertTrue(shown().isEmpty());

		// Without "$$$" the whole payload is the text, and the badge keeps its earlier value of 3.
		getuiMessage("会议改到下午");
		assertEquals(3, lastBadge().getIntExtra("badge_count", -1));
		assertEquals("会议改到下午", String.valueOf(shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void onOtherPhonesOnlyTheGetuiClientIdIsSentAsThePushId() {
		driver.launch();
		// On a brand that is not special-cased the Getui service runs; the Xiaomi and HMS ids
		// delivered below are then ignored, and the bind carries only {"getui":...}.
		assertNotNull(driver.service(GeTuiPushService.class));
		getuiIntent(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, "gt-cid-1"));
		xiaomiRegistration("mi-reg-1");
		huaweiToken("hw-token-1");
		logInOnLoginScreen("zhangsan", "123456");
		assertEquals("{\"getui\":\"gt-cid-1\"}", lastBind().get("deviceid"));
	}

	@Test
	public void xiaomiRegistrationOnAXiaomiPhoneIsSentAsThePushIdAtLogin() {
		// Set before launch; the next assertion shows that the Getui service is then not started.
		ShadowBuild.setBrand("Xiaomi");
		driver.launch();
		assertNull(driver.service(GeTuiPushService.class));
		xiaomiRegistration("mi-reg-1");
		logInOnLoginScreen("zhangsan", "123456");
		assertTrue(driver.current() instanceof MainTabActivity);
		assertEquals("{\"xiaomi\":\"mi-reg-1\"}", lastBind().get("deviceid"));
	}

	@Test
	public void huaweiTokenOnAHuaweiPhoneIsSentAsThePushIdWhenBinding() {
		ShadowBuild.setBrand("HUAWEI");
		driver.launch();
		assertNull(driver.service(GeTuiPushService.class));
		huaweiToken("hw-token-1");
		logInOnLoginScreen("lisi", "abc123");
		// lisi's login stops at RegistActivity, so the Huawei token is sent only when btn_regist
		// binds the device.
		assertTrue(driver.current() instanceof RegistActivity);
		driver.tap("btn_regist");
		assertEquals("{\"huawei\":\"hw-token-1\"}", lastBind().get("deviceid"));
	}

	@Test
	public void badgeShowsTheUndoCountInTheBackgroundAndClearsWhenLoggedOut() {
		login("zhangsan", "123456");
		// Seeds an unread notice for zhangsan; going home then makes the app report a badge.
		server.getData().setProperty("unread.zhangsan.notice", "2024-12-05 08:00:00|新通知");
		driver.home();
		Intent badge = lastBadge();
		assertEquals(5, badge.getIntExtra("badge_count", -1));
		// The badge broadcast names the app's package and LoginActivity as the class whose icon
		// carries it.
		assertEquals("dradalio.mobile.main", badge.getStringExtra("badge_count_package_name"));
		assertEquals(LoginActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

		// Comes back to the app and logs out from the fifth tab with "注销", then confirms with
		// "确定".
		driver.reopen();
		driver.tap("radio_button5");
		driver.tap("注销");
		driver.tap("确定");
		driver.waitForApp();
		assertTrue(driver.current() instanceof LoginActivity);
		assertEquals(0, lastBadge().getIntExtra("badge_count", -1));
		// Going home while logged out must send no further badge broadcast, checked by comparing
		// the list sizes before and after.
		int reported = badges().size();
		driver.home();
		assertEquals(reported, badges().size());
	}

	@Test
	public void onAHuaweiPhoneTheBadgeGoesToHuaweisLauncher() {
		ShadowBuild.setBrand("HUAWEI");
		// Registers the provider under the launcher's settings authority, so the app's call(...)
		// on that authority reaches HuaweiLauncher.
		HuaweiLauncher launcher = Robolectric.setupContentProvider(HuaweiLauncher.class,
				"com.huawei.android.launcher.settings");
		login("zhangsan", "123456");
		driver.home();
		Bundle badge = launcher.badges.get(launcher.badges.size() - 1);
		assertEquals(4, badge.getInt("badgenumber", -1));
		assertEquals("dradalio.mobile.main", badge.getString("package"));
		assertEquals(LoginActivity.class.getName(), badge.getString("class"));
		// The first call the launcher received carried a count of 0.
		assertEquals(0, launcher.badges.get(0).getInt("badgenumber", -1));
		// On this brand no BADGE_COUNT_UPDATE broadcast is sent at all, so lastBadge() is null.
		assertNull(lastBadge());
	}

	/** Huawei's launcher as the app reaches it: the badge through its settings provider. */
	public static class HuaweiLauncher extends TestContentProvider {
		/**
		 * The extras of each "change_badge" call, in arrival order; calls with any other method
		 * are ignored.
		 */
		final List<Bundle> badges = new ArrayList<Bundle>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			if ("change_badge".equals(method)) {
				badges.add(extras);
			}
			// Returns null for every method, so the app never gets a reply bundle.
			return null;
		}

	}

	/**
	 * Types the test server's base URL into the service field as well, because this login goes
	 * through the real login form.
	 */
	private void logInOnLoginScreen(String user, String password) {
		driver.type("login_service", server.getBaseUrl());
		driver.type("login_username_edit", user);
		driver.type("login_password_edit", password);
		driver.tap("btn_login");
		driver.waitForApp();
	}

	/** Getui's service hands a pass-through message to the app's intent service. */
	private void getuiMessage(String payload) {
		GTTransmitMessage message = new GTTransmitMessage();
		message.setPayload(payload.getBytes());
		getuiIntent(new Intent().putExtra(GTIntentService.EXTRA_TRANSMIT_MESSAGE, message));
	}

	private void getuiIntent(Intent intent) {
		// The explicit class targets the app's GeTuiIntentService; handleIntent passes the intent
		// to the freshly created service directly on this thread.
		intent.setClass(driver.app(), GeTuiIntentService.class);
		Robolectric.buildIntentService(GeTuiIntentService.class, intent).create().handleIntent();
		driver.settle();
	}

	/** Xiaomi's service broadcasts the registration result to the app's receiver. */
	private void xiaomiRegistration(String regId) {
		MiPushCommandMessage result = new MiPushCommandMessage();
		// A register command marked SUCCESS whose single argument is the registration id that
		// later shows up in the bind.
		result.setCommand(MiPushClient.COMMAND_REGISTER);
		result.setCommandArguments(Arrays.asList(regId));
		result.setResultCode(ErrorCode.SUCCESS);
		driver.app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
				.putExtra(PushMessageReceiver.EXTRA_REGISTER_RESULT, result));
		driver.settle();
	}

	/** HMS broadcasts the push token to the app's receiver. */
	private void huaweiToken(String token) {
		driver.app().sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
				.putExtra(PushReceiver.EXTRA_TOKEN, token).putExtra("belongId", "1"));
		driver.settle();
	}

	/**
	 * Collects the badge broadcasts in the order they were sent.
	 */
	private List<Intent> badges() {
		List<Intent> badges = new ArrayList<Intent>();
		for (Intent sent : Shadows.shadowOf(driver.app()).getBroadcastIntents()) {
			if (BADGE.equals(sent.getAction())) {
				badges.add(sent);
			}
		}
		return badges;
	}

	private Intent lastBadge() {
		List<Intent> badges = badges();
		// Returns null when no badge was sent, which the Huawei test relies on.
		return badges.isEmpty() ? null : badges.get(badges.size() - 1);
	}

	private List<Notification> shown() {
		List<Notification> shown = new ArrayList<Notification>();
		NotificationManager manager = (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			shown.add(posted.getNotification());
		}
		return shown;
	}

	/**
	 * The newest bind record the server received; it throws when there has been no bind yet.
	 */
	private Map<String, String> lastBind() {
		List<Map<String, String>> binds = server.getBinds();
		return binds.get(binds.size() - 1);
	}
}
