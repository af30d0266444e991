// Stand-in for Getui's com.igexin.sdk.PushManager (SDK not served by any registry). The push
// service is outside this machine: initialize only starts the app's PushService subclass and
// registerPushIntentService only records the app's GTIntentService subclass; a client id or a
// message reaches the app as an intent sent to that intent service (see GTIntentService).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private Class<? extends GTIntentService> intentServiceClass;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
		context.startService(new Intent(context, userServiceClass));
	}

	public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
		intentServiceClass = userIntentService;
	}
}
