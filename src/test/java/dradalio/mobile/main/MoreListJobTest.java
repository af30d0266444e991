/*
 * Exercises the fifth tab's list after a login: which rows it shows and in what order, their
 * counts, icons and detail text, and what tapping each one does. The rows are the server's menus
 * from index four onward, followed by fixed entries. Tests open the tab through openMoreTab, find
 * a row by its title text and read views inside that row. Dialog messages come from Robolectric's
 * latest alert dialog. The cache and logout tests also check the fake server's record of requests
 * and sessions, and a second login.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.util.StoragePaths;
import dradalio.mobile.view.LZPullToRefreshWebView;

/** The more list, the main screen's fifth tab. */
public class MoreListJobTest extends AppTestBase {

	@Before
	public void noNewerVersion() {
		// the main screen's update offer would cover the list
		server.getData().setProperty("update.version", "0");
	}

	@Test
	public void moreTabListsServerMenusFromIndexFourThenFixedItems() {
		openMoreTab();
		// The list must match this exact order, menus from the server first and the fixed entries
		// after them.
		assertEquals(Arrays.asList("通讯录", "日程安排", "使用手册", "设置", "个人信息", "清理缓存", "检查更新", "关于"), rowTitles());
		// Only the first menu carries a count, and count returns null for a row whose badge is not
		// shown.
		assertEquals("1", count("通讯录"));
		assertNull(count("日程安排"));
		// the rows' icons from the server: their own, or the default where a menu names none
		assertNotNull(((ImageView) row("通讯录").findViewById(R.id.listimg)).getDrawable());
		assertTrue(server.getRequests().contains("GET /App_Skins/Common/Mobile/icon/icon_05.png"));
		assertTrue(server.getRequests().contains("GET /App_Skins/Common/Mobile/icon/icon_01.png"));

		driver.tap("通讯录");
		assertTrue(driver.visible() instanceof WebViewActivity);
		assertEquals("通讯录", text("title_text"));

		// a menu once opened shows no count when the list is built again
		driver.tap("radio_button5");
		assertTrue(driver.visible() instanceof MoreItemListActivity);
		// The count is gone after the menu was opened once, so opening a menu removes its count
		// from the rebuilt list.
		assertNull(count("通讯录"));
	}

	@Test
	public void openUrlMenuLeavesTheAppWithViewIntent() {
		openMoreTab();
		ListView list = (ListView) driver.visible().findViewById(R.id.listview);
		View row = row("使用手册");
		// the row is pressed here, not through the driver, which would follow and take the started intent
		Shadows.shadowOf(driver.app()).clearNextStartedActivities();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent browser = Shadows.shadowOf(driver.app()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The menu's address goes out in a view intent for another app to open. The list stays on
		// top because no activity inside the app was started.
		assertEquals("http://127.0.0.1/manual.html", browser.getDataString());
		driver.settle();
		assertTrue(driver.visible() instanceof MoreItemListActivity);
	}

	@Test
	public void settingsLeftOutWhenServerClosedClientPush() {
		// With client push closed on the server, the settings row is dropped while the entries
		// after it still appear.
		server.getData().setProperty("IsCloseClientPush", "true");
		openMoreTab();
		assertFalse(rowTitles().contains("设置"));
		assertTrue(rowTitles().contains("个人信息"));
	}

	@Test
	public void personalInfoAndAboutPages() {
		openMoreTab();
		driver.tap("个人信息");
		LZPullToRefreshWebView page = (LZPullToRefreshWebView) driver.find("webview");
		String url = Shadows.shadowOf(page.getRefreshableView().getView()).getLastLoadedUrl();
		// The query carries the expand code, the title, device code and type, app id, version and
		// finally the logged-in user's ID, 10001, as the login test expects.
		assertEquals(server.getBaseUrl() + "/System/Mobile/WebUI/MExpandindex.aspx?ExpandCode=Mobile_PersonalInfo"
				+ "&title=个人信息&appdevicecode=Android&appdevicetype=Android_Phone&appid=dradalio_oa&appversion=1&ID=10001", url);

		driver.tap("radio_button5");
		driver.tap("关于");
		assertTrue(driver.current() instanceof SoftAboutActivity);
		assertEquals("1.0版", text("soft_version"));
	}

	@Test
	public void clearCacheEmptiesFolderShowsNewSizeAndKeepsTheDeviceId() throws Exception {
		// A 2 MB file in the photo folder makes the cache size read in megabytes before cleaning.
		File cached = new File(StoragePaths.getPhotoDir(driver.app()), "old.jpg");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2 * 1024 * 1024]);
		out.close();
		openMoreTab();
		// Only the unit is checked, so how the size is rounded does not matter.
		assertTrue(detail("清理缓存").endsWith("MB"));

