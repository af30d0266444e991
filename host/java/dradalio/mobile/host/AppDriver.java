/*
 * Runs the app through Robolectric controllers the way a phone would. It keeps a stack of activity
 * controllers with a parallel list of request codes, a map of started services, and the set of
 * SurfaceViews that currently hold a surface. Every user action ends in settle, which idles the
 * main looper and then lets followOnce start the queued services and activities, finish the
 * activities marked finishing, and hand surfaces to the screen in front, repeating until a round
 * changes nothing. waitForApp does the same on a wall clock while app threads work. find, screen
 * and snapshot read the dialog, popup and window in front. Construct the driver before calling
 * launch.
 */
package dradalio.mobile.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the app as a phone would under Robolectric: launches the launcher activity, follows the activities and
 * services it starts, finishes and returns results, and lets a user type, tap, press back, show the camera a code
 * and wait. A screen another covers is stopped; the screen in front gets its preview surfaces, as a display does.
 */
public class AppDriver {

	/**
	 * Controllers from bottom to top, so the last one is the screen in front. Its indices line up
	 * with requestCodes, so every push or removal must touch both lists at the same index.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * The request code each stacked activity was started with, or -1 for a plain start or the
	 * launcher; finish delivers a result only for codes of 0 or more.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * Keyed by service class name, so a second start of the same service reuses its controller and
	 * only delivers another start command.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Activities that finished inside onCreate; finish skips pause and stop for these and only
	 * destroys them.
	 */
	private final java.util.Set<Activity> neverStarted = new java.util.HashSet<Activity>();
	private final List<Intent> leftApp = new ArrayList<Intent>();
	/**
	 * SurfaceViews whose callbacks got surfaceCreated and not yet surfaceDestroyed; updateSurfaces
	 * compares this set with what is shown now.
	 */
	private final java.util.Set<SurfaceView> surfaces = new java.util.HashSet<SurfaceView>();
	/**
	 * How many of the application's shown toasts screen has already printed, so each toast is
	 * reported once.
	 */
	private int toastsSeen;
	/**
	 * Incremented before every startCommand, so start ids begin at 1 and keep growing across all
	 * services.
	 */
	private int startId;

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone's device id, which the app sends when it registers the device. */
	public static final String DEVICE_ID = "860000000000001";

	public AppDriver() {
		// Any getDeviceId call the app makes on the telephony service returns DEVICE_ID.
		Shadows.shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// a finger drives the phone: its windows are in touch mode, where only views focusable in touch mode hold focus
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		HostShadows.PhoneCamera.opened = null; // a camera of an earlier run in this sandbox
	}

