// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.PushReceiver (SDK not served by any
// registry): a BroadcastReceiver whose onReceive hands what the broadcast carries to the
// subclass, whatever the action; the broadcast's whole extras bundle goes with it (e.g. a
// "belongId" string beside the token). Extras read (one key per callback):
//   EXTRA_TOKEN       String                 -> onToken
//   EXTRA_PUSH_MSG    byte[]                 -> onPushMsg
//   EXTRA_EVENT       String, an Event name  -> onEvent
//   EXTRA_PUSH_STATE  boolean                -> onPushState
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

	public static final String EXTRA_TOKEN = "device_token";
	public static final String EXTRA_PUSH_MSG = "msg_data";
	public static final String EXTRA_EVENT = "event";
	public static final String EXTRA_PUSH_STATE = "push_state";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (intent.hasExtra(EXTRA_TOKEN)) {
			onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
		}
		if (intent.hasExtra(EXTRA_PUSH_MSG)) {
			onPushMsg(context, intent.getByteArrayExtra(EXTRA_PUSH_MSG), extras);
		}
		if (intent.hasExtra(EXTRA_EVENT)) {
			onEvent(context, Event.valueOf(intent.getStringExtra(EXTRA_EVENT)), extras);
		}
		if (intent.hasExtra(EXTRA_PUSH_STATE)) {
			onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public void onPushState(Context context, boolean pushState) {
	}
}
