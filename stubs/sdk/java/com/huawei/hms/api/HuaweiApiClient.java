// Stand-in for Huawei HMS's com.huawei.hms.api.HuaweiApiClient (SDK not served by any registry).
// There is no HMS on this machine: connect() reports onConnectionFailed with
// ConnectionResult.SERVICE_MISSING to the listener given to the builder, and never connects, so
// the connection callbacks are never called. The push token reaches the app only as a broadcast
// to its PushReceiver (see there).
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiClient {

	public interface ConnectionCallbacks {

		void onConnected();

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}

	private final OnConnectionFailedListener failedListener;

	private HuaweiApiClient(OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	public void connect() {
		if (failedListener != null) {
			failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
		}
	}

	public static class Builder {

		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		/**
		 * The callbacks given here are dropped, as is the Api given to addApi, whereas the HMS
		 * builder keeps both for the connection it makes.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListener = listener;
			return this;
		}

		public HuaweiApiClient build() {
			return new HuaweiApiClient(failedListener);
		}
	}
}
