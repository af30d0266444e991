/*
 * Reports whether any installed broadcast receiver matches a given intent, by asking the package
 * manager to resolve it.
 */
package dradalio.mobile.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 广播工具类
 * 
 */
public class ReceiverUtils {

	/**
	 * 检查该广播是否已注册
	 * 
	 * @param context
	 *            上下文环境
	 * @param intent
	 *            待检查广播的意图
	 * 
	 * @return true表示已注册
	 */
	public static boolean hasReceivers(Context context, Intent intent) {

		// A missing context or intent counts as having no receiver, not as an error.
		if (context == null || intent == null) {
			return false;
		}

		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			List<ResolveInfo> queryBroadcastReceivers = pm
					.queryBroadcastReceivers(intent, 0);
			// Flags 0 adds no extra filtering, and a null list and an empty list both mean nothing
			// matches.
			if (queryBroadcastReceivers != null
					&& queryBroadcastReceivers.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
