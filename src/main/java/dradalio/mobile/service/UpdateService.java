/*
 * Checks the server for a newer build of the app, asks the user to download it, streams the APK on
 * a background thread and launches the system installer. checkUpdate must run first because it
 * fills downloadUrl, newFeatures, saveDir, fileName and useExternalStorage, which promptUpdate,
 * the download runnable and installApk all read. The download thread reports through handler:
 * message 1 pushes the shared progress field to the progress bar, and message 2 starts
 * installation. Cancelling the progress dialog sets cancelled, which the download loop checks
 * after each chunk.
 */
package dradalio.mobile.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.util.StoragePaths;

/**
 * 系统升级服务类
 */
public class UpdateService {

	private Context context;
	private Activity activity = null;

	private Dialog confirmDialog;
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private int progress;

	private String downloadUrl;
	private String newFeatures = "";
	private String saveDir;
	private String fileName;

	private boolean useExternalStorage = false;
	/**
	 * cancelled is never reset, so after one cancel a later download on the same instance writes
	 * at most one chunk before stopping.
	 */
	private boolean cancelled = false;
	private Thread downloadThread;

	public UpdateService(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * 检查更新
	 * @return 是否有新版本
	 * @throws Throwable
	 */
	public boolean checkUpdate() throws Throwable {
		boolean result = true;
		
		//检查服务器版本
		String url = DateService.baseUrl + this.context.getString(R.string.url_softupdate);
		DateService dateService = new DateService();
		HashMap<String, Object> map = dateService.fetchByType(url,
				2);
		
		//获取本地版本
		int localVersion = this.getVersionCode(this.context);
		
		// A missing version, url, newfunction or name key throws here; since getVersionCode
		// returns 0 when the package is not found, any positive server version then counts as
		// newer.
		if (Integer.parseInt(map.get("version").toString()) > localVersion) {
			downloadUrl = DateService.baseUrl + map.get("url").toString();
			newFeatures = map.get("newfunction").toString();
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				useExternalStorage = true;
			}
			// The APK location is the attachments directory either way; useExternalStorage only
			// decides how the file is opened for writing.
			saveDir = StoragePaths.getAttachmentsDir(this.context);
			fileName = map.get("name").toString();
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * 提示更新(显示确认对话框)
	 */
	public void promptUpdate() {
		this.showConfirmDialog();
	}

	/**
	 * 显示确认对话框
	 */
	private void showConfirmDialog() {
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// When an activity is supplied, the dialog is built on that activity's parent instead of
		// on the plain context.
		if (this.activity != null)
			builder = new AlertDialog.Builder(this.activity.getParent());
		// 设置信息内容
		builder.setTitle(this.context.getString(R.string.update_msg_title));
		String message = this.context.getString(R.string.update_msg_content);
		if (!newFeatures.trim().equals("")) {
			// Turns literal backslash-n pairs from the server into real line breaks, e.g. "A\nB"
			// written as four characters becomes two lines.
			newFeatures = newFeatures.replaceAll("\\\\n", "\n");
			message += "\n" + newFeatures;
		}
		builder.setMessage(message);
		builder.setPositiveButton(this.context.getString(R.string.update_msg_download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showProgressDialog();
					}
				});
		builder.setNegativeButton(this.context.getString(R.string.alert_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		if (this.activity != null)
			builder = new AlertDialog.Builder(this.activity.getParent());
		
		builder.setTitle(this.context.getString(R.string.update_msg_title));

		// 创建布局
		final LayoutInflater inflater = LayoutInflater.from(this.context);
		View v = inflater.inflate(R.layout.upadateprogress, null);
		this.progressBar = (ProgressBar) v.findViewById(R.id.progress);

		builder.setView(v);
		builder.setNegativeButton(this.context.getString(R.string.alert_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelled = true;
					}
				});
		progressDialog = builder.create();
		progressDialog.show();

		// 执行下载
		this.startDownload();
	}
	
	/**
	 * 开始下载程序
	 */
	public void startDownload() {
		this.downloadThread = new Thread(downloadRunnable);
		this.downloadThread.start();
	}

	/**
	 * Handler() binds to the Looper of the thread that constructs this UpdateService, so the
	 * object must be created on a thread with a Looper, normally the UI thread, for handleMessage
	 * to touch the progress bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setProgress(progress);
				break;
			case 2:
				//当下载结束时安装apk安装包
				UpdateService.this.installApk();
				break;
			}
		}
	};

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(downloadUrl);
				try
				{
					//SSL问题
					SSLContext sc = SSLContext.getInstance("TLS");   
			        sc.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());
			        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			        HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength returns -1 when the server sends no length, which makes the
				// computed progress negative.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File dir = new File(saveDir);
				if(!dir.exists()){
					dir.mkdirs();
				}

				String filePath = saveDir+fileName;
				File apkFile = null;
				FileOutputStream fos = null;
				if(useExternalStorage) {
					apkFile = new File(filePath);
					fos = new FileOutputStream(apkFile);
				} else {
					// Without external storage, the file goes to the app's private files folder
					// through openFileOutput, while installApk only checks saveDir plus fileName.
					fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				}

				int count = 0;
				byte[] buf = new byte[1024];
				do {
					int readCount = is.read(buf);
					count += readCount;
					// Example: with a length of 4096, progress is 25 after 1024 bytes; the final
					// read returns -1, so count ends at 4095 and the last update shows 99.
					progress = (int)(((float)count/length) * 100);
					//更新进度条
					handler.sendEmptyMessage(1);
					// A read of -1 means end of stream, which triggers installation through
					// message 2.
					if(readCount <= 0) {
						//下载完成
						handler.sendEmptyMessage(2);
						break;
					}
					fos.write(buf, 0, readCount);
				} while(!cancelled);
				fos.close();
				is.close();
				conn.disconnect();
			} catch (MalformedURLException e) {
				Log.e("UpdateService", String.valueOf(e.getMessage()));
			}
			catch (IOException e) {
				Log.e("UpdateService", String.valueOf(e.getMessage()));
			}			
		}
	};
	
	private void installApk() {
		File file = new File(saveDir + fileName);
		if(file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent); 
			
			//记录安装包路径
			SharedPreferences prefs = context.getSharedPreferences(LZApplication.SP_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			// The path is stored under packagepath in the app's preferences file, and commit
			// writes it synchronously.
			ed.putString("packagepath", saveDir + fileName);
			ed.commit();
		}
	}
	
	/**
	 * Looks up the package named by app_identifier and returns its versionCode, or 0 if that
	 * package is not installed.
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			String packageName = context.getString(R.string.app_identifier);
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpdateService", e.getMessage());
		}
		
		return versionCode;
	}

}
