/*
 * Checks the home tab's WebViewActivity after a login with no update dialog: its setsession URL,
 * the title set through the "AndroidOpe" JavaScript bridge, and the back key asking the page's
 * script. Also checked are a pull that reloads the last page and links to other sites opening
 * outside the app. The @Before method fills the page, pull and web fields for every test. Bridge
 * methods are called directly on the object the page's JavaScript would reach, and loaded URLs are
 * read from the WebView's shadow.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.view.LZPullToRefreshWebView;

/** The web module page in the home tab after login. */
public class WebPageJobTest extends AppTestBase {

	private WebViewActivity page;
	private LZPullToRefreshWebView pull;
	private android.webkit.WebView web;

	@Before
	public void openHomeTab() {
		server.getData().setProperty("update.version", "0"); // no update dialog over the page
		login("zhangsan", "123456");
		page = (WebViewActivity) driver.visible();
		pull = (LZPullToRefreshWebView) page.findViewById(R.id.webview);
		web = pull.getRefreshableView().getView();
	}

	@Test
	public void loadsTheSessionUrlAndThePageSetsTheTitle() {
		// The session URL carries theme, device type, app id, version, login and user ids, and the
		// URL-encoded target "/mobile/home".
		assertEquals(server.getBaseUrl() + "/mobile/setsession?mobiletheme=Mobile_blue&appdevicetype=Android_Phone"
				+ "&appid=dradalio_oa&appversion=1&loginid=zhangsan&userid=10001&targeturl=%2Fmobile%2Fhome", lastLoaded());

		bridge().SetToolBarTitle("周报");
		driver.settle();
		assertEquals("周报", ((TextView) driver.current().findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void backAsksThePageAndAPullReloadsTheLastPage() {
		String module = server.getBaseUrl() + "/mobile/module/mail";
		// Passing the link to the client records it as the last page, which the pull below
		// reloads.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, module); // a link on the page
		driver.tap("radio_button2"); // another tab and back: the page, not a tab, gets the back key
		driver.tap("radio_button1");

		driver.back();
		// Back loads script that asks the page's checkIsCanGoBackForAndroid with the current path,
		// falling back to history.back.
		assertEquals("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"/mobile/home\");}"
				+ "else{history.back();}", lastLoaded());
		// The page's answer decides what happens: true runs backForAndroid, and false shows the
		// exit message toast.
		bridge().CheckIsCanGoBackForAndroid(true);
		assertEquals("javascript:backForAndroid()", lastLoaded());
		bridge().CheckIsCanGoBackForAndroid(false);
		assertEquals(page.getString(R.string.exit_message), driver.lastToast());

		// A pull of 80 dp reloads the module link, labels the header "正在刷新..." and stays
		// refreshing until onPageFinished.
		pullDown(80);
		assertEquals(module, lastLoaded());
		TextView label = (TextView) ((ViewGroup) pull.getHeaderLoadingLayout()).getChildAt(0);
		assertEquals("正在刷新...", label.getText().toString());
		assertTrue(pull.isPullRefreshing());
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, module);
		assertFalse(pull.isPullRefreshing());
	}

	@Test
	public void linksToOtherSitesOpenOutsideTheApp() {
		String outside = "http://www.example.com/news";
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
		driver.settle();
		// The WebView stays on its setsession page; the outside link leaves as an ACTION_VIEW
		// intent instead.
		assertTrue(lastLoaded().startsWith(server.getBaseUrl() + "/mobile/setsession?"));
		Intent view = driver.leftApp().get(driver.leftApp().size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(outside, view.getDataString());
		assertFalse(web.getSettings().getAllowFileAccess());
	}

	@Test
	public void backCheckFromThePagesThreadShowsTheExitMessage() throws Exception {
		// The call runs on another thread, as page callbacks do; the exit toast still appears once
		// the driver settles.
		Executors.newSingleThreadExecutor().submit(() -> bridge().CheckIsCanGoBackForAndroid(false)).get();
		driver.settle();
		assertEquals(page.getString(R.string.exit_message), driver.lastToast());
	}

	private WebViewActivity.JavaContactPlugin bridge() {
		return (WebViewActivity.JavaContactPlugin) Shadows.shadowOf(web).getJavascriptInterface("AndroidOpe");
	}

	private String lastLoaded() {
		return Shadows.shadowOf(web).getLastLoadedUrl();
	}

	/** The finger goes down on the page at its top and moves down by dp before it lets go. */
	private void pullDown(int dp) {
		// Converts dp to pixels by screen density; at a density of 1.5, 80 dp is 120 px.
		float distance = dp * page.getResources().getDisplayMetrics().density;
		long time = SystemClock.uptimeMillis();
		// All events share the same down time: down at y = 10, moves at half and full distance 50
		// ms apart, then up at the full distance.
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
		driver.settle();
	}
}
