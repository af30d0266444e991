/*
 * Checks the main tab screen built after a login. Tab labels and icons come from the server's menu
 * data, unread counts appear as badges, and tapping a tab changes the title and the page it loads.
 * Other tests cover a server that hides the scan button, a session that lapses while the app is in
 * the background, and a server that answers with no menus. The helpers call the fake server
 * directly to end a session, and read views by id name through the driver.
 */
package dradalio.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;

import dradalio.mobile.AppTestBase;
import dradalio.mobile.host.AppDriver;
import dradalio.mobile.main.common.LZApplication;

/** The main screen. */
public class MainScreenJobTest extends AppTestBase {

	@Before
	public void noUpdateOnOffer() {
		// Offering version 1 keeps the update prompt from appearing over the tabs.
		server.getData().setProperty("update.version", "1");
	}

	@Test
	public void tabsShowTheServersMenusWithBadgesAndATapSetsTheTitle() {
		assertTrue(login("zhangsan", "123456") instanceof MainTabActivity);
		assertEquals("首页", shown("radio_button1"));
		assertEquals("邮件", shown("radio_button2"));
		assertEquals("待办", shown("radio_button3"));
		assertEquals("通知公告", shown("radio_button4"));
		assertEquals("更多", shown("radio_button5"));
		for (String tab : new String[] { "radio_button2", "radio_button3", "radio_button4" }) {
			// Index 1 of the compound drawables is the top one, where each tab's downloaded icon
			// is set.
			assertNotNull(((RadioButton) driver.find(tab)).getCompoundDrawables()[1]);
		}
		assertRequested("/App_Skins/Common/Mobile/icon/icon_02.png", "/App_Skins/Common/Mobile/icon/icon_03.png",
				"/App_Skins/Common/Mobile/icon/icon_04.png");
		// The second and third tabs show the server's counts as badges, while find returns null
		// for the fourth tab's badge.
		assertEquals("2", shown("tabtip_text2"));
		assertEquals("1", shown("tabtip_text3"));
		assertNull(driver.find("tabtip_linear4"));
		assertNotNull(driver.find("btn_qrcode"));

		driver.tap("radio_button3");
		assertEquals("待办事项", shown("title_text"));
		assertEquals("/mobile/module/todo?view=list", driver.visible().getIntent().getStringExtra("siteUrl"));
		// Opening the third tab clears its badge, and the scan button shows only while the first
		// tab is current.
		assertNull(driver.find("tabtip_linear3"));
		assertNull(driver.find("btn_qrcode"));
		driver.tap("radio_button1");
		assertEquals("首页", shown("title_text"));
		assertNotNull(driver.find("btn_qrcode"));
	}

	@Test
	public void missingTabsAreFilledAsMenuLoaderDoes() {
		// With only two menus from the server, the remaining tabs are filled. The fourth shows a
		// filler label and loads the empty page asserted below.
		server.getData().setProperty("menus", "mail,schedule");
		login("zhangsan", "123456");
		assertEquals("日程安排", shown("radio_button3"));
		assertEquals("无", shown("radio_button4"));
		assertRequested("/App_Skins/Common/Mobile/icon/icon_01.png", "/App_Skins/Common/Mobile/icon/icon_10.png");
		driver.tap("radio_button4");
		assertEquals("/System/Frame/WebUI/LZSystem/EmptyPage.aspx",
				driver.visible().getIntent().getStringExtra("siteUrl"));
	}

	@Test
	public void scanButtonStaysHiddenWhenTheServerDoesNotAllowIt() {
		server.getData().setProperty("IsUseQrCode", "false");
		login("zhangsan", "123456");
		assertNull(driver.find("btn_qrcode"));
		driver.tap("radio_button2");
		driver.tap("radio_button1");
		assertNull(driver.find("btn_qrcode"));
	}

	@Test
	public void resumeLogsInAgainOrSendsTheUserBackToLogin() throws Exception {
		login("zhangsan", "123456");
		// First case: the session ends but the stored password still works. Coming back logs in
		// again silently, and the server holds a session for the user once more.
		endSession();
		leaveAndReturn();
		assertTrue(driver.current() instanceof MainTabActivity);
		assertTrue(server.getSessions().containsValue("zhangsan"));

		// Second case: the stored password no longer matches, so the silent login fails. The app
		// falls back to the login screen in reload mode with the login flag cleared.
		server.getData().setProperty("user.zhangsan.password", "changed");
		endSession();
		leaveAndReturn();
		assertTrue(driver.current() instanceof LoginActivity);
		assertEquals("reload", driver.current().getIntent().getStringExtra("mode"));
		assertTrue(!LZApplication.getInstance().getSpUtil().isLoggedIn());
	}

	@Test
	public void menusThatDoNotLoadSendTheUserBackToLogin() throws Exception {
		login("zhangsan", "123456");
		// the saved address now answers every request with a plain page and no menus
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", server.getPort());
		// The fake server is stopped first so the plain server can bind the same address the app
		// has saved.
		server.stop();
		HttpServer page = HttpServer.create(address, 0);
		page.createContext("/", exchange -> {
			// A content length of 2 matches the two bytes written.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		page.start();
		try {
			// A fresh start tries the saved login against this page, and with no menus in the
			// reply it must end on the login screen.
			AppDriver next = new AppDriver();
			next.launch();
			next.waitForApp();
			assertTrue(next.current() instanceof LoginActivity);
		} finally {
			// Stopping with no delay frees the port before the test returns.
			page.stop(0);
		}
	}

	/** The server forgets the app's session, as when it expires. */
	private void endSession() throws Exception {
		// Calls the logout handler directly with the app's session cookie, so the server drops the
		// session without the app being told.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl()
				+ driver.app().getString(R.string.url_service) + "?handlertype=date_loginout").openConnection();
		connection.setRequestProperty("Cookie", LZApplication.loginSessionID);
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
		assertTrue(!server.getSessions().containsValue("zhangsan"));
	}

	/** The user opens another screen (the about screen, as the more list does) and comes back. */
	private void leaveAndReturn() {
		// Starting another activity pauses the main screen, and going back resumes it. The resume
		// is where the session check under test takes place.
		driver.start(new Intent(driver.app(), SoftAboutActivity.class), -1);
		driver.back();
		driver.waitForApp();
	}

	private void assertRequested(String... paths) {
		for (String path : paths) {
			// The path is passed as the failure message, so a failure names the missing request.
			// Requests are recorded as method plus path.
			assertTrue(path, server.getRequests().contains("GET " + path));
		}
	}

	private String shown(String idName) {
		return ((TextView) driver.find(idName)).getText().toString();
	}
}