		driver.tap("清理缓存");
		assertEquals(driver.app().getString(R.string.clean_cache), message());
		driver.tap("确定");
		// Cleaning removes the folder itself, not only its files, and the row's detail then reads
		// 0B.
		assertFalse(cached.getParentFile().exists());
		assertEquals(driver.app().getString(R.string.clean_OK), message());
		assertEquals("0B", detail("清理缓存"));

		// the next login sends the device's same ID
		driver.tap("btn_more_logout");
		driver.tap("确定");
		driver.waitForApp();
		// Only the password is typed, so the address and user name have to survive logout for this
		// login to work.
		driver.type("login_password_edit", "123456");
		driver.tap("btn_login");
		driver.waitForApp();
		assertTrue(driver.current() instanceof MainTabActivity);
		// Each login sends one login-id check. The regex keeps just the loginid value from each
		// recorded request.
		List<String> checks = server.getRequests().stream().filter(request -> request.contains("date_checkloginid"))
				.map(request -> request.replaceAll(".*loginid=([^&]*).*", "$1")).collect(Collectors.toList());
		// Two checks, one per login, carrying the same ID: clearing the cache did not change the
		// device ID.
		assertEquals(2, checks.size());
		assertEquals(checks.get(0), checks.get(1));
	}

	@Test
	public void logoutAsksTellsServerAndReturnsToLogin() {
		openMoreTab();
		driver.tap("btn_more_logout");
		assertEquals(driver.app().getString(R.string.logout_confirm), message());
		// Cancelling keeps the user on the list, and no logout request reaches the server.
		driver.tap("取消");
		assertTrue(driver.visible() instanceof MoreItemListActivity);
		assertFalse(server.getRequests().contains("GET /mobile/service?handlertype=date_loginout"));

		assertTrue(server.getSessions().containsValue("zhangsan"));
		// Confirming sends the logout request, after which the session is gone and the app is back
		// on the login screen in reload mode.
		driver.tap("btn_more_logout");
		driver.tap("确定");
		driver.waitForApp();
		assertTrue(server.getRequests().contains("GET /mobile/service?handlertype=date_loginout"));
		assertFalse(server.getSessions().containsValue("zhangsan"));
		assertTrue(driver.current() instanceof LoginActivity);
		assertEquals("reload", driver.current().getIntent().getStringExtra("mode"));
		assertFalse(LZApplication.getInstance().getSpUtil().isLoggedIn());
	}

	private void openMoreTab() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		driver.tap("radio_button5");
		assertTrue(driver.visible() instanceof MoreItemListActivity);
	}

	private List<String> rowTitles() {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) driver.visible().findViewById(R.id.listview);
		// Only children the list has laid out are read, and a child without a title view is
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.listtitle);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	private View row(String title) {
		View view = driver.find(title);
		assertNotNull(title, view);
		// find matches the title's text view, so its parent is taken to be the whole row.
		return (View) view.getParent();
	}

	/** The count a row shows, null when it shows none. */
	private String count(String title) {
		View tip = row(title).findViewById(R.id.list_tabtip_linear);
		// isShown also requires every ancestor to be visible, so a badge under a hidden view
		// counts as none.
		return tip.isShown() ? ((TextView) tip.findViewById(R.id.list_tabtip_text)).getText().toString() : null;
	}

	private String detail(String title) {
		return ((TextView) row(title).findViewById(R.id.listdetail)).getText().toString();
	}

	private String text(String idName) {
		return ((TextView) driver.find(idName)).getText().toString();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}
}
