/*
 * Adds the Robolectric shadows AppStart registers. Tab and group classes run their real framework
 * code, implicit service intents are allowed below target 21, and the camera remembers what the
 * app opened. ChildActivityManager takes over LocalActivityManager and keeps its own map of child
 * controllers. The parent's dispatch calls forward pause, resume, stop and destroy to those
 * children, and AppDriver reads the children through getCurrentActivity.
 */
package dradalio.mobile.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a phone that Robolectric leaves out: TabActivity tabs and ActivityGroup children start with
 * their parent. Robolectric's TabHost is a fake that starts no content, and LocalActivityManager.startActivity
 * throws inside the framework, so the real TabHost runs here and the LocalActivityManager below starts each child
 * as the framework would: created with its parent set, resumed with it, its window handed to the parent.
 */
public final class HostShadows {

	private HostShadows() {
	}

	/** The real TabHost (its tabs start their intents through the LocalActivityManager). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Like RealTabHost, this declares no implementation, so the class's own methods run in place
	 * of Robolectric's usual shadow.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Gives TabActivity the behaviour of the ActivityGroup shadow it extends, with no
	 * TabActivity-specific overrides.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** Implicit service intents, which the framework refuses only from target 21 on and Robolectric at any target. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// Below target 21 no check is made, so an implicit startService reaches AppDriver,
			// which resolves it through the package manager.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	/** Robolectric's camera, remembering the one the app opened last, so that the host can show it a code. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * Static, and so shared with AppDriver for the whole sandbox. Each open replaces it, and
		 * AppDriver's constructor clears it.
		 */
		static Camera opened;

		@Implementation
		protected static Camera open() {
			return opened = ShadowCamera.open();
		}

		@Implementation
		protected static Camera open(int cameraId) {
			return opened = ShadowCamera.open(cameraId);
		}
	}

	@Implements(LocalActivityManager.class)
	public static class ChildActivityManager {
		@RealObject
		private LocalActivityManager realManager;
		/**
		 * Children keyed by their tab or group id, in the order they were first started.
		 */
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		/**
		 * The id of the child shown, or null when none has been started or all were removed.
		 */
		private String currentId;
		/**
		 * Whether the parent's resume currently applies to the current child; it keeps
		 * dispatchResume and dispatchPause from repeating a step.
		 */
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			// An existing child is kept only when the intent names the same class and has no
			// CLEAR_TOP; then it just receives the new intent. Otherwise the old child is
			// destroyed and a new one built: starting a detail activity under the id of a list tab
			// replaces the list.
			boolean sameClass = child != null && intent.getComponent() != null
					&& child.get().getClass().getName().equals(intent.getComponent().getClassName());
			if (child != null && sameClass && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
				child.newIntent(intent);
			} else {
				if (child != null) {
					destroy(child);
				}
				child = Robolectric.buildActivity(AppDriver.activityClass(intent), intent);
				Activity parent = ReflectionHelpers.getField(realManager, "mParent");
				// The parent is set before create, so getParent already works in the child's
				// onCreate.
				Shadows.shadowOf(child.get()).setParent(parent);
				// A new child stops after postCreate; show below resumes it.
				child.create().start().postCreate(null);
				children.put(id, child);
			}
			// The previously shown child is paused when another id takes its place, and it stays
			// created.
			if (currentId != null && !currentId.equals(id) && children.containsKey(currentId)) {
				children.get(currentId).pause();
			}
			currentId = id;
			show(child);
			resumed = true;
			// The caller places this window in its content.
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null also when currentId names a child that has been destroyed.
			return currentId == null || !children.containsKey(currentId) ? null : children.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			// The finish flag is not read; the child is always fully destroyed. currentId is left
			// as it was, so getCurrentActivity returns null afterwards if this was the current
			// child.
			ActivityController<? extends Activity> child = children.remove(id);
			if (child == null) {
				return null;
			}
			destroy(child);
			return child.get().getWindow();
		}

		@Implementation
		protected void removeAllActivities() {
			for (ActivityController<? extends Activity> child : children.values()) {
				destroy(child);
			}
			children.clear();
			currentId = null;
		}

		@Implementation
		protected void dispatchResume() {
			// A child shown by startActivity while the parent was running is not resumed a second
			// time.
			Activity current = getCurrentActivity();
			if (current != null && !resumed) {
				show(children.get(currentId));
			}
			resumed = true;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			Activity current = getCurrentActivity();
			// Only the current child is paused; the finishing flag is not read.
			if (current != null && resumed) {
				children.get(currentId).pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			// Stops every child that is not yet stopped, including ones paused earlier when
			// another tab took their place.
			for (ActivityController<? extends Activity> child : children.values()) {
				if (!AppDriver.stopped(child.get())) {
					child.stop();
				}
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Destroying the parent destroys every child and clears the current id.
			removeAllActivities();
		}

		/** Resumes a child, restarting it first where its parent's stop stopped it. */
		private static void show(ActivityController<? extends Activity> child) {
			// A stopped child needs a restart before resume.
			if (AppDriver.stopped(child.get())) {
				child.restart();
			}
			child.resume();
		}

		private static void destroy(ActivityController<? extends Activity> child) {
			try {
				// A RuntimeException from any step ends the chain there and is swallowed.
				child.pause().stop().destroy();
			} catch (RuntimeException e) {
				// a child that is already stopped or destroyed
			}
		}
	}
}
