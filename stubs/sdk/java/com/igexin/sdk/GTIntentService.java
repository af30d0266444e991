// Stand-in for Getui's com.igexin.sdk.GTIntentService (SDK not served by any registry): an
// IntentService whose onHandleIntent hands what the intent carries to the subclass, whatever the
// action. Extras read (one key per callback):
//   EXTRA_SERVICE_PID      int                -> onReceiveServicePid
//   EXTRA_CLIENT_ID        String             -> onReceiveClientId
//   EXTRA_ONLINE_STATE     boolean            -> onReceiveOnlineState
//   EXTRA_TRANSMIT_MESSAGE GTTransmitMessage  -> onReceiveMessageData
//   EXTRA_CMD_MESSAGE      GTCmdMessage       -> onReceiveCommandResult
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

@SuppressWarnings("deprecation")
public abstract class GTIntentService extends IntentService {

	public static final String EXTRA_SERVICE_PID = "gt_service_pid";
	public static final String EXTRA_CLIENT_ID = "gt_client_id";
	public static final String EXTRA_ONLINE_STATE = "gt_online_state";
	public static final String EXTRA_TRANSMIT_MESSAGE = "gt_transmit_message";
	public static final String EXTRA_CMD_MESSAGE = "gt_cmd_message";

	public GTIntentService() {
		super("GTIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.hasExtra(EXTRA_SERVICE_PID)) {
			onReceiveServicePid(this, intent.getIntExtra(EXTRA_SERVICE_PID, 0));
		}
		if (intent.hasExtra(EXTRA_CLIENT_ID)) {
			onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
		}
		if (intent.hasExtra(EXTRA_ONLINE_STATE)) {
			onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE_STATE, false));
		}
		if (intent.hasExtra(EXTRA_TRANSMIT_MESSAGE)) {
			onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_TRANSMIT_MESSAGE));
		}
		if (intent.hasExtra(EXTRA_CMD_MESSAGE)) {
			onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_CMD_MESSAGE));
		}
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
