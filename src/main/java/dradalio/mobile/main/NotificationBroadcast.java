/*
 * Turns notification broadcasts into NotificationService work. A cancel action removes the given
 * id from the service's shownIds, and a receive-message action starts the service with type
 * "getmsg". Any other action starts the service with its plain service action.
 */
package dradalio.mobile.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if("custom.dradalio.oa.notifcation.cancle".equals(intent.getAction())){
			// A missing id becomes "null" through the string concatenation below.
			String id=intent.getStringExtra("id");
			if(NotificationService.shownIds!=null)
				NotificationService.shownIds.remove(id+"");
		}else if("custom.dradalio.oa.notifcation.receivemsg".equals(intent.getAction())){
			Intent intents =new Intent();
			intents.putExtra("type", "getmsg");
			intents.setAction("custom.dradalio.oa.notification.getmsg");
			intents.setClass(context, NotificationService.class);
			context.startService(intents);
		//启动通知服务
		}else{
			Intent intents =new Intent();
			intents.setAction("custom.dradalio.oa.notification.service");
			intents.setClass(context, NotificationService.class);
			context.startService(intents);
		}
	}

}
