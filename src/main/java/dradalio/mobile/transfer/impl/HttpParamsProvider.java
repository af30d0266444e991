/*
 * Builds the HTTP upload settings from SpUtil: the upload server as host, the same port the FTP
 * settings use, and the saved protocol.
 */
package dradalio.mobile.transfer.impl;

import java.util.HashMap;
import java.util.UUID;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.transfer.api.ParamsProvider;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.SpUtil;

public class HttpParamsProvider implements ParamsProvider {
    // 日志标签
    private String tag = "LZFileTransferParamsForHttp";

    @Override
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SpUtil spUtil = LZApplication.getInstance().getSpUtil();

        params.put("host", spUtil.getUploadServer());
        params.put("port", spUtil.getServerPort());
        params.put("protocol", spUtil.getOfflineProtocol());
        // Each call creates a new random UUID, so every settings map carries its own token.
        params.put("token", UUID.randomUUID().toString());
        LogUtil.log(tag, "Http参数：" + spUtil.getOfflineProtocol()
                + spUtil.getUploadServer() + "---"
                + spUtil.getServerPort() + "---");
        return params;
    }
}
