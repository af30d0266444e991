// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.ErrorCode (SDK not served by any registry).
package com.xiaomi.mipush.sdk;

public class ErrorCode {

	public static final int SUCCESS = 0;
}
