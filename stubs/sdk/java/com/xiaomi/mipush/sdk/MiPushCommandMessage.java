// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushCommandMessage (SDK not served by any
// registry): a command's result (e.g. COMMAND_REGISTER with the regId as its first argument) as
// PushMessageReceiver reads it from a broadcast's extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String command;
	private ArrayList<String> commandArguments;
	private long resultCode;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public void setCommandArguments(List<String> commandArguments) {
		this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", commandArguments=" + commandArguments
				+ ", resultCode=" + resultCode + "}";
	}
}
