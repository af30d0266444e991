/*
 * Handles Xiaomi push callbacks. Tapping a notification clears push notifications and opens
 * LoginActivity in a new task. Register results from onCommandResult or onReceiveRegisterResult go
 * through RegisterResultAction, which on success saves the registration ID in SpUtil for
 * LoginActivity to send to the server. The other callbacks only log.
 */
package dradalio.mobile.main;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import dradalio.mobile.util.DeviceUtil;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.PushUtil;
import dradalio.mobile.main.common.LZApplication;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private final String TAG = "MiPushMessageTAG";

    /**
     * Kept per receiver instance; the lasting copy is the SpUtil value.
     */
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        //该方法只空实现，不需做任何操作
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.log(TAG, "onNotificationMessageClicked is called. " + message.toString());

        PushUtil.clearPushNotifications();

        Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
        // Needed because the activity is started from a receiver context and not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil.log(TAG, "onNotificationMessageArrived is called. " + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtil.log(TAG, "onCommandResult is called. " + message.toString());
        RegisterResultAction(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtil.log(TAG, "onReceiveRegisterResult is called. " + message.toString());
        RegisterResultAction(context, message);
    }

    private void RegisterResultAction(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument is the registration ID; it is null when the list is empty or
        // absent.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only register commands are handled; results for other commands are logged by the caller
        // and then ignored.
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg;

                if (DeviceUtil.isXiaomiDevice()) {
                    // Stored only on Xiaomi devices, wrapped as JSON: the ID "abc" becomes
                    // {"xiaomi":"abc"}.
                    LZApplication.getInstance().getSpUtil().setPushRegisterId("{\"xiaomi\":\"" + mRegId + "\"}");
                }

                LogUtil.log(TAG, "注册成功..." + mRegId);
            } else {
                LogUtil.log(TAG, "注册失败..." + message.getResultCode());
            }
        }
    }


}
