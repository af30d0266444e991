// Stand-in for Tencent X5's com.tencent.smtt.sdk.ValueCallback (SDK not served by any registry).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

	void onReceiveValue(T value);
}
