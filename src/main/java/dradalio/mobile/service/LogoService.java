/*
 * Keeps per-skin logo images on the device and serves the current one. updateLogo compares a
 * server version with the one saved in preferences; if they differ, it sets the fields and starts
 * downloadTask on a new thread. That task saves a PNG for each skin and records the version only
 * if all succeeded. loadLogo reads the saved theme and returns its file as a Drawable, or null.
 */
package dradalio.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import dradalio.mobile.main.R;
import dradalio.mobile.util.StoragePaths;

public class LogoService {

	private Context context;
	/**
	 * getLogoDirectory sets this to true when external storage is mounted and never resets it;
	 * downloadTask reads it to choose where to write.
	 */
	private boolean useExternalStorage = false;
	private String logoUrlTemplate;
	private String baseUrl;
	private String storageDir;
	private String logoVersion;

	private String[] skinNames = new String[] { "Mobile_apple", "Mobile_blue" };

	public LogoService(Context context) {
		this.context = context;
	}

	public Drawable loadLogo() {
		SharedPreferences settings = context.getSharedPreferences(
				"custom_soft_parameter", Context.MODE_PRIVATE);
		// get theme parameters
		String themeVersion = settings.getString("logo_version", "0");
		// A version of "0" means no logo has been saved yet, so null is returned without touching
		// the disk.
		if (!"0".equals(themeVersion)) {
			String dstDir = getLogoDirectory();
			String themeId = settings.getString("soft_theme",
					context.getString(R.string.soft_theme));
			File logoFile;
			if (themeId.equals("Mobile_apple")) {
				dstDir += themeId + "_logo.png";
			}
			if (themeId.equals("Mobile_blue")) {
				dstDir += themeId + "_logo.png";
			}
			logoFile = new File(dstDir);
			if (logoFile.exists()) {
				return Drawable.createFromPath(dstDir);
			}
		}
		return null;
	}

	private Runnable downloadTask = new Runnable() {

		public void run() {
			int i = 0;
			// A single failed skin clears this flag, so the version is not stored and the next
			// updateLogo call with the same version downloads every skin again.
			boolean saved = true;
			while (i < skinNames.length) {
				try {
					// With template "logos/{skin}.png" and skin Mobile_blue, the URL is baseUrl
					// plus "logos/Mobile_blue.png", and the file is saved as Mobile_blue_logo.png.
					String logoName = skinNames[i] + "_logo.png";
					URL url = new URL(baseUrl
							+ logoUrlTemplate.replace("{skin}", skinNames[i]));

					SSLContext sc;
					sc = SSLContext.getInstance("TLS");
					sc.init(null, new TrustManager[] {new PlatformTrustManager()}, new SecureRandom());

					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
					HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
					HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
					httpConn.connect();
					InputStream is = httpConn.getInputStream();
					FileOutputStream fos;
					// Creating new folder for logo
					File logoDir = new File(storageDir);
					if (logoDir.exists() == false)
						logoDir.mkdirs();
					// Removing old file
					String logoPath = storageDir + logoName;
					File oldLogo = new File(logoPath);
					if (oldLogo.exists() == true)
						oldLogo.delete();
					// Saving new file
					if (useExternalStorage == true) {
						File newLogo = new File(logoPath);
						fos = new FileOutputStream(newLogo);
					} else {
						fos = context.openFileOutput(logoName,
								Context.MODE_PRIVATE);
					}
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream, so any count of zero or less ends the
						// copy.
						if (numread <= 0) {
							break;
						} else {
							fos.write(buf, 0, numread);
						}
					} while (true);
					fos.close();
					is.close();
					httpConn.disconnect();
				} catch (Exception e) {
					saved = false;
					Log.e("LogoService", String.valueOf(e.getMessage()));
				}
				i++;
			}
			if (saved) {
				context.getSharedPreferences("custom_soft_parameter", Context.MODE_PRIVATE).edit()
						.putString("logo_version", logoVersion).commit();
			}
		}
	};

	/** 服务器的logo版本与已存的不同时下载各皮肤的logo */
	public void updateLogo(String version, String urlTemplate) {
		if (version.equals(context.getSharedPreferences(
				"custom_soft_parameter", Context.MODE_PRIVATE).getString("logo_version", "0"))) {
			return;
		}
		// These fields are set before the thread starts, so downloadTask sees this call's values.
		logoVersion = version;
		logoUrlTemplate = urlTemplate;
		baseUrl = DateService.baseUrl;
		storageDir = getLogoDirectory();
		new Thread(downloadTask).start();
	}

	private String getLogoDirectory() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			useExternalStorage = true;
		}
		return StoragePaths.getAttachmentsDir(context);
	}
}
