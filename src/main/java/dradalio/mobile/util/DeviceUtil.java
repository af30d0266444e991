/*
 * Reports whether Build.BRAND, lowercased, equals "huawei" or "xiaomi", so callers can branch on
 * device maker.
 */
package dradalio.mobile.util;

import android.os.Build;

public class DeviceUtil {

	public static boolean isHuaweiDevice(){
		return Build.BRAND.toLowerCase().equals("huawei");
	}

	public static boolean isXiaomiDevice(){
		return Build.BRAND.toLowerCase().equals("xiaomi");
	}

}
