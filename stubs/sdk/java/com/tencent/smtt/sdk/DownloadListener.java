// Stand-in for Tencent X5's com.tencent.smtt.sdk.DownloadListener (SDK not served by any
// registry). The stand-in WebView hands Android's download callback on to it.
package com.tencent.smtt.sdk;

public interface DownloadListener {

	void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength);
}
