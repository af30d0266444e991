/*
 * Receives Huawei push callbacks. onToken stores a non-empty token as a JSON-like registration id
 * in shared preferences, and only on Huawei devices. The other callbacks only log or do nothing.
 */
package dradalio.mobile.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.util.DeviceUtil;
import dradalio.mobile.util.LogUtil;

public class HwPushRevicer extends PushReceiver {

    private final String tag = "HwPushTAG";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // The extras bundle is read without a null check; belongId is only logged.
        String belongId = extras.getString("belongId"); 
        LogUtil.log(tag, "belongId为:" + belongId);
        LogUtil.log(tag, "Token为:" + token);
        // Stored as {"huawei":"<token>"}, the same shape GeTuiIntentService uses under the "getui"
        // key.
        if (!TextUtils.isEmpty(token)&&DeviceUtil.isHuaweiDevice()) {
			LZApplication.getInstance().getSpUtil().setPushRegisterId("{\"huawei\":\""+token+"\"}");
		}
        
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Returns false for every pass-through message.
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);

    }

    public void onPushState(Context context, boolean pushState) {
        LogUtil.log(tag, "Push连接状态为:" + pushState);
    }
}
