// Stand-in for Tencent X5's com.tencent.smtt.sdk.QbSdk (SDK not served by any registry). There is
// no X5 core here: initX5Environment reports the core step done and that the system WebView is
// used (onViewInitFinished(false)).
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

	public interface PreInitCallback {

		void onCoreInitFinished();

		void onViewInitFinished(boolean isX5Core);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		callback.onCoreInitFinished();
		callback.onViewInitFinished(false);
	}
}
