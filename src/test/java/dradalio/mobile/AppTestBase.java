/*
 * A base class for Robolectric tests that drive the whole app through AppDriver against a local
 * OfficeServer. Before each test it starts the server from its properties file. It also resets the
 * app's static login, server address and preferences helper. After each test it stops the server.
 * login and fillLogin walk the login screen the way a user would, so tests start from the screen
 * the app reaches after a login.
 */
package dradalio.mobile;

import android.app.Activity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import dradalio.mobile.host.AppDriver;
import dradalio.mobile.host.HostShadows;
import dradalio.mobile.main.LoginActivity;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.model.TextHolder;
import dradalio.mobile.service.DateService;
import dradalio.mobile.stubserver.OfficeServer;

/** Each test: the office-server stand-in on a free port, and the app as the host plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.RealTabActivity.class, HostShadows.ChildActivityManager.class,
		HostShadows.ImplicitServiceIntents.class, HostShadows.PhoneCamera.class })
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

	// Started before each test. Tests change its data and read its recorded requests, saved files
	// and upload root.
	protected OfficeServer server;
	// Created new for each test, so what one test records of the app does not carry into the next.
	protected AppDriver driver;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port. Tests reach it through getBaseUrl.
		server = OfficeServer.start(0, new File("stubs/server/data/office-data.properties"));
		driver = new AppDriver();
		// the app's statics outlive a test in Robolectric's sandbox, as they would not outlive a process
		LoginActivity.LoginUser = new TextHolder();
		DateService.baseUrl = "";
		LZApplication.mSpUtil = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches the app and logs in as the user would on the login screen. */
	protected Activity login(String user, String password) {
		fillLogin(server.getBaseUrl(), user, password);
		driver.tap("btn_login");
		driver.waitForApp();
		// Returns whatever activity the app shows after logging in. It may be the login screen
		// again if the login failed.
		return driver.current();
	}

	/** Launches the app and types the server, user and password on the login screen. */
	protected void fillLogin(String serverUrl, String user, String password) {
		// Launches the app fresh and fills the three fields by their view ids. Unlike login, it
		// does not press the button.
		driver.launch();
		driver.type("login_service", serverUrl);
		driver.type("login_username_edit", user);
		driver.type("login_password_edit", password);
	}
}
