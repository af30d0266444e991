/*
 * Moves files over HTTP(S): upload posts a local file to the server named in the params map, and
 * download saves a URL to local storage. connect must run before upload, because it copies host,
 * port, protocol and token out of the map. Both directions retry a fixed number of times. Both
 * also poll the shared canceledTaskIds set between chunks, so another thread can stop a transfer
 * by adding its id. Outcomes go through StatusCallback for uploads and ProgressListener for
 * downloads.
 */
package dradalio.mobile.transfer.impl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import dradalio.mobile.image.model.CommitFileModel;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.transfer.api.FileUploader;
import dradalio.mobile.transfer.api.ProgressListener;
import dradalio.mobile.transfer.api.StatusCallback;
import dradalio.mobile.util.LogUtil;

/**
 * HTTP(S) transfer: uploads into the file server HttpParamsProvider names, and downloads by URL.
 * It reports the same status texts as FtpUploader.
 */
public class FileDownloader implements FileUploader {
	private static final String TAG = "FileDownloader";
	/** Ids of downloads (task id) and uploads (file id) to stop. */
	public static Set<String> canceledTaskIds = Collections.synchronizedSet(new HashSet<String>());

	private HashMap<String, Object> params;
	private String host;
	private String port;
	private String protocol;
	private String token;

	public FileDownloader(HashMap<String, Object> params) {
		this.params = params;
	}

	@Override
	public void connect() {
		// The upload server may be stored as a URL; only its host is used.
		host = FtpClient.hostOf(params.get("host").toString());
		// Every key must be present; a missing one throws NullPointerException from toString.
		port = params.get("port").toString();
		protocol = params.get("protocol").toString();
		token = params.get("token").toString();
	}

	@Override
	public void setRemoteDir(String remoteDir) {
	}

