// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.PushMessageReceiver (SDK not served by any
// registry): a BroadcastReceiver whose onReceive hands what the broadcast carries to the
// subclass, whatever the action. Extras read (one key per callback):
//   EXTRA_REGISTER_RESULT        MiPushCommandMessage -> onReceiveRegisterResult
//   EXTRA_COMMAND_RESULT         MiPushCommandMessage -> onCommandResult
//   EXTRA_PASS_THROUGH_MESSAGE   MiPushMessage        -> onReceivePassThroughMessage
//   EXTRA_NOTIFICATION_ARRIVED   MiPushMessage        -> onNotificationMessageArrived
//   EXTRA_NOTIFICATION_CLICKED   MiPushMessage        -> onNotificationMessageClicked
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String EXTRA_REGISTER_RESULT = "mipush_register_result";
	public static final String EXTRA_COMMAND_RESULT = "mipush_command_result";
	public static final String EXTRA_PASS_THROUGH_MESSAGE = "mipush_pass_through_message";
	public static final String EXTRA_NOTIFICATION_ARRIVED = "mipush_notification_arrived";
	public static final String EXTRA_NOTIFICATION_CLICKED = "mipush_notification_clicked";

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_REGISTER_RESULT)) {
			onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_REGISTER_RESULT));
		}
		if (intent.hasExtra(EXTRA_COMMAND_RESULT)) {
			onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(EXTRA_COMMAND_RESULT));
		}
		if (intent.hasExtra(EXTRA_PASS_THROUGH_MESSAGE)) {
			onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_PASS_THROUGH_MESSAGE));
		}
		if (intent.hasExtra(EXTRA_NOTIFICATION_ARRIVED)) {
			onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION_ARRIVED));
		}
		if (intent.hasExtra(EXTRA_NOTIFICATION_CLICKED)) {
			onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra(EXTRA_NOTIFICATION_CLICKED));
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
