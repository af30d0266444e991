/*
 * Builds the FTP connection settings from SpUtil under the keys host, port, username and password
 * that FtpUploader.connect reads.
 */
package dradalio.mobile.transfer.impl;

import java.util.HashMap;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.transfer.api.ParamsProvider;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.SpUtil;

public class FtpParamsProvider implements ParamsProvider {
    @Override
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SpUtil spUtil = LZApplication.getInstance().getSpUtil();

        // These key names must match the ones FtpUploader.connect looks up, because a missing key
        // there throws NullPointerException on toString.
        params.put("host", spUtil.getServerUrl());
        params.put("port", spUtil.getServerPort());
        params.put("username", spUtil.getUserName());
        params.put("password", spUtil.getPassword());
        // The log line leaves out the password.
        LogUtil.log("Ftp参数：", spUtil.getServerUrl() + "---" + spUtil.getServerPort() + "---"
                + spUtil.getUserName());
        return params;
    }
}
