// Stand-in for Getui's com.igexin.sdk.PushService (SDK not served by any registry): the base of
// the app's own push service, here a plain Android Service that does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
