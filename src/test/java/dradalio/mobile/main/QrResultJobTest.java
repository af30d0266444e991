/*
 * Feeds decoded texts straight into CaptureActivity.handleDecode, skipping the camera, and checks
 * which URL the resulting WebViewActivity loads. An http link to the test server gets its
 * {TokenID} and {loginid} placeholders filled and device parameters appended. An lzurl link is
 * wrapped into the commonsetsession page, and a link to another site loads unchanged. A scan that
 * a page started through its JavaScript bridge returns its text to that same page as a javascript:
 * URL. The loaded URL is read from the shadow of the WebView inside the page's pull-to-refresh
 * wrapper.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Shadows;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.view.LZPullToRefreshWebView;
import dradalio.mobile.view.popup.UrlPopupWindow;

/** Act on a scan, as CaptureActivity hands a decoded text on (plain text: QrScanJobTest's frame test). */
public class QrResultJobTest extends AppTestBase {

	@Test
	public void httpTextOpensQrWebPageWithSessionParametersAndUrlMenu() {
		CaptureActivity capture = openScanner();
		// Both placeholders, {TokenID} and {loginid}, are replaced by the same login id.
		capture.handleDecode(scanned(server.getBaseUrl() + "/System/CommonSetSession.aspx?TokenID={TokenID}&LoginID={loginid}"), null);
		driver.settle();

		WebViewActivity page = (WebViewActivity) driver.current();
		String loginId = LoginActivity.LoginUser.getLoginId();
		String url = loadedUrl(page);
		// The appversion value is left open, so only the prefix up to "appversion=" and the final
		// "&userid=10001" are fixed.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/System/CommonSetSession.aspx?TokenID=" + loginId
				+ "&LoginID=" + loginId + "&appdevicecode=Android&appdevicetype=&appid=dradalio_oa&appversion="));
		assertTrue(url, url.endsWith("&userid=10001"));
		assertEquals(driver.app().getString(R.string.scan_title_result),
				((TextView) page.findViewById(R.id.title_text)).getText().toString());

		driver.tap("btn_refresh");
		assertTrue(driver.popup() instanceof UrlPopupWindow);
	}

	@Test
	public void httpTextOfAnotherSiteGetsNoSessionParameters() {
		CaptureActivity capture = openScanner();
		// The host is not the server's base URL, so the placeholder stays literal in the loaded
		// URL.
		String outside = "http://www.example.com/CommonSetSession.aspx?TokenID={TokenID}";
		capture.handleDecode(scanned(outside), null);
		driver.settle();
		assertEquals(outside, loadedUrl((WebViewActivity) driver.current()));
	}

	@Test
	public void lzurlTextOpensCommonSetSessionPage() {
		CaptureActivity capture = openScanner();
		capture.handleDecode(scanned("lzurl://Mail/Read?id=5"), null);
		driver.settle();

		String url = loadedUrl((WebViewActivity) driver.current());
		// The target goes in URL-encoded with lowercase hex escapes: "://" becomes "%3a%2f%2f",
		// and "?" and "=" become "%3f" and "%3d".
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/mobile/commonsetsession?UrlType=1&TokenID="
				+ LoginActivity.LoginUser.getLoginId() + "&TargetUrl=lzurl%3a%2f%2fMail%2fRead%3fid%3d5&appdevicecode=Android&"));
	}

	@Test
	public void scanFromPageSendsTextBackToPage() {
		login();
		WebViewActivity page = (WebViewActivity) driver.visible();
		// Calls the bridge method that the page's JavaScript would call, as if the page asked for
		// a scan.
		Object bridge = Shadows.shadowOf(webView(page)).getJavascriptInterface("AndroidOpe");
		((WebViewActivity.JavaContactPlugin) bridge).ScanQrCode("1", "");
		driver.settle();

		((CaptureActivity) driver.current()).handleDecode(scanned("Order 42"), null);
		driver.settle();
		// No new page opens; the same page loads ScanQrCodeCallBack with {text:"Order 42"}
		// URL-encoded, where the space becomes %20.
		assertSame(page, driver.visible());
		assertEquals("javascript:DradaLio.McApi.ScanQrCodeCallBack('%7btext%3a%22Order%2042%22%7d')", loadedUrl(page));
	}

	private void login() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
	}

	/** The scanner as the main screen's scan button opens it. */
	private CaptureActivity openScanner() {
		login();
		driver.tap("btn_qrcode");
		return (CaptureActivity) driver.current();
	}

	private static Result scanned(String text) {
		// A QR result carrying only its text, with no raw bytes or result points.
		return new Result(text, null, null, BarcodeFormat.QR_CODE);
	}

	private static android.webkit.WebView webView(Activity page) {
		// The android WebView sits inside the refreshable view of the pull-to-refresh wrapper.
		return ((LZPullToRefreshWebView) page.findViewById(R.id.webview)).getRefreshableView().getView();
	}

	private static String loadedUrl(Activity page) {
		return Shadows.shadowOf(webView(page)).getLastLoadedUrl();
	}
}
