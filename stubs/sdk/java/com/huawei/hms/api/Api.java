// Stand-in for Huawei HMS's com.huawei.hms.api.Api (SDK not served by any registry): the kind of
// HMS API a HuaweiApiClient is built for (HuaweiPush.PUSH_API).
package com.huawei.hms.api;

public class Api {
}
