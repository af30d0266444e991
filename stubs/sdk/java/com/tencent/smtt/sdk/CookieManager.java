// Stand-in for Tencent X5's com.tencent.smtt.sdk.CookieManager (SDK not served by any registry):
// hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {

	private final android.webkit.CookieManager manager;

	private CookieManager(android.webkit.CookieManager manager) {
		this.manager = manager;
	}

	public static CookieManager getInstance() {
		return new CookieManager(android.webkit.CookieManager.getInstance());
	}

	public void setCookie(String url, String value) {
		manager.setCookie(url, value);
	}

	@SuppressWarnings("deprecation")
	public void removeAllCookie() {
		manager.removeAllCookie();
	}

	@SuppressWarnings("deprecation")
	public void removeSessionCookie() {
		manager.removeSessionCookie();
	}
}
