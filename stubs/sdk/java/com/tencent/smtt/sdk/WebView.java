// Stand-in for Tencent X5's com.tencent.smtt.sdk.WebView (SDK not served by any registry): a
// FrameLayout holding an android.webkit.WebView (getView()) that it hands the calls on to. The X5
// clients and listener set on it receive Android's callbacks with this view as their WebView.
// getWebScrollY() is the inner view's scrollY (0 when the page is at its top).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebView extends FrameLayout {

	private final android.webkit.WebView webView;
	private WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new android.webkit.WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// the page takes the focus (keys go to it) as X5's view does; the inner view has no size to take it
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public android.webkit.WebView getView() {
		return webView;
	}

	public int getWebScrollY() {
		return webView.getScrollY();
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void clearCache(boolean includeDiskFiles) {
		webView.clearCache(includeDiskFiles);
	}

	public WebSettings getSettings() {
		if (settings == null) {
			settings = new WebSettings(webView.getSettings());
		}
		return settings;
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void setDownloadListener(final DownloadListener listener) {
		webView.setDownloadListener(new android.webkit.DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	public void setWebViewClient(final WebViewClient client) {
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(android.webkit.WebView view, int errorCode,
					String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView view,
					final android.webkit.SslErrorHandler handler, SslError error) {
				client.onReceivedSslError(WebView.this, new SslErrorHandler() {
					public void proceed() {
						handler.proceed();
					}

					public void cancel() {
						handler.cancel();
					}
				}, error);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				client.onReceivedTitle(WebView.this, title);
			}

			@Override
			public boolean onJsAlert(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result) {
				return client.onJsAlert(WebView.this, url, message, wrap(result));
			}

			@Override
			public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
					android.webkit.JsResult result) {
				return client.onJsConfirm(WebView.this, url, message, wrap(result));
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView view,
					final android.webkit.ValueCallback<Uri[]> filePathCallback,
					FileChooserParams params) {
				String[] acceptTypes = params.getAcceptTypes();
				String acceptType = acceptTypes == null ? "" : TextUtils.join(",", acceptTypes);
				client.openFileChooser(new ValueCallback<Uri>() {
					public void onReceiveValue(Uri uri) {
						filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
					}
				}, acceptType, params.isCaptureEnabled() ? "*" : "");
				return true;
			}
		});
	}

	private static JsResult wrap(final android.webkit.JsResult result) {
		return new JsResult() {
			public void confirm() {
				result.confirm();
			}

			public void cancel() {
				result.cancel();
			}
		};
	}
}
