/*
 * Receives push service callbacks. onReceiveMessageData turns each payload into a status-bar
 * notification that opens MainTabActivity, and it may first strip an unread count to set the app
 * badge. onReceiveClientId stores the client id as the push registration id, but only on devices
 * that are neither Huawei nor Xiaomi. The remaining callbacks are empty.
 */
package dradalio.mobile.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.Random;

import dradalio.mobile.report.AppStateReporter;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.util.DeviceUtil;
import dradalio.mobile.util.LogUtil;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GeTuiIntentService extends GTIntentService {

	@Override
	public void onReceiveServicePid(Context context, int pid) {

	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		String pkg = msg.getPkgName();
		String cid = msg.getClientId();

		try {
			LogUtil.log("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
					+ "\npkg = " + pkg + "\ncid = " + cid);

			if (payload == null) {
				LogUtil.log("GTIntentService", "receiver payload is null");
			} else {
				// The payload is decoded with the platform default charset.
				String data = new String(payload);
				// 数据格式------应用聊天消息$$$未读计数

				if (data.indexOf("$$$") >= 0) {// 包含设置平台未读计数信息
					String[] dataArr = data.split("\\$\\$\\$");
					if (dataArr.length == 2) {
						data = dataArr[0];
						try {
							// A count that is not a number is logged and ignored, and the
							// notification still goes out.
							int badgeCount = Integer.parseInt(dataArr[1]);
							AppStateReporter.setBadgeCount(context, badgeCount);
						} catch (Throwable e) {

							Log.e("GTIntentService", e.getMessage());
						}
					}

				}
				// A payload such as "$$$5" sets the badge and returns here without a notification.
				if (TextUtils.isEmpty(data)) {
					return;
				}
				// A value from 0 to 899999 serves as the notification id and as the request code
				// of both PendingIntents, so separate messages usually get separate notifications.
				int requestCode =new Random().nextInt(900000);
				Notification notification = new Notification();
				//点击后可以自动清除
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.notify_icon;
				notification.tickerText = data;// 显示在状态栏
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
				notification.when = System.currentTimeMillis();

				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				Intent intent = new Intent(this, MainTabActivity.class);
				// CLEAR_TOP reuses an existing MainTabActivity on the back stack, and the "type"
				// extra marks the launch as coming from a notification.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", "notification");
				//requestCode取随机数，使每条通知的PendingIntent互不相同
				PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, 0);
				//删除通知时的回调函数
				Intent deleteIntent=new Intent("custom.dradalio.oa.notifcation.cancle");
				// The id travels as a string in the delete broadcast so the receiver can match the
				// dismissed notification.
				deleteIntent.putExtra("id", requestCode+"");
				PendingIntent deletePendingIntent=PendingIntent.getBroadcast(this, requestCode, deleteIntent, 0);
				notification.deleteIntent=deletePendingIntent;
				
				// The title is a fixed string and the body is the message text.
				notification.setLatestEventInfo(this, "移动办公", data, pendingIntent);

				manager.notify(requestCode, notification);

			}
		} catch (Exception e) {
			// Any failure while building or posting the notification is only logged, so the
			// callback never throws.
			e.printStackTrace();
		}
		LogUtil.log("GTIntentService",
				"----------------------------------------------------------------------------------------------");
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		LogUtil.log("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
		// Huawei and Xiaomi devices are excluded here; on Huawei the id is stored by
		// HwPushRevicer, so the stored registration id comes from a single push channel.
		if (!TextUtils.isEmpty(clientid) && !DeviceUtil.isHuaweiDevice() && !DeviceUtil.isXiaomiDevice()) {
			LZApplication.getInstance().getSpUtil().setPushRegisterId("{\"getui\":\"" + clientid + "\"}");
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

	}
}
