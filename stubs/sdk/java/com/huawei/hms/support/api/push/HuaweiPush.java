// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.HuaweiPush (SDK not served by any
// registry). Nothing is asked of any service: getToken answers at once with an empty TokenResult
// (it can only be called after a connection, which never succeeds here, see HuaweiApiClient).
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

	public static final Api PUSH_API = new Api();

	public static class HuaweiPushApi {

		public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
			return new PendingResult<TokenResult>(new TokenResult());
		}
	}
}
