// Stand-in for Tencent X5's com.tencent.smtt.export.external.interfaces.SslErrorHandler (SDK not
// served by any registry). The stand-in WebView hands on Android's android.webkit.SslErrorHandler
// behind it.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

	void proceed();

	void cancel();
}
