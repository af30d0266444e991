// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebChromeClient (SDK not served by any registry).
// The stand-in WebView hands Android's android.webkit.WebChromeClient callbacks on to it; Android's
// onShowFileChooser arrives here as openFileChooser(callback, acceptType, capture), whose default
// hands on to the one-argument form, whose default answers "no file".
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return false;
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		uploadFile.onReceiveValue(null);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		openFileChooser(uploadFile);
	}
}
