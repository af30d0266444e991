/*
 * Sets the unread count on the app's launcher icon. On devices that DeviceUtil.isHuaweiDevice
 * accepts, the count goes through that launcher's content provider; on all others it goes out as
 * the BADGE_COUNT_UPDATE broadcast.
 */
package dradalio.mobile.report;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dradalio.mobile.util.DeviceUtil;
import dradalio.mobile.util.LogUtil;

/**
 * 在桌面图标上显示未读数量，0 清除
 */
public class AppStateReporter {

	/** 多数桌面接受的角标广播 */
	public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	/** 华为桌面的角标接口 */
	public static final Uri HUAWEI_BADGE_URI = Uri
			.parse("content://com.huawei.android.launcher.settings/badge/");

	public static void setBadgeCount(Context context, int count) {
		// Negative counts are clamped to 0.
		count = Math.max(count, 0);
		String packageName = context.getPackageName();
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
		// With no launch activity, the class name is sent as an empty string rather than null.
		String className = launcher == null ? "" : launcher.getClassName();
		if (DeviceUtil.isHuaweiDevice()) {
			Bundle extra = new Bundle();
			extra.putString("package", packageName);
			extra.putString("class", className);
			extra.putInt("badgenumber", count);
			// Any failure of the provider call is only logged, and the method returns without
			// falling back to the broadcast.
			try {
				context.getContentResolver().call(HUAWEI_BADGE_URI,
						"change_badge", null, extra);
			} catch (Exception e) {
				LogUtil.log("AppStateReporter", "huawei badge: " + e.getMessage());
			}
			return;
		}
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", packageName);
		intent.putExtra("badge_count_class_name", className);
		context.sendBroadcast(intent);
	}
}
