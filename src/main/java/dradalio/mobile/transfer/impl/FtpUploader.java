/*
 * Sends one file to an FTP server through FtpClient and turns each stage into a StatusCallback
 * message. connect() copies the settings map into fields and must run before upload, because
 * openConnection builds the client from those fields. upload then logs in, changes directory,
 * copies the file in 1 KB chunks, reports the result and disconnects.
 */
package dradalio.mobile.transfer.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import dradalio.mobile.image.model.CommitFileModel;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.transfer.api.FileUploader;
import dradalio.mobile.transfer.api.StatusCallback;
import dradalio.mobile.util.LogUtil;

public class FtpUploader implements FileUploader {
	private String host;
	private int port;
	private String username;
	private String password;
	private FtpClient client;
	private HashMap<String, Object> params;
	// ftp上传队列
	public static LinkedList<String> uploadQueue = new LinkedList<String>();

	/**
	 * 初始化上传器
	 * 
	 * @param params
	 *            记录上传参数的实例
	 */
	public FtpUploader(HashMap<String, Object> params) {
		this.params = params;
	}

	@Override
	public void connect() {
		host = params.get("host").toString();
		// toString then parseInt accepts a port stored as either a number or text; a non-numeric
		// value throws NumberFormatException.
		port = Integer.parseInt(params.get("port").toString());
		username = params.get("username").toString();
		password = params.get("password").toString();

	}

	@Override
	public void setRemoteDir(String remoteDir) {
	}

	@Override
	public void upload(CommitFileModel model, String remoteDir,
			StatusCallback callback) throws IOException {

		// On a failed connection the callback has already received FTP_CONNECT_FAIL, and no
		// further status follows.
		if (connect(remoteDir, callback, model)) {

			if (uploadFile(model, remoteDir, callback)) {
				callback.onStatus(LZApplication.FTP_UPLOAD_SUCCESS, 0, model);
			} else {
				callback.onStatus(LZApplication.FTP_UPLOAD_FAIL, 0, model);
			}
			closeConnection();
			callback.onStatus(LZApplication.FTP_DISCONNECT_SUCCESS, 0, model);
		}
	}

	private boolean uploadFile(CommitFileModel model, String remoteDir,
			StatusCallback callback) throws IOException {
		client.setBinaryMode();// 这个是将文件以二进制格式传输
		boolean flag = true;
		try {
			BufferedOutputStream out = client.openUploadStream(remoteDir + "/"
					+ model.getFileName());
			FileInputStream in = new FileInputStream(model.getFile()
					.getAbsolutePath());
			BufferedInputStream bis = new BufferedInputStream(in);
			// Bytes per one percent: a 250,000-byte file gives 2500, so after three chunks
			// 3072/2500 = 1.2 truncates to 1 and one update goes out.
			float fileSize = (model.getFile().length()) / 100.0F;// 每1%对应的字节数
			byte[] buf = new byte[1024];
			int len = 0;
			long total = 0;
			long percent = 0;
			while ((len = bis.read(buf)) != -1) {
				// Cancellation is checked before each chunk is written, so a cancelled id ends the
				// copy and upload reports FTP_UPLOAD_FAIL.
				if (FileDownloader.canceledTaskIds.contains(model.getFileId())) {
					flag = false;
					break;
				}
				out.write(buf, 0, len);
				total = total + len;
				// 读写进度,当读到1%时
				if ((long) (total / fileSize) != percent) {
					percent = (long) (total / fileSize);
					if (percent % 1 == 0) {
						callback.onStatus(LZApplication.FTP_UPLOAD_LOADING, percent, model);
						LogUtil.log("LZFileTransferForFtp", "上传进度为: " + percent);
					}
				}
			}
			bis.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 连接到服务器
	 * 
	 * @return 连接结果，true=连接成功，false=连接失败
	 * @throws IOException
	 */
	private boolean connect(String remoteDir, StatusCallback callback,
			CommitFileModel model) throws IOException {
		try {
			this.openConnection();
			callback.onStatus(LZApplication.FTP_CONNECT_SUCCESSS, 0, model);
		} catch (Exception e) {
			callback.onStatus(LZApplication.FTP_CONNECT_FAIL, 0, model);
			e.printStackTrace();
			return false;
		}
		// Unlike openConnection, errors here are not caught and propagate out of upload.
		client.changeDirectory(remoteDir);
		return true;
	}

	/**
	 * 连接到ftp服务器
	 * 
	 * @throws IOException
	 */
	private void openConnection() throws IOException {
		client = new FtpClient(this.host, this.port);
		client.login(this.username, this.password);
		client.openSession();
		client.setPassive(true);
	}

	/*
	 * 关闭连接
	 */
	private void closeConnection() throws IOException {
		if (client != null) {
			client.disconnect();
		}
	}

}
