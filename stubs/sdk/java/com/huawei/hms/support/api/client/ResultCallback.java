// Stand-in for Huawei HMS's com.huawei.hms.support.api.client.ResultCallback (SDK not served by
// any registry).
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {

	void onResult(R result);
}
