// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.JsResult (SDK not served
// by any registry). The stand-in WebView hands on Android's android.webkit.JsResult behind it.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

	void confirm();

	void cancel();
}