	/**
	 * POST {protocol}://{host}:{port}/upload?dir=..&name=..&token=.. with the file as the body;
	 * 200 means stored. Retried LZApplication.HTTP_FILE_TRANSFER_UPLOAD_RETRY_COUNT times.
	 */
	@Override
	public void upload(CommitFileModel model, String remoteDir,
			StatusCallback callback) throws IOException {
		boolean connected = false;
		boolean stored = false;
		// tries runs from 0 up to and including the retry count, so a count of 2 allows 3
		// attempts. The loop also ends once the file is stored or its file id is canceled.
		for (int tries = 0; !stored && tries <= LZApplication.HTTP_FILE_TRANSFER_UPLOAD_RETRY_COUNT
				&& !canceledTaskIds.contains(model.getFileId()); tries++) {
			HttpURLConnection conn = null;
			try {
				// dir and name are URL-encoded for the query string; the token is appended
				// unencoded.
				String url = protocol + "://" + host + ":" + port + "/upload?dir="
						+ URLEncoder.encode(remoteDir, "UTF-8") + "&name="
						+ URLEncoder.encode(model.getFileName(), "UTF-8") + "&token=" + token;
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Fixed-length streaming sets Content-Length to the file size and sends the body
				// without buffering it all in memory.
				conn.setFixedLengthStreamingMode(model.getFile().length());
				OutputStream out = conn.getOutputStream();
				// Connect success is reported at most once, on the first attempt that obtains an
				// output stream, even across retries.
				if (!connected) {
					connected = true;
					callback.onStatus(LZApplication.FTP_CONNECT_SUCCESSS, 0, model);
				}
				// send runs first, so a canceled upload returns false without reading the
				// response. stored also requires status 200.
				stored = send(out, model, callback) && conn.getResponseCode() == 200;
			} catch (IOException e) {
				// An IOException ends only this attempt; the loop tries again until the attempts
				// run out.
				LogUtil.log(TAG, "上传出错: " + e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// When no attempt opened a stream, only the connect failure is reported, with no
		// disconnect status.
		if (!connected) {
			callback.onStatus(LZApplication.FTP_CONNECT_FAIL, 0, model);
			return;
		}
		// A canceled upload that had connected ends here as FTP_UPLOAD_FAIL, because stored stays
		// false.
		if (stored) {
			callback.onStatus(LZApplication.FTP_UPLOAD_SUCCESS, 0, model);
		} else {
			callback.onStatus(LZApplication.FTP_UPLOAD_FAIL, 0, model);
		}
		callback.onStatus(LZApplication.FTP_DISCONNECT_SUCCESS, 0, model);
	}

	/**
	 * Writes the file in 1024-byte chunks, reporting each new percent. False when canceled.
	 */
	private boolean send(OutputStream out, CommitFileModel model, StatusCallback callback)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(model.getFile()));
		try {
			// Bytes per percent: a 250,000-byte file gives 2500.0, so 5,000 bytes sent reports 2.
			float fileSize = (model.getFile().length()) / 100.0F;// 每1%对应的字节数
			byte[] buf = new byte[1024];
			int len = 0;
			long total = 0;
			long percent = 0;
			while ((len = bis.read(buf)) != -1) {
				// Cancellation is checked before each chunk is written, so the upload stops before
				// the next 1024 bytes go out.
				if (canceledTaskIds.contains(model.getFileId())) {
					return false;
				}
				out.write(buf, 0, len);
				total = total + len;
				// A callback fires only when the whole percent changes, so a file sends at most
				// 100 updates, for 1 through 100.
				if ((long) (total / fileSize) != percent) {
					percent = (long) (total / fileSize);
					callback.onStatus(LZApplication.FTP_UPLOAD_LOADING, percent, model);
				}
			}
			// Closing the stream finishes the request body before the caller reads the response
			// code.
			out.close();
			return true;
		} finally {
			bis.close();
		}
	}

	/**
	 * Saves url as saveDir/fileName. The listener gets (status, percent, bytes read, file size,
	 * file, extra): FTP_DOWN_LOADING on each new percent below 100 (at 100% the page opens the
	 * file), then FTP_DOWN_SUCCESS, or
	 * FTP_FILE_NOTEXISTS (404) or FTP_DOWN_FAIL. A canceled task stops without a report and its
	 * partial file is deleted.
	 */
	public void download(String url, String saveDir, String fileName, String taskId,
			String extra, ProgressListener listener) {
		File file = new File(saveDir, fileName);
		// Uses the same inclusive count as upload, so attempts equal the retry count plus one.
		// Cancellation is checked before each attempt.
		for (int tries = 0; tries <= LZApplication.HTTP_FILE_TRANSFER_DOWNLOAD_RETRY_COUNT; tries++) {
			if (canceledTaskIds.contains(taskId)) {
				return;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				int code = conn.getResponseCode();
				// A 404 is final: it is reported as FTP_FILE_NOTEXISTS with no retry and no file
				// written.
				if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					listener.onDownloadProgress(LZApplication.FTP_FILE_NOTEXISTS, 0, 0, 0, file, extra);
					return;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					// Any other non-200 code is thrown, so the catch below counts it as a failed
					// attempt and the loop retries.
					throw new IOException("HTTP " + code);
				}
				// getContentLength is -1 when the server sends no length. Percent then stays 0
				// below, and the final size reported is the bytes read.
				long fileSize = conn.getContentLength();
				// Creates saveDir if it is missing; an existing file of the same name is
				// overwritten by the stream below.
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				long current = 0;
				// percent starts at -1, so the first chunk always reports, even at 0%.
				long percent = -1;
				try {
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						if (canceledTaskIds.contains(taskId)) {
							out.close();
							file.delete();
							return;
						}
						out.write(buf, 0, len);
						current += len;
						long p = fileSize > 0 ? current * 100 / fileSize : 0;
						// Progress of 100 is held back from FTP_DOWN_LOADING. For example, 1,000
						// of 1,000 bytes gives p = 100, which is skipped and left to
						// FTP_DOWN_SUCCESS.
						if (p != percent && p < 100) {
							percent = p;
							listener.onDownloadProgress(LZApplication.FTP_DOWN_LOADING, percent, current,
									fileSize, file, extra);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// Success always carries percent 100, and the size falls back to the bytes read
				// when no length was sent.
				listener.onDownloadProgress(LZApplication.FTP_DOWN_SUCCESS, 100, current,
						fileSize > 0 ? fileSize : current, file, extra);
				return;
			} catch (IOException e) {
				LogUtil.log(TAG, "下载出错: " + e.getMessage());
				// A failed attempt deletes what it wrote, so a retry starts from an empty file.
				file.delete();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		// Reached only after every attempt failed with an IOException or a non-200 code.
		listener.onDownloadProgress(LZApplication.FTP_DOWN_FAIL, 0, 0, 0, file, extra);
	}
}
