// Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage (SDK not served by any registry): a
// command result as GTIntentService reads it from an intent's extras (the app reads nothing of it).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
