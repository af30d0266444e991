/*
 * Chooses between FTP and HTTP from the saved protocol setting. getParams and createUploader each
 * read that setting. FtpParamsProvider and FtpUploader handle every value other than http or
 * https, and FileDownloader handles those two.
 */
package dradalio.mobile.transfer.impl;

import java.util.HashMap;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.transfer.api.FileUploader;
import dradalio.mobile.transfer.api.ParamsProvider;

public class UploaderFactory {
    private static final UploaderFactory INSTANCE = new UploaderFactory();

    public static UploaderFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Stops the upload of that file (FileDownloader and FtpUploader check the id between chunks).
     */
    public void cancel(String fileId) {
        FileDownloader.canceledTaskIds.add(fileId);
    }

    public static String getProtocol() {
        return LZApplication.getInstance().getSpUtil().getOfflineProtocol();
    }


    public static HashMap<String, Object> getParams() {
        String protocol = getProtocol();
        // Only the exact lowercase strings "http" and "https" select HTTP, so "HTTPS" or "ftp"
        // both fall through to FTP.
        ParamsProvider provider = !protocol.equals("http") && !protocol.equals("https") ?
                new FtpParamsProvider() : new HttpParamsProvider();
        return provider.getParams();
    }

    public static FileUploader createUploader() {
        String protocol = getProtocol();
        // The HTTP branch returns a FileDownloader, built from the map that HttpParamsProvider
        // produces.
        return !protocol.equals("http") && !protocol.equals("https") ?
				// ftp 上传
                new FtpUploader(getParams()) :
                // http 上传
                new FileDownloader(getParams());
    }
}
