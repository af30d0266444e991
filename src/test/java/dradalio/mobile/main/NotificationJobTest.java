/*
 * Checks the polling notifications end to end. Login schedules a repeating alarm, the settings
 * screen changes its interval and mode, and firing the alarm makes the app ask the server for
 * unread items and post one notification per menu. Helpers fire the next scheduled alarm and let
 * the app settle, read active notifications keyed by id, append unread entries to the server's
 * data, and find the latest notify request. Tests then start a notification's content intent or
 * send its delete intent to see how the app follows up.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import dradalio.mobile.AppTestBase;

/** Notifications polled by the alarm NotificationService sets, posted per menu, opening their menu. */
public class NotificationJobTest extends AppTestBase {

	@Before
	public void noUpdatePending() {
		// the installed version: no update dialog over the screens
		server.getData().setProperty("update.version", "1");
	}

	@Test
	public void alarmFromSettingsPollsAndATappedNotificationOpensItsMenu() throws Exception {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Login sets an elapsed-time wakeup alarm that repeats every 10 minutes, 600000 ms, and
		// broadcasts the receive-message action.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(10 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals("custom.dradalio.oa.notifcation.receivemsg",
				Shadows.shadowOf(alarm.operation).getSavedIntent().getAction());

		driver.start(new Intent(driver.app(), SoftParameterSetActivity.class), -1);
		driver.tap("检查间隔");
		driver.tap("soft_notify_edit_select3_relativelayout");
		// Picking the third interval choice replaces the alarm rather than adding a second one,
		// now at 30 minutes, 1800000 ms.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(30 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());

		poll();
		Map<Integer, Notification> shown = shown();
		// The TreeMap prints its ids sorted. Menus with unread items get ids 1, 2 and 4, and
		// nothing is posted under 3.
		assertEquals("[1, 2, 4]", shown.keySet().toString());
		assertEquals("邮件", title(shown.get(1)));
		assertEquals("会议纪要", text(shown.get(1)));
		assertEquals("请审批请假单", text(shown.get(2)));

		// Starting the saved content intent stands for tapping notification 2. It opens the main
		// screen on the third tab with that menu's title.
		driver.start(Shadows.shadowOf(shown.get(2).contentIntent).getSavedIntent(), -1);
		driver.waitForApp();
		MainTabActivity main = (MainTabActivity) driver.current();
		assertEquals("tab_3", main.getTabHost().getCurrentTabTag());
		assertEquals("待办事项", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void modeZeroOrLoggingOutCancelsTheAlarm() {
		login("zhangsan", "123456");
		driver.start(new Intent(driver.app(), SoftParameterSetActivity.class), -1);
		driver.tap("提醒方式");
		driver.tap("不提醒");
		// The no-reminder mode cancels the alarm, and choosing continuous reminders schedules it
		// again.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		driver.tap("提醒方式");
		driver.tap("持续提醒");
		assertEquals(1, alarms().getScheduledAlarms().size());

		driver.back();
		driver.tap("radio_button5");
		driver.tap("注销");
		driver.tap("确定");
		driver.waitForApp();
		assertTrue(driver.current() instanceof LoginActivity);
		// Logging out from the more list also cancels the alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void aShownMenuIsPostedAgainOnlyAfterItsNotificationWasDeleted() throws Exception {
		login("zhangsan", "123456");
		poll();
		Map<Integer, Notification> shown = shown();
		// New unread items for both menus arrive while notifications 1 and 2 are still shown.
		addUnread("mail", "2024-12-05 08:00:00|新邮件");
		addUnread("todo", "2024-12-05 08:00:00|新待办");
		// the user swipes the mail notification away: the system removes it and sends its delete intent
		notifications().cancel(1);
		shown.get(1).deleteIntent.send();
		driver.settle();

		poll();
		shown = shown();
		assertEquals("新邮件", text(shown.get(1)));
		assertEquals("请审批请假单", text(shown.get(2)));
	}

	@Test
	public void modeOneSendsTheLastCheckTimeAndPostsWhatIsNewerEachTime() throws Exception {
		login("zhangsan", "123456");
		driver.start(new Intent(driver.app(), SoftParameterSetActivity.class), -1);
		driver.tap("提醒方式");
		driver.tap("提醒一次");
		poll();
		// In remind-once mode the first poll sends 0 as the last check time, and all three menus
		// are posted.
		assertTrue(lastNotifyRequest().endsWith("&lastchecktime=0"));
		assertEquals(3, shown().size());

		// cleared as the login screen clears them, to see what the next poll posts
		notifications().cancelAll();
		poll();
		// The second poll sends a real timestamp kept from the first poll instead of 0. Nothing
		// newer exists, so nothing is posted.
		assertFalse(lastNotifyRequest().endsWith("&lastchecktime=0"));
		assertTrue(lastNotifyRequest().contains("&lastchecktime=2024-1"));
		assertTrue(shown().isEmpty());

		addUnread("mail", "2024-12-05 08:00:00|新邮件");
		poll();
		// Only the item newer than the last check is posted, under the mail id, and it is the only
		// notification.
		assertEquals("新邮件", text(shown().get(1)));
		assertEquals(1, shown().size());
	}

	@Test
	public void noNotificationWhenTheServerClosedClientPush() {
		server.getData().setProperty("IsCloseClientPush", "true");
		login("zhangsan", "123456");
		poll();
		// The poll still asks the server, here with request type notifysql, but nothing is posted.
		assertTrue(lastNotifyRequest().contains("requesttype=notifysql"));
		assertTrue(shown().isEmpty());
	}

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) driver.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm goes off: its broadcast reaches NotificationBroadcast, which has the service poll. */
	private void poll() {
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// Settling lets the poll finish before the notifications are read.
		driver.settle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Map<Integer, Notification> shown() {
		Map<Integer, Notification> byId = new TreeMap<Integer, Notification>();
		// Only notifications the system still holds are listed, so a cancelled one is missing
		// here.
		for (StatusBarNotification posted : notifications().getActiveNotifications()) {
			byId.put(posted.getId(), posted.getNotification());
		}
		return byId;
	}

	private void addUnread(String menu, String item) {
		String key = "unread.zhangsan." + menu;
		// Unread items are kept in one semicolon-separated value per user and menu, each entry
		// being a time and a text separated by a bar.
		server.getData().setProperty(key, server.getData().getProperty(key) + ";" + item);
	}

	private String lastNotifyRequest() {
		// The request list is scanned in order, so the last notify request wins. The result is
		// null if no poll reached the server.
		String last = null;
		for (String request : server.getRequests()) {
			if (request.contains("handlertype=date_notify")) {
				last = request;
			}
		}
		return last;
	}

	private static String title(Notification notification) {
		// String.valueOf keeps a missing extra from throwing and yields "null".
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification notification) {
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
