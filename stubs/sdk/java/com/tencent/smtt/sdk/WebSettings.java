// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebSettings (SDK not served by any registry):
// hands on to the android.webkit.WebSettings of the stand-in WebView's inner view.
package com.tencent.smtt.sdk;

public class WebSettings {

	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
	public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setAllowFileAccess(boolean allow) {
		settings.setAllowFileAccess(allow);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}

	// Android's setAppCacheEnabled is gone from the public SDK but still in the platform jar
	// (a no-op there since the app cache was removed).
	@SuppressWarnings("deprecation")
	public void setAppCacheEnabled(boolean flag) {
		settings.setAppCacheEnabled(flag);
	}
}
