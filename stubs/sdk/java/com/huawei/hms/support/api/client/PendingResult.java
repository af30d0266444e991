// Stand-in for Huawei HMS's com.huawei.hms.support.api.client.PendingResult (SDK not served by any
// registry): holds a result already there and hands it to the callback when one is set.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
