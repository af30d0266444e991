/*
 * Holds two static switches. log and debug write to the Android log, at info and debug level, only
 * while isDebug is true. isCacheEnabled is not read in this class.
 */
package dradalio.mobile.util;

import android.util.Log;

/**
 * 日志开关
 */
public class LogUtil {

	/** 为true时输出日志 */
	public static boolean isDebug = false;
	/** 为true时网页使用缓存 */
	public static boolean isCacheEnabled = false;

	public static void log(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
