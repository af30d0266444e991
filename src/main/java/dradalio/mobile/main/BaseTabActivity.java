/*
 * Re-checks on a worker thread whether the saved account is still logged in on the server, and
 * sends the user back to the login screen if not. CheckUserCouldLogin clears notifications, stores
 * the saved server address in the static DateService.baseUrl, verifies the network and that
 * address, then asks the server for the login status. If the user is not logged in, it logs in
 * again with the saved name and password and checks this device's login ID. Any exception ends the
 * check as not logged in. Only if preferences still say logged in does it clear that flag,
 * broadcast the notification-start action, open LoginActivity in reload mode and finish.
 */
package dradalio.mobile.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.AuthIdStore;
import dradalio.mobile.service.NetworkService;

public class BaseTabActivity extends TabActivity {

	public void CheckUserCouldLogin() {

		/** 用其它信息登录，检测用户是否已在其它手机上登录 */
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Stays false unless a later step proves the login, so an exception caught below
				// always counts as a failed check.
				boolean isLogin = false;
				try {

					// 取消通知
					NotificationManager mNM = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
					mNM.cancelAll();
					MiPushClient.clearNotification(LZApplication.mContext);

					String mobileUrl = LZApplication.getInstance().getSpUtil().getServerUrl();

					if ((!mobileUrl.equals(""))
							&& (mobileUrl.toLowerCase().indexOf("http") < 0))
						mobileUrl = "http://" + mobileUrl;
					// The static field is shared with DateService, and every action URL below is
					// built from it.
					DateService.baseUrl = mobileUrl;

					NetworkService netService = new NetworkService();

					// Check the network connect
					if (!(netService.isNetworkAvailable(BaseTabActivity.this)))
						throw new RuntimeException(
								"NETWORKISUNABLE;Your device can not use the network now!");

					// Test the url is correct,is not Suspending
					if (!(new NetworkService().testConnection(BaseTabActivity.this,
							false, DateService.baseUrl)))
						throw new RuntimeException(
								"URLISINCORRECT;Sorry,your input information is incorrect,may be the url is incorrect at please retry!~");

					String strUserName = LZApplication.getInstance().getSpUtil().getUserName();
					String strPassword = LZApplication.getInstance().getSpUtil().getPassword();
					String strAppId = getString(R.string.app_id);
					HashMap returnHashMap = null;

					String appType = "Phone";
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Diagonal in inches from pixels divided by dpi on each axis; e.g. 1200x1920
					// px at 240 dpi gives sqrt(5² + 8²) ≈ 9.4, so appType becomes "Pad".
					double screenInches = Math.sqrt(Math.pow(dm.widthPixels
							/ dm.xdpi, 2)
							+ Math.pow(dm.heightPixels / dm.ydpi, 2));
					if (screenInches >= 7.0)
						appType = "Pad";
					String serviceUrl = DateService.baseUrl
							+ getString(R.string.url_service);
					String action = serviceUrl
							+ "?handlertype=date_login_info";
					// 第一，先检测是否已经登录
					isLogin = new DateService().checkLoginStatus(action);
					if (!isLogin) {
						action = serviceUrl
								+ "?handlertype=date_login";
						// 第二，用登录页的信息再登录一次
						returnHashMap = new DateService().login(action, strUserName,
								strPassword, strAppId, appType, null,
								BaseTabActivity.this);
						// A null map or missing IsLogin entry throws here and lands in the catch
						// as not logged in.
						if (returnHashMap.get("IsLogin").toString()
								.toLowerCase().equals("ok"))
							isLogin = true;
						// 第三步，如果登陆后的用户名和已登录的一样再进行唯一性检测，因为有可能其它用户已经使用该账户登录
						if (isLogin) {
							// 唯一性检测通过前视为未登录
							isLogin = false;
							AuthIdStore authIdStore = new AuthIdStore(
									BaseTabActivity.this);
							String userId = returnHashMap.get("USER_ID")
									.toString();
							String authId = authIdStore.loadOrCreateAuthId();
							// The login ID is the second field of the stored auth id split on the
							// separator; with fewer than two fields the index throws and the check
							// fails.
							String[] authIdValue = authId.split("〨");
							String loginId = authIdValue[1].trim();
							action = serviceUrl
									+ "?handlertype=date_checkloginid&appID="
									+ strAppId + "&userid=" + userId
									+ "&loginid=" + loginId;
							int status = new DateService()
									.fetchStatusCode(action);
							// Only status 1 or 4 counts as logged in; 2, 3 and any other code
							// leave isLogin false.
							if (status == 1 || status == 4)
								isLogin = true;
							else if (status == 2 || status == 3)
								isLogin = false;
							else
								isLogin = false;
						}
					}
				} catch (Throwable t) {

				}
				// 如果用户没有登录成功，或者要求重新登录，需要跳转到登录页面
				if (isLogin == false
						&& LZApplication.getInstance().getSpUtil().isLoggedIn()) {
					LZApplication.getInstance().getSpUtil().setLoggedIn(false);
					Intent intent = new Intent();
					intent.setAction("custom.dradalio.oa.notifcation.start");
					sendBroadcast(intent);           //开始获取推送消息
					Intent loginIntent = new Intent(BaseTabActivity.this,
							LoginActivity.class);
					loginIntent.putExtra("mode", "reload");
					// startActivity and finish are called from this worker thread, not the UI
					// thread.
					startActivity(loginIntent);
					finish();
				}
			}
		}).start();
	}
}
