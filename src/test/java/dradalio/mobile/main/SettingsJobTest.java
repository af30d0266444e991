/*
 * Opens Settings from the fifth tab and checks that the reminder mode and interval dialogs write
 * to the "custom_soft_parameter" SharedPreferences and restart NotificationService. Each restart
 * shows as a START broadcast and as the service's alarm being set or cancelled. The interval
 * dialog refuses 0 and non-numeric text by showing its alert view and staying attached, and it
 * accepts a positive number in minutes.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import dradalio.mobile.AppTestBase;

/** Settings, opened from the more list. */
public class SettingsJobTest extends AppTestBase {

	/**
	 * Action of the broadcast that startBroadcasts counts; a mode change sends exactly one.
	 */
	private static final String START = "custom.dradalio.oa.notifcation.start";

	@Test
	public void modeAndIntervalDialogsStoreValuesAndRestartTheService() {
		openSettings();

		driver.tap("检查间隔");
		// The third option stores "30" and closes the dialog; the repeating alarm is then 30 × 60
		// × 1000 = 1,800,000 ms.
		driver.tap("soft_notify_edit_select3_relativelayout");
		assertNull(driver.topDialog());
		assertEquals("30", prefs().getString("notifyCheckInterval", null));
		assertEquals(30 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());

		// Counting before the change lets the +1 below isolate this one restart.
		int sent = startBroadcasts();
		driver.tap("提醒方式");
		driver.tap("不提醒");
		// Mode "0" restarts the service with no alarm left scheduled.
		assertEquals("0", prefs().getString("notifyPushMode", null));
		assertEquals(sent + 1, startBroadcasts());
		assertNull(alarms().peekNextScheduledAlarm());

		// Seeds a last reminder time for user 10001; choosing "提醒一次" must reset it to "0" and
		// bring the 30-minute alarm back.
		prefs().edit().putString("10001_notifyPush_time", "2024-12-01 09:00:00").commit();
		driver.tap("提醒方式");
		driver.tap("提醒一次");
		assertEquals("1", prefs().getString("notifyPushMode", null));
		assertEquals("0", prefs().getString("10001_notifyPush_time", null));
		assertEquals(30 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void typedZeroOrTextKeepsIntervalDialogOpenWithAlert() {
		openSettings();
		driver.tap("检查间隔");
		Dialog dialog = driver.topDialog();
		View alert = dialog.findViewById(R.id.soft_notify_alert);
		EditText interval = (EditText) dialog.findViewById(R.id.soft_notify_edit);
		assertEquals("10", interval.getText().toString());
		assertFalse(alert.isShown());

		// a refused value leaves the dialog on screen but no longer "showing" (the app's own trick), so its
		// button is pressed on the dialog itself
		for (String refused : new String[] { "0", "abc" }) {
			interval.setText(refused);
			pressOk(dialog);
			assertTrue(refused, alert.isShown());
			assertTrue(refused, dialog.getWindow().getDecorView().isAttachedToWindow());
			assertNull(prefs().getString("notifyCheckInterval", null));
		}

		// 15 minutes is accepted, giving 15 × 60 × 1000 = 900,000 ms.
		interval.setText("15");
		pressOk(dialog);
		assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
		assertEquals("15", prefs().getString("notifyCheckInterval", null));
		assertEquals(15 * 60 * 1000L, alarms().peekNextScheduledAlarm().getIntervalMs());
	}

	private void pressOk(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.settle();
	}

	private void openSettings() {
		// the main screen's update offer would cover the list
		server.getData().setProperty("update.version", "0");
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		driver.tap("radio_button5");
		driver.tap("设置");
		assertTrue(driver.current() instanceof SoftParameterSetActivity);
	}

	private SharedPreferences prefs() {
		return driver.app().getSharedPreferences("custom_soft_parameter", Context.MODE_PRIVATE);
	}

	/** The alarms of the notification service, which it sets or cancels each time it is started. */
	private ShadowAlarmManager alarms() {
		// The alarm manager is taken from the running NotificationService instance.
		return Shadows.shadowOf((AlarmManager) driver.service(NotificationService.class)
				.getSystemService(Context.ALARM_SERVICE));
	}

	private int startBroadcasts() {
		int count = 0;
		// Counts over every broadcast sent since the test began, hence the before/after
		// comparison.
		List<Intent> sent = Shadows.shadowOf(driver.app()).getBroadcastIntents();
		for (Intent intent : sent) {
			count += START.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}
}
