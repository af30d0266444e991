/*
 * Clears the push notifications shown through MiPushClient, using the application context. It also
 * holds a static tag list and a tag-count map.
 */
package dradalio.mobile.util;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dradalio.mobile.main.common.LZApplication;

public class PushUtil {

	private static final Map<String, Integer> tagCounts = new HashMap<String, Integer>();
	public static final List<String> tags = new ArrayList<String>();

	public static void clearPushNotifications() {
		MiPushClient.clearNotification(LZApplication.mContext);
	}

}
