/*
 * Base activity that calls WebViewActivity.closePopupWindow on resume, pause and destroy, so a
 * menu popup does not outlive the screen that opened it.
 */
package dradalio.mobile.main;

import android.app.Activity;

import dradalio.mobile.report.AppStateReporter;

public class BaseActivity extends Activity {

	@Override
    protected void onResume() {
		super.onResume();
		// 关闭菜单
		WebViewActivity.closePopupWindow();
		try {
			// Resets the launcher badge to zero whenever any subclass comes to the front; any
			// Throwable is swallowed so a badge failure never stops onResume.
			AppStateReporter.setBadgeCount(this, 0);
		} catch (Throwable e) {
		}
	}

	@Override
    protected void onPause() {
		super.onPause();
		// 关闭菜单
		WebViewActivity.closePopupWindow();
	}

	@Override
    protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// 关闭菜单
		WebViewActivity.closePopupWindow();
	}

}
