// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient (SDK not served by any registry).
// The push service is outside this machine: nothing is sent anywhere and no notification is
// posted. A registration result reaches the app only as a broadcast to its PushMessageReceiver
// (see there).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";

	public static void registerPush(Context context, String appID, String appKey) {
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour,
			int endMin, String category) {
	}

	public static void clearNotification(Context context) {
	}
}
