package dradalio.mobile.main;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，LoginActivity中交给PushManager.initialize
 */
public class GeTuiPushService extends PushService {
}
