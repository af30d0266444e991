// Stand-in for Huawei HMS's com.huawei.hms.support.api.push.TokenResult (SDK not served by any
// registry): only says the token request was made; the token itself comes to PushReceiver.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
