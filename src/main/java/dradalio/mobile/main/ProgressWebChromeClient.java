/*
 * Forwards each callback it overrides (progress, title, JS alert and confirm, file chooser) to the
 * wrapped client, returning that client's answer where there is one. Callbacks not overridden here
 * take the base WebChromeClient behaviour and never reach the wrapped client.
 */
package dradalio.mobile.main;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 包装另一个WebChromeClient，所有回调转交给它
 */
public class ProgressWebChromeClient extends WebChromeClient {

	private WebChromeClient client;

	/**
	 * client must not be null, because every forwarded callback calls it without a check.
	 */
	public ProgressWebChromeClient(WebChromeClient client) {
		this.client = client;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		client.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		client.onReceivedTitle(view, title);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return client.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return client.onJsConfirm(view, url, message, result);
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> valueCallback) {
		client.openFileChooser(valueCallback);
	}

	/**
	 * The two-argument file chooser reaches the wrapped client as its three-argument form with
	 * capture set to "". The client's own two-argument method is therefore never called from here.
	 */
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
		client.openFileChooser(valueCallback, acceptType, "");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
		client.openFileChooser(valueCallback, acceptType, capture);
	}
}
