// Stand-in for Tencent X5's com.tencent.smtt.sdk.CookieSyncManager (SDK not served by any
// registry): hands on to android.webkit.CookieSyncManager.
package com.tencent.smtt.sdk;

import android.content.Context;

@SuppressWarnings("deprecation")
public class CookieSyncManager {

	private final android.webkit.CookieSyncManager manager;

	private CookieSyncManager(android.webkit.CookieSyncManager manager) {
		this.manager = manager;
	}

	public static CookieSyncManager createInstance(Context context) {
		return new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
	}

	public static CookieSyncManager getInstance() {
		return new CookieSyncManager(android.webkit.CookieSyncManager.getInstance());
	}

	public void sync() {
		manager.sync();
	}
}