	/** Starts the MAIN/LAUNCHER activity of the manifest, as the launcher does. */
	public Activity launch() {
		// Restricting the query to this package keeps other packages' launcher activities out;
		// when several match, the first one returned is used.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("no launcher activity in the manifest");
		}
		main.setComponent(new ComponentName(app(), found.get(0).activityInfo.name));
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code -1: the launcher activity hands its result to no one.
		return start(main, -1);
	}

	/** Starts an activity with the intent its caller sends. */
	public Activity start(Intent intent, int requestCode) {
		// Building creates the activity object without running any lifecycle step. The covered
		// screen is paused before the new one is created, and it is stopped only after the new one
		// is visible, in the order the platform uses.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
		ActivityController<? extends Activity> covered = stack.isEmpty() ? null : top();
		if (covered != null) {
			covered.pause();
		}
		// Both lists grow together so that stack index i and requestCodes index i always describe
		// the same activity.
		stack.add(controller);
		requestCodes.add(requestCode);
		controller.create();
		// an activity that finishes in onCreate is never started or resumed, and covers nothing
		if (controller.get().isFinishing()) {
			neverStarted.add(controller.get());
		} else {
			// Only once the new screen is resumed and focused is the one below stopped. If the new
			// activity finished in onCreate, the covered screen stays merely paused, and when
			// settle later removes the finished one, finish resumes it without a restart.
			controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
			if (covered != null) {
				covered.stop();
			}
		}
		// Runs whatever the new screen asked for in its own lifecycle, such as another
		// startActivity or finish.
		settle();
		// After settle this may be a different activity from the one built here, if that one
		// started another screen or finished.
		return current();
	}

	/** The intents the app started that none of its own activities answers (another app's, the system's). */
	public List<Intent> leftApp() {
		return leftApp;
	}

	public Activity current() {
		// Null while the stack is empty.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The activity the user sees: a tab's or group's child where the current one holds one. */
	public Activity visible() {
		Activity activity = current();
		// Descends through nested groups: a TabActivity whose current tab is itself an
		// ActivityGroup yields the innermost child that is shown.
		while (activity instanceof ActivityGroup
				&& ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() != null) {
			activity = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
		}
		return activity;
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Requires an explicit component; an intent without one fails with a
			// NullPointerException here. HostShadows uses this method to build tab children too.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Runs the main looper's due work, then starts what the app asked for and closes what it finished. */
	public void settle() {
		// At most 50 rounds. Each round idles the due main looper work and then calls followOnce,
		// and the loop returns at the first round in which nothing changed. A screen that keeps
		// starting or finishing things stops after round 50 with its work left queued.
		for (int round = 0; round < 50; round++) {
			ShadowLooper.idleMainLooper();
			if (!followOnce()) {
				return;
			}
		}
	}

	private boolean followOnce() {
		// Handles, in order: every queued service, at most one started activity, then every
		// finishing activity, then surfaces. It reports whether anything changed.
		boolean changed = false;
		ShadowApplication shadowApp = Shadows.shadowOf(app());
		Intent service;
		while ((service = shadowApp.getNextStartedService()) != null) {
			startService(service);
			changed = true;
		}
		Intent next = shadowApp.getNextStartedActivity();
		if (next != null) {
			ShadowActivity.IntentForResult forResult = shadowApp.peekNextStartedActivityForResult();
			int requestCode = -1;
			// The for-result queue is separate. Its head is consumed only when it is the very same
			// intent object that startActivity queued, and then its request code goes with the new
			// screen.
			if (forResult != null && forResult.intent == next) {
				requestCode = shadowApp.getNextStartedActivityForResult().requestCode;
			}
			// An intent that resolves to nothing, or to another package, leaves the app. It is
			// recorded in leftApp and not started.
			ComponentName component = next.resolveActivity(app().getPackageManager());
			if (component != null && component.getPackageName().equals(app().getPackageName())) {
				next.setComponent(component);
				start(next, requestCode);
			} else {
				System.out.println("(leaves the app: " + next + ")");
				leftApp.add(next);
			}
			changed = true;
		}
		// Walks from top to bottom, so removing index i keeps the lower indices valid. With [A, B]
		// and only A finishing, finish(0) is not the top, so B keeps running and A is only
		// destroyed.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				finish(i);
				changed = true;
			}
		}
		// updateSurfaces is on the left so it always runs, even when changed is already true.
		return updateSurfaces() || changed;
	}

	/** As a display does: each shown SurfaceView of the resumed screen in front has its surface, all others lose it. */
	private boolean updateSurfaces() {
		// Only a resumed current activity shows surfaces. An empty stack, or a front screen that
		// is paused or stopped (for example after home), yields no shown views, so every held
		// surface is destroyed. Destroys run before creates.
		List<SurfaceView> shown = new ArrayList<SurfaceView>();
		if (current() != null && current().isResumed()) {
			surfaceViews(current().getWindow().getDecorView(), shown);
		}
		boolean changed = false;
		// Iterates over a copy because surfaces is modified inside the loop.
		for (SurfaceView view : new ArrayList<SurfaceView>(surfaces)) {
			if (!shown.contains(view)) {
				surfaces.remove(view);
				for (SurfaceHolder.Callback callback : callbacks(view)) {
					callback.surfaceDestroyed(view.getHolder());
				}
				changed = true;
			}
		}
		for (SurfaceView view : shown) {
			if (surfaces.add(view)) {
				SurfaceHolder holder = view.getHolder();
				for (SurfaceHolder.Callback callback : callbacks(view)) {
					callback.surfaceCreated(holder);
					// Reports the format the app requested and the view's laid-out size, which is
					// 0 by 0 if the view has not been laid out.
					callback.surfaceChanged(holder, Shadows.shadowOf(view).getFakeSurfaceHolder().getRequestedFormat(),
							view.getWidth(), view.getHeight());
				}
				changed = true;
			}
		}
		return changed;
	}

	private static List<SurfaceHolder.Callback> callbacks(SurfaceView view) {
		ShadowSurfaceView shadow = Shadows.shadowOf(view);
		// A copy, so a callback that adds or removes callbacks during the call does not disturb
		// the loop over them.
		return new ArrayList<SurfaceHolder.Callback>(shadow.getFakeSurfaceHolder().getCallbacks());
	}

	private static void surfaceViews(View view, List<SurfaceView> found) {
		// A view that is not shown ends the descent, so the SurfaceViews under a hidden parent are
		// never collected.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaceViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Whether the activity is stopped (covered, or the app in the background). */
	static boolean stopped(Activity activity) {
		// Reads the framework's private mStopped field of Activity. finish, settle through finish,
		// and ChildActivityManager use it to choose between restart and resume.
		return ReflectionHelpers.<Boolean>getField(activity, "mStopped");
	}

	private void finish(int index) {
		// Removes the controller and its request code at the same index.
		ActivityController<? extends Activity> controller = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		// Computed after the removal, so it holds only for the last element: with size 3 and index
		// 2, the size becomes 2 and wasTop is true.
		boolean wasTop = index == stack.size();
		ShadowActivity finished = Shadows.shadowOf(controller.get());
		// Removing from neverStarted here both tests and clears the entry.
		if (!neverStarted.remove(controller.get())) {
			if (controller.get().isResumed()) {
				controller.pause();
			}
			if (!stopped(controller.get())) {
				controller.stop();
			}
		}
		controller.destroy();
		if (wasTop && !stack.isEmpty()) {
			// the screen below comes back: restarted if it was stopped, given the result, resumed
			if (stopped(top().get())) {
				top().restart();
			}
			// The result goes to visible(), the innermost child of the screen now on top, and it
			// arrives before that screen resumes.
			if (requestCode >= 0) {
				Activity receiver = visible();
				Shadows.shadowOf(receiver).callOnActivityResult(requestCode, finished.getResultCode(),
						finished.getResultIntent());
			}
			// Resumes the screen now on top (after a restart if it was stopped).
			top().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		// The class name comes from the explicit component, otherwise from resolving the intent;
		// an intent that resolves to nothing is dropped without a start.
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: info == null ? null : info.serviceInfo.name;
		if (name == null) {
			return;
		}
		ServiceController<? extends Service> controller = services.get(name);
		try {
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
				controller.create();
				services.put(name, controller);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		// Each start, the first included, hands over this intent with flags 0 and the next start
		// id.
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	public Service service(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = services.get(type.getName());
		// Null for a service that was never started through this driver.
		return controller == null ? null : controller.get();
	}

	/** Lets the app's background threads finish and their answers reach the main thread, as time passes. */
	public void waitForApp(long maxMillis) {
		// Polls about every 100 ms of wall time. A poll counts as busy when the main looper has
		// messages, an app thread runs app code, or followOnce changed something. The loop ends
		// after 8 quiet polls in a row (roughly 0.8 s) or once maxMillis has passed, and then
		// settles.
		long end = System.currentTimeMillis() + maxMillis;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 8) {
			// Checked before idling, so work seen now still counts as busy even though the idle
			// below clears it.
			boolean busy = !Shadows.shadowOf(Looper.getMainLooper()).isIdle() || appThreadRunning();
			// Advances the main looper's clock by 100 ms, running the delayed messages that fall
			// due, so postDelayed work keeps pace with the wall clock.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			busy |= followOnce();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// Returns at once with the interrupt flag restored and without the final settle.
				return;
			}
		}
		settle();
	}

	/** Whether a thread other than this one is running the app's code. */
	private static boolean appThreadRunning() {
		// Stack frames run from the innermost call outward. A thread whose scan reaches
		// nativePollOnce first is an idle looper and does not count. A thread blocked in any other
		// call (a socket read, for example) with app frames below it does count as running.
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			if (entry.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : entry.getValue()) {
				String name = frame.getClassName();
				if (name.equals("android.os.MessageQueue") && frame.getMethodName().equals("nativePollOnce")) {
					break; // a looper the app runs, waiting for its next message
				}
				// App code is any class under dradalio.mobile except the stubserver and host
				// packages.
				if (name.startsWith("dradalio.mobile.") && !name.startsWith("dradalio.mobile.stubserver.")
						&& !name.startsWith("dradalio.mobile.host.")) {
					return true;
				}
			}
		}
		return false;
	}

	public void waitForApp() {
		// Waits up to 15 seconds.
		waitForApp(15000);
	}

	// ---- what a user does ----

	public void type(String idName, String text) {
		View view = find(idName);
		// The name may also match a view's visible text, but the view found must be an EditText.
		if (!(view instanceof EditText)) {
			throw new IllegalArgumentException("no text field " + idName);
		}
		((EditText) view).setText(text);
		settle();
	}

	public void tap(String idOrText) {
		View view = find(idOrText);
		if (view == null) {
			throw new IllegalArgumentException("nothing to tap: " + idOrText);
		}
		// Climbs from the found view to the child directly under an AdapterView, which is a list
		// row. If there is no AdapterView above it, the climb stops at the root, whose parent is
		// not a View.
		View row = view;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		// A view with its own click listener gets the click itself. Otherwise the row gets an item
		// click: tapping the label "Settings" inside a ListView row clicks that row with its
		// position and item id.
		if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		settle();
	}

	/** Presses home: the app goes to the background, its screen paused and stopped. */
	public void home() {
		// Acts only on the top screen. The settle that follows destroys its surfaces, since the
		// front screen is no longer resumed.
		top().pause().stop();
		settle();
	}

	/** Brings the app back to the front from the recent apps: its screen restarts and resumes. */
	public void reopen() {
		// Pairs with home: restart expects the top screen to be stopped.
		top().restart().resume();
		settle();
	}

	/** Presses back: a shown dialog gets it, else the window in front gets key down and up, as the platform sends. */
	public void back() {
		Dialog dialog = topDialog();
		if (dialog != null) {
			// The dialog gets onBackPressed directly, not a key event.
			dialog.onBackPressed();
		} else {
			View window = current().getWindow().getDecorView();
			// The window's decor view receives the key down and key up pair; any finish the app
			// does in response is picked up by the settle below.
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** The camera the app has open, or null. */
	public Camera camera() {
		Camera camera = HostShadows.PhoneCamera.opened;
		// Null when no camera was opened, or when the last one opened has been released.
		return camera == null || Shadows.shadowOf(camera).isReleased() ? null : camera;
	}

	/**
	 * The camera sees a QR code of the text: a preview frame showing it, in the camera's NV21 format, goes to the
	 * preview callback the app set; then the app works on it.
	 */
	public void scan(String text) throws WriterException {
		Camera camera = camera();
		if (camera == null) {
			throw new IllegalStateException("no camera is open");
		}
		// The frame is sized to the preview size set in the camera parameters.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Shadows.shadowOf(camera).invokePreviewCallback(nv21Frame(text, size.width, size.height));
		// Gives the app up to 15 seconds to decode and react.
		waitForApp();
	}

	/** A camera preview frame (NV21: the luminance plane, then neutral colour) showing the code. */
	private static byte[] nv21Frame(String text, int width, int height) throws WriterException {
		// The code matrix is encoded at exactly the frame's width and height, so each matrix cell
		// maps to one luminance byte.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 is a full luminance plane followed by interleaved chroma at a quarter of the
		// resolution: 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// The value 128 leaves every chroma byte neutral; the loop then overwrites only the
		// luminance plane.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A set module becomes black (0) and every other cell white (255).
				frame[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}

	/** A view by its id name or its visible text: in the open dialog, the open popup, then the window. */
	public View find(String idOrText) {
		// Roots are searched in order: dialog, popup, the tab child's window, then the main
		// window. The first root with a match wins, so a dialog's view hides a view with the same
		// id behind it.
		for (View root : roots()) {
			View found = find(root, idOrText);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private View find(View root, String idOrText) {
		// getIdentifier gives 0 when the app has no id resource of that name; then only a text
		// match can succeed.
		int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
		if (id != 0) {
			View byId = root.findViewById(id);
			// A view found by id that is hidden falls through to a text search of the same root.
			if (byId != null && byId.isShown()) {
				return byId;
			}
		}
		return findText(root, idOrText);
	}

	private View findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// The whole text must match exactly, including case.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth first in child order, so the first matching view wins.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first. A dialog counts only if it is showing and belongs to the front screen, or
		// has no activity at all; dialogs over covered screens are skipped.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && inFront(ownerOf(shown.get(i)))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The activity whose window a dialog is shown over: its owner, or the activity its context wraps. */
	private static Activity ownerOf(Dialog dialog) {
		// Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is reached. It
		// returns null when the chain ends in a context that is not an Activity.
		Context context = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	/** Whether a dialog's activity is the one in front, or inside it (no owner: the app's own window). */
	private boolean inFront(Activity owner) {
		// Follows getParent, so a dialog shown by a tab's child counts when its group is the
		// current screen.
		for (Activity activity = owner; activity != null; activity = activity.getParent()) {
			if (activity == current()) {
				return true;
			}
		}
		return owner == null;
	}

	public PopupWindow popup() {
		// Only the latest popup is considered; an older popup that is still showing is not found.
		PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = topDialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		PopupWindow popup = popup();
		if (popup != null && popup.getContentView() != null) {
			roots.add(popup.getContentView());
		}
		if (current() != null) {
			// a tab's or group's child window is its own id namespace: findViewById stops at it
			if (visible() != current()) {
				roots.add(visible().getWindow().getDecorView());
			}
			roots.add(current().getWindow().getDecorView());
		}
		return roots;
	}

	// ---- what the screen shows ----

	public String screen() {
		// Prints the visible activity (and the screen it is in), then the texts of the whole
		// window, the popup and the dialog, then each toast not printed before. Toasts move
		// toastsSeen forward, so a second call does not repeat them.
		StringBuilder out = new StringBuilder();
		Activity activity = current();
		if (activity != null) {
			out.append("== ").append(visible().getClass().getSimpleName());
			if (visible() != activity) {
				out.append(" in ").append(activity.getClass().getSimpleName());
			}
			out.append(" ==\n");
			texts(activity.getWindow().getDecorView(), out);
		}
		PopupWindow popup = popup();
		if (popup != null && popup.getContentView() != null) {
			out.append("-- popup --\n");
			texts(popup.getContentView(), out);
		}
		Dialog dialog = topDialog();
		if (dialog != null) {
			out.append("-- dialog --\n");
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog shadow = Shadows.shadowOf((AlertDialog) dialog);
				if (shadow.getTitle() != null && shadow.getTitle().length() > 0) {
					out.append("title: ").append(shadow.getTitle()).append('\n');
				}
				if (shadow.getMessage() != null && shadow.getMessage().length() > 0) {
					out.append("message: ").append(shadow.getMessage()).append('\n');
				}
			}
			texts(dialog.getWindow().getDecorView(), out);
		}
		List<Toast> toasts = Shadows.shadowOf(app()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			out.append("toast: ").append(textOf(toasts.get(toastsSeen))).append('\n');
		}
		return out.toString();
	}

	private static String textOf(Toast toast) {
		// Reads the shadow's private text field; a toast with a custom view falls back to the
		// texts inside that view.
		String text = org.robolectric.util.ReflectionHelpers.getField(Shadows.shadowOf(toast), "text");
		if (text != null) {
			return text;
		}
		StringBuilder out = new StringBuilder();
		if (toast.getView() != null) {
			texts(toast.getView(), out);
		}
		return out.toString().trim();
	}

	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// The CompoundButton test comes before the Button test because a CompoundButton is
			// also a Button. A line reads, for example, "[x] #remember Remember me" or "button #ok
			// OK".
			String kind = view instanceof EditText ? "field" : view instanceof CompoundButton
					? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : view instanceof Button ? "button" : "";
			// Views without an id (View.NO_ID is -1) print no #id.
			String id = view.getId() > 0 ? idName(view) : "";
			// Empty labels are skipped, but an empty EditText still prints, so blank fields appear
			// on screen.
			if (text.length() > 0 || view instanceof EditText) {
				out.append(kind.isEmpty() ? "" : kind + " ").append(id.isEmpty() ? "" : "#" + id + " ")
						.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	private static String idName(View view) {
		try {
			// Ids with no resource entry, such as generated ones, make the lookup throw, and the
			// view then prints with no name.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Writes a PNG of the window (and its open dialog) as Robolectric's native graphics draw it. */
	public File snapshot(File file) throws IOException {
		// Requires a current activity. A window that has not been laid out is measured and laid
		// out at 480×800.
		View root = current().getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		Dialog dialog = topDialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			if (decor.getWidth() == 0) {
				// The dialog is measured to at most 90% of the width: 432 of 480.
				decor.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
				decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
			}
			// Dims the window with translucent black before drawing the dialog.
			canvas.drawColor(0x66000000);
			canvas.save();
			// Centres the dialog: a 432-wide dialog on a 480-wide window is shifted by 24.
			canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
			decor.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		// The stream is closed in the finally block even when compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
