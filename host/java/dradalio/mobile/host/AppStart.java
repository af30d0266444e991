/*
 * Runs the app as a JUnit test under Robolectric with the custom shadows in HostShadows, in paused
 * looper mode with native graphics. It launches the app through AppDriver, waits for its start-up
 * work, then reads a steps file line by line, turning each verb into a driver call. After the
 * start and after each step, it prints the screen text and saves a numbered PNG. main lets the
 * same test run from a command line and turns its result into the exit code.
 */
package dradalio.mobile.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Starts the app under Robolectric as a phone's launcher would and plays a steps file (system property "steps"):
 * <pre>
 * type ID TEXT     type into the text field with that id name
 * tap ID|TEXT      tap the view with that id name or visible text (dialog buttons and list rows too)
 * back             press back
 * scan TEXT        the camera sees a QR code of TEXT
 * wait             let the app's background work finish
 * show             show the screen
 * </pre>
 * After each step it prints what the window shows and writes a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.RealTabActivity.class, HostShadows.ChildActivityManager.class,
		HostShadows.ImplicitServiceIntents.class, HostShadows.PhoneCamera.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

	@Test
	public void play() throws Exception {
		// Without the steps property only the start screen is reported.
		String steps = System.getProperty("steps");
		File screens = new File(System.getProperty("screens", "target/screens"));
		AppDriver driver = new AppDriver();
		driver.launch();
		// Start-up work gets at most 3 seconds, while the wait step allows 15.
		driver.waitForApp(3000);
		int number = 0;
		// The start screen is step 00; each step that is carried out takes the next number.
		report(driver, "start", screens, number);
		if (steps == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(steps), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with # are skipped and take no number.
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// At most three parts, so the TEXT of a type step keeps its inner spaces; a type
				// step with no text clears the field.
				String[] parts = line.split("\\s+", 3);
				String verb = parts[0];
				if (verb.equals("type")) {
					driver.type(parts[1], parts.length > 2 ? parts[2] : "");
				} else if (verb.equals("tap")) {
					// tap and scan take everything after their verb, so an id or text with spaces
					// works; the trim removes the spaces that came before it.
					driver.tap(line.substring(3).trim());
				} else if (verb.equals("back")) {
					driver.back();
				} else if (verb.equals("scan")) {
					driver.scan(line.substring(4).trim());
				} else if (verb.equals("wait")) {
					driver.waitForApp();
				} else if (!verb.equals("show")) {
					// An unknown verb ends the run with this exception, which main then prints;
					// show only reports.
					throw new IllegalArgumentException("unknown step: " + line);
				}
				report(driver, line, screens, ++number);
			}
		} finally {
			reader.close();
		}
	}

	private static void report(AppDriver driver, String step, File screens, int number) throws Exception {
		System.out.println("> " + step);
		System.out.print(driver.screen());
		// Files are named step-00.png, step-01.png and so on under the screens directory.
		File png = driver.snapshot(new File(screens, String.format("step-%02d.png", number)));
		System.out.println("(screen: " + png.getPath() + ")");
	}

	/** Runs the steps file given as the first argument. */
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("steps", args[0]);
		}
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Runs the test in this JVM, prints the trace of every failure, and exits with 1 if any
		// step failed or 0 otherwise.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
