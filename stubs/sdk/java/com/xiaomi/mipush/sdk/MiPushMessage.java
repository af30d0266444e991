// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage (SDK not served by any registry):
// a push message as PushMessageReceiver reads it from a broadcast's extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + "}";
	}
}
