/*
 * Polls a server for pending notification items and turns them into system notifications, or sets
 * the repeating alarm that triggers that polling. A start intent whose "type" extra is "getmsg"
 * builds a query URL from the stored server address and user id, fetches items through
 * DateService.syncMenus when the network is up, and posts one notification per qualifying item.
 * Any other intent reads the push settings and either schedules or cancels an elapsed-realtime
 * alarm that broadcasts the receive action. The static shownIds list is shared across starts and
 * suppresses repeat posts. onDestroy broadcasts the start action.
 */
package dradalio.mobile.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.report.AppStateReporter;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.NetworkService;
import dradalio.mobile.util.SpUtil;
import dradalio.mobile.util.TextUtil;

public class NotificationService extends Service {
	
	/**
	 * Recomputed on every non-getmsg start and read only in that same branch. It is true only when
	 * auto-login is on, the user is logged in and the push mode is not "0".
	 */
	private boolean pushEnabled = true;
	/**
	 * Static, but replaced with an empty list in onCreate. Duplicate suppression therefore lasts
	 * only as long as one service instance.
	 */
	public static ArrayList<String> shownIds = null;
	/**
	 * Interval in minutes, kept as text and parsed as a double, so fractional minutes are allowed.
	 */
	private String checkInterval;
	private NotificationManager notificationManager;
	private Notification notification;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service: binding is refused by returning null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		shownIds = new ArrayList<String>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent does no work and returns the default start result.
		if (intent == null) return super.onStartCommand(intent, flags, startId); 
		if ("getmsg".equals(intent.getStringExtra("type"))) {
			String serverUrl = LZApplication.getInstance().getSpUtil().getServerUrl();
			if (!serverUrl.equals("") && serverUrl.indexOf("http") < 0){
				serverUrl = "http://" + serverUrl;
			}
			String userid = LZApplication.getInstance().getSpUtil().getUserId();
			String url = serverUrl + getString(R.string.url_service);
			url += "?handlertype=date_notify&mode=2&requesttype=notifysql"+
			   "&userid=" + userid;  
			SharedPreferences sharedPreference = getSharedPreferences("custom_soft_parameter",
					MODE_PRIVATE);
			String pushmode = sharedPreference.getString("notifyPushMode", 
					getString(R.string.soft_para_setnotification_defaultMode));
			// In mode "1" the request carries the last push time stored under the per-user key,
			// defaulting to "0". When no per-menu notify times exist yet, that time is also saved
			// under a fixed key.
			if (pushmode.equals("1")){					
				String lastcheckTime = sharedPreference.getString(userid + "_notifyPush_time", "0");
				url += "&lastchecktime=" + URLEncoder.encode(lastcheckTime);
				if (TextUtils.isEmpty(LZApplication.getInstance().getSpUtil().getNotifyTimes())){
					TextUtil.saveKeyValue("20b12897-701d-4c4f-b2a7-3da202ce39eb", lastcheckTime);
				}
			}
			NetworkService networkService = new NetworkService();
			if (networkService.isNetworkAvailable(this)){
				DateService webService = new DateService();
				
				HashMap<String, Object> notifys = null;
				try {
				  	// Any connection DateService still holds open is closed before a new sync
				  	// starts.
				  	if(DateService.activeConnection != null){
				  		DateService.activeConnection.disconnect();
				  	}
					notifys = webService.syncMenus(url, pushmode);
				}catch (Throwable ex){
					Log.e("NotificationService", ex.getMessage());
				}
				if (notifys != null){
					HashMap<String, Object> notifyItem = null;
					Map<String, String> notifyTimes = new HashMap<String, String>();
					SpUtil sputil = LZApplication.getInstance().getSpUtil();
					// Maps MenuId to its latest notification date. It starts from the stored
					// notify times and is written back after the loop.
					if (!TextUtils.isEmpty(sputil.getNotifyTimes()))
						notifyTimes = TextUtil.parseKeyValues(sputil.getNotifyTimes());

					boolean showed = false;
					// Each key names an item type, and its value is a field map. Entries keyed
					// "Other" are skipped entirely.
					for(Map.Entry<String, Object> nItem : notifys.entrySet()){
						String ntype = nItem.getKey();
						notifyItem = (HashMap<String, Object>) nItem.getValue();
						String Title = "",ID = "",MenuName = "",MenuIndex = "",MenuId = "", Content = "";
						String notifyTime = "";
						int count = 0;
						if (!ntype.equals("Other")){
							Title = notifyItem.get("Title").toString();
							ID = notifyItem.get("ID").toString();
							MenuName = notifyItem.get("MenuName").toString();
							MenuIndex = notifyItem.get("MenuIndex").toString();
							MenuId = notifyItem.get("MenuId").toString();
							count = Integer.parseInt(notifyItem.get("Count").toString());
							Content = notifyItem.get("Content").toString();
							if (notifyItem.get("Date") != null)
							    notifyTime = notifyItem.get("Date").toString();
							// Records the first date seen for a MenuId. Only items that are
							// actually posted overwrite it, below.
							if (!notifyTimes.containsKey(MenuId) && !notifyTime.equals("")){
								notifyTimes.put(MenuId, notifyTime);
							}
							// Posts when count is positive and the ID is new, or in mode "1" even
							// when the ID was already shown. For example, shown ID "12" with count
							// 3 is skipped in mode "2" but posted again in mode "1".
							if (count > 0 && 
									(!shownIds.contains(ID) || pushmode.equals("1"))) {								
								// The push time is committed right away, so the next mode-1
								// request sends it as lastchecktime.
								if (!notifyTime.equals("")){
									SharedPreferences.Editor editor = sharedPreference.edit();
									editor.putString(userid + "_notifyPush_time", notifyTime);
									editor.commit();
									notifyTimes.put(MenuId, notifyTime);
								}
								// The ID counts as shown even when isCloseClientPush suppresses the
								// actual notify.
								shownIds.add(ID);
								notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								notification = new Notification();
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								notification.icon = R.drawable.notify_icon;
								notification.tickerText = Title;
								notification.defaults = Notification.DEFAULT_SOUND + Notification.DEFAULT_LIGHTS;
								notification.when = System.currentTimeMillis();
								Intent intentMain = new Intent(this, MainTabActivity.class);
								intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intentMain.putExtra("type", "notification");
								intentMain.putExtra("id", ID);
								intentMain.putExtra("name", MenuName);
								intentMain.putExtra("index", MenuIndex);
								intentMain.putExtra("url", MenuId);
								// The parsed ID is the request code for both pending intents and
								// the notification id. A re-posted ID therefore replaces its
								// earlier notification rather than adding one.
								PendingIntent pIntentMain = PendingIntent.getActivity(this, Integer.parseInt(ID), intentMain, 0);
								// When the user dismisses the notification, a cancel action is
								// broadcast carrying the same ID.
								Intent intentCancel = new Intent("custom.dradalio.oa.notifcation.cancle");
								intentCancel.putExtra("id", ID);
								PendingIntent pIntentCancel = PendingIntent.getBroadcast(this, Integer.parseInt(ID), intentCancel, 0);
								notification.deleteIntent = pIntentCancel;
								notification.setLatestEventInfo(this, Title, Content, pIntentMain);
								// With client push closed, nothing reaches the status bar and
								// showed stays false, so the badge is left alone.
								if (!sputil.isCloseClientPush()){
									notificationManager.notify(Integer.parseInt(ID), notification);
									showed = true;
								}
							}
						}
					}
					// The badge is refreshed from the undo count only after at least one post. A
					// failure there is only logged.
					if (showed){
						try{
							AppStateReporter.setBadgeCount(this, new DateService().getUndoCount(this));
						}catch (Throwable ex){
							Log.e("NotificationService", ex.getMessage());
						}
					}
					// An empty map is stored as an empty string, which makes the next mode-1 run
					// save its last check time again.
					sputil.setNotifyTimes(notifyTimes.size() > 0 ? TextUtil.formatKeyValues(notifyTimes) : "");
				}
			}
		} else {
			// Any start intent without type "getmsg" reconfigures the polling alarm.
			boolean processed = LZApplication.getInstance().getSpUtil().isAutoLogin();
			boolean registed = LZApplication.getInstance().getSpUtil().isLoggedIn();
			//从sharePreferences中读出推送模式的参数设置值
			SharedPreferences sharedPreference = getSharedPreferences("custom_soft_parameter",
					MODE_PRIVATE);
			// The fallback here is "2", while the getmsg branch falls back to a resource default.
			String pushmode = sharedPreference.getString("notifyPushMode", "2");
			if (processed && registed && !pushmode.equals("0")) { 
	    		pushEnabled = true;
	    	} else {
	    		pushEnabled = false;
	    	}
			//提醒检查间隔分钟时间 	
			checkInterval = sharedPreference.getString("notifyCheckInterval", 
					getString(R.string.soft_para_setnotification_defaultTime));
			//获得系统的AlarmManager对象
			AlarmManager alarmManager = (AlarmManager)
					getSystemService(ALARM_SERVICE);
			
			//构造一个PendingIntent
			Intent intentReceiver = new Intent("custom.dradalio.oa.notifcation.receivemsg");
			// Request code 0 and the same action give an equal PendingIntent each time, so cancel
			// below matches the alarm set earlier.
			PendingIntent operation = PendingIntent.getBroadcast(this, 0, intentReceiver, 0);
			//获得系统启动后经过的时间
			long triggerAtTime = SystemClock.elapsedRealtime();
			
			// Minutes are converted to milliseconds: "5" gives 300000 and "0.5" gives 30000.
			long timeStep = (long)(Double.parseDouble(checkInterval)*60*1000);
			
			triggerAtTime += timeStep;
			
			// The first alarm fires one interval from now and then repeats at that interval.
			if (pushEnabled) {		
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 
						timeStep, operation );
			} else {
				//取消闹铃
				alarmManager.cancel(operation);
			}  	
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcasts the same start action that RegistActivity sends after an unbind.
		Intent restartBroadCast = new Intent();
		restartBroadCast.setAction("custom.dradalio.oa.notifcation.start");
		sendBroadcast(restartBroadCast);
	}
	
}
