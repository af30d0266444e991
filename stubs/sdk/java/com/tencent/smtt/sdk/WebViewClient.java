// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebViewClient (SDK not served by any registry).
// The stand-in WebView hands Android's android.webkit.WebViewClient callbacks on to it.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.http.SslError;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}
}
