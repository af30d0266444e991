/*
 * Network and WebView housekeeping helpers. getNetworkType classifies the current connection as
 * none, Wi-Fi or mobile. clearWebCache empties the com.tencent.smtt WebView cache, its cookies,
 * cache directories and WebView databases, and uses deleteRecursively for directory trees.
 */
package dradalio.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class NetUtil {

	/**网络类型
	 * @return 0:no network,1:wifi,2:mobile*/
	public static int getNetworkType(Context context) {

		int netType = 0;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiInfo.getState();
		// 检测是否wifi联接
		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
			netType = 1;
		} else {
			NetworkInfo mobileInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device without mobile networking gives null info; the null state matches neither
			// test and the result stays 0.
			NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
			// 检测是否gprs联接
			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
				netType = 2;
			}
		}
		return netType;

	}

	@SuppressWarnings("deprecation")
	public static void clearWebCache(Context context) {
		// 清掉WebView缓存、Cookie及缓存目录和数据库
		try {
			// A throwaway WebView is built only for an Activity context, just to call
			// clearCache(true), which also removes disk cache files.
			if (context instanceof Activity) {
				WebView mWebView = new WebView(context);
				mWebView.clearCache(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		CookieManager cookieManager;

		try {
			CookieSyncManager.createInstance(context);

			cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

			Log.e("NetUtil", context.getCacheDir().getAbsolutePath());
			cookieManager.removeSessionCookie();

			// 删除Cache

			context.getCacheDir().delete();

			// Android's getDir creates the directory when missing, so it normally exists at this
			// point.
			File webviewCacheDir = context.getDir("webview", Context.MODE_PRIVATE);

			Log.e("NetUtil", webviewCacheDir.getAbsolutePath());

			if (webviewCacheDir != null && webviewCacheDir.exists()
					&& webviewCacheDir.isDirectory()) {
				deleteRecursively(webviewCacheDir);
			}

			File files = new File(context.getFilesDir().getAbsolutePath() + "/webcache");
			File cache = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");

			// 删除webview缓存目录
			if (cache.exists()) {
				deleteRecursively(cache);
			}
			// 删除webview 缓存 缓存目录
			if (files.exists()) {
				deleteRecursively(files);
			}

			context.deleteDatabase("webview.db");

			context.deleteDatabase("webviewCache.db");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * delete dir recursively.
	 * @param dir
	 *            the root dir.
	 */
	public static void deleteRecursively(File dir) {
		// Depth first: children are removed before the directory, so it is empty when deleted at
		// the end; a missing path does nothing.
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
			} else if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			dir.delete();
		}

	}

}
