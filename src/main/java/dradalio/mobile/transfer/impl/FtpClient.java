/*
 * Wraps a commons-net FTPClient and turns each refused reply into an IOException carrying the
 * server's reply text. The expected order is constructor, then login, which only stores the
 * account, then openSession. After that come setPassive, setBinaryMode and changeDirectory as
 * needed, openUploadStream once per file, and disconnect at the end.
 */
package dradalio.mobile.transfer.impl;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The FTP connection FtpUploader drives, on commons-net. Every failure is thrown as IOException.
 */
public class FtpClient {
	private String host;
	private int port;
	private String username;
	private String password;
	private FTPClient ftp = new FTPClient();

	/**
	 * @param host
	 *            a host name, or the server as the user typed it (scheme, port and path are dropped)
	 */
	public FtpClient(String host, int port) {
		// Any port inside the host string is discarded, so only the port argument is used for the
		// connection.
		this.host = hostOf(host);
		this.port = port;
		// 文件名可含中文
		ftp.setControlEncoding("UTF-8");
	}

	/**
	 * The host a server address names: "http://127.0.0.1:8080/oa" gives "127.0.0.1".
	 */
	static String hostOf(String server) {
		String s = server.trim();
		int i = s.indexOf("://");
		if (i >= 0) {
			s = s.substring(i + 3);
		}
		i = s.indexOf('/');
		if (i >= 0) {
			s = s.substring(0, i);
		}
		i = s.indexOf(':');
		if (i >= 0) {
			s = s.substring(0, i);
		}
		return s;
	}

	/**
	 * Keeps the account; openSession logs in with it.
	 */
	public void login(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void openSession() throws IOException {
		ftp.connect(host, port);
		// The TCP connect can succeed and still get a refusal greeting. A reply that is not 2xx
		// closes the socket before throwing.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			throw new IOException("ftp服务器拒绝连接: " + ftp.getReplyString());
		}
		// login returns false on a rejected account. The reply text is saved before disconnecting,
		// so the message shows the server's answer to the login.
		if (!ftp.login(username, password)) {
			String reply = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException("ftp登录失败: " + reply);
		}
	}

	public void setPassive(boolean passive) {
		if (passive) {
			// In passive mode the client opens the data connection; in active mode it waits for
			// the server to connect back.
			ftp.enterLocalPassiveMode();
		} else {
			ftp.enterLocalActiveMode();
		}
	}

	public void setBinaryMode() throws IOException {
		// Binary type sends image bytes unchanged, whereas ASCII type may rewrite line endings.
		if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
			throw new IOException(ftp.getReplyString());
		}
	}

	public void changeDirectory(String dir) throws IOException {
		if (!ftp.changeWorkingDirectory(dir)) {
			throw new IOException("ftp目录不存在: " + dir + " " + ftp.getReplyString());
		}
	}

	/**
	 * The stream's close completes the stored file, and throws if the server did not store it.
	 */
	public BufferedOutputStream openUploadStream(String path) throws IOException {
		OutputStream out = ftp.storeFileStream(path);
		if (out == null) {
			throw new IOException(ftp.getReplyString());
		}
		return new BufferedOutputStream(out) {
			@Override
			public void close() throws IOException {
				super.close();
				// completePendingCommand reads the server's final reply for the transfer. It must
				// follow the close, or the next command on this connection gets out of step.
				if (!ftp.completePendingCommand()) {
					throw new IOException(ftp.getReplyString());
				}
			}
		};
	}

	public void disconnect() throws IOException {
		if (ftp.isConnected()) {
			try {
				// logout is tried first, and disconnect still runs in the finally block if logout
				// throws. On a client that is not connected, the method does nothing.
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}
}
