/*
 * Wraps one SharedPreferences file with typed getters and setters for server, account, tab title,
 * upload and push settings. Most keys and string values pass through Base64Util.encode before
 * storing and through decode after reading. Entries written with plain keys are therefore
 * invisible to these getters, and the reverse also holds. Every setter commits at once through one
 * shared editor. Notification times are kept per user, under a key built from the user ID read
 * back through the application's SpUtil.
 */
package dradalio.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import dradalio.mobile.main.common.LZApplication;

public class SpUtil {

	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused by every setter; each setter calls commit, so a
	 * write is finished before the setter returns.
	 */
	public SharedPreferences.Editor editor;

	private Context context;

	/**
	 * Short codes used as keys; each is Base64-encoded at use, so the stored key is the encoded
	 * form, not these literals.
	 */
	private final String AUTO_LOGIN = "0005";
	private final String LOGGED_IN = "0006";

	private final String URL_SERVER = "0001";
	private final String USER_ID = "0002";
	private final String USER_NAME = "0003";
	private final String PASSWORD = "0004";

	/**
	 * Longer key names, also encoded at use except MIS_SERVER.
	 */
	private final String OFFLINE_PROTOCOL = "dradalio.mobile.file_offlineprotocol";
	private final String SERVER_PORT = "dradalio.mobile.file_serverport";
	private final String UPLOAD_SERVER_PATH = "dradalio.mobile.file_uploadpath";
	private final String UPLOAD_SERVER = "dradalio.mobile.file_uploadserver";
	private final String MIS_SERVER = "dradalio.mobile.mis_server";

	private final String USE_QR_CODE = "2001";
	private final String CLOSE_CLIENT_PUSH = "2002";

	private final String INSTALL_APK_PATH = "3001";
	private final String OLD_DATA_CLEARED= "3002";

	/**
	 * spName chooses the preferences file; MODE_PRIVATE limits it to this app.
	 */
	public SpUtil(Context context, String spName) {
		this.context = context;
		prefs = this.context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void setServerUrl(String text) {
		editor.putString(Base64Util.encode(URL_SERVER), Base64Util.encode(text));
		editor.commit();
	}

	public String getServerUrl() {
		// Reads under the encoded key and decodes the value, so it only matches what setServerUrl
		// wrote through the same encoding.
		return Base64Util.decode(prefs.getString(Base64Util.encode(URL_SERVER), ""));
	}

	public void setUserId(String text) {
		editor.putString(Base64Util.encode(USER_ID), Base64Util.encode(text));
		editor.commit();
	}

	public String getUserId() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(USER_ID), ""));
	}

	public void setUserName(String text) {
		editor.putString(Base64Util.encode(USER_NAME), Base64Util.encode(text));
		editor.commit();
	}

	public String getUserName() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(USER_NAME), ""));
	}

	public void setPassword(String text) {
		editor.putString(Base64Util.encode(PASSWORD), Base64Util.encode(text));
		editor.commit();
	}

	public String getPassword() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(PASSWORD), ""));
	}

	public void setAutoLogin(boolean value) {
		// Booleans keep their raw value; only the key is encoded.
		editor.putBoolean(Base64Util.encode(AUTO_LOGIN), value);
		editor.commit();
	}

	/**
	 * Returns false when the flag was never set.
	 */
	public boolean isAutoLogin() {
		return prefs.getBoolean(Base64Util.encode(AUTO_LOGIN), false);
	}

	public void setLoggedIn(boolean value) {
		editor.putBoolean(Base64Util.encode(LOGGED_IN), value);
		editor.commit();
	}

	public boolean isLoggedIn() {
		return prefs.getBoolean(Base64Util.encode(LOGGED_IN), false);
	}

	private final String TAB1_TITLE = "1001";

	public void setTab1Title(String text) {
		editor.putString(Base64Util.encode(TAB1_TITLE), Base64Util.encode(text));
		editor.commit();
	}

	public String getTab1Title() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(TAB1_TITLE), ""));
	}

	private final String TAB2_TITLE = "1002";

	public void setTab2Title(String text) {
		editor.putString(Base64Util.encode(TAB2_TITLE), Base64Util.encode(text));
		editor.commit();
	}

	public String getTab2Title() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(TAB2_TITLE), ""));
	}

	private final String TAB3_TITLE = "1003";

	public void setTab3Title(String text) {
		editor.putString(Base64Util.encode(TAB3_TITLE), Base64Util.encode(text));
		editor.commit();
	}

	public String getTab3Title() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(TAB3_TITLE), ""));
	}

	private final String TAB4_TITLE = "1004";

	public void setTab4Title(String text) {
		editor.putString(Base64Util.encode(TAB4_TITLE), Base64Util.encode(text));
		editor.commit();
	}

	public String getTab4Title() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(TAB4_TITLE), ""));
	}

	// 设置离线，在线，附件上传前后台地址

	public void setOfflineProtocol(String text) {
		editor.putString(Base64Util.encode(OFFLINE_PROTOCOL), Base64Util.encode(text));
		editor.commit();
	}

	public String getOfflineProtocol() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(OFFLINE_PROTOCOL), ""));
	}

	public void setServerPort(String text) {
		editor.putString(Base64Util.encode(SERVER_PORT), Base64Util.encode(text));
		editor.commit();
	}

	public String getServerPort() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(SERVER_PORT), ""));
	}

	public void setUploadPath(String text) {
		editor.putString(Base64Util.encode(UPLOAD_SERVER_PATH), Base64Util.encode(text));
		editor.commit();
	}

	public String getUploadPath() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(UPLOAD_SERVER_PATH), ""));
	}

	public void setUploadServer(String text) {
		editor.putString(Base64Util.encode(UPLOAD_SERVER), Base64Util.encode(text));
		editor.commit();
	}

	public String getUploadServer() {
		return Base64Util.decode(prefs.getString(Base64Util.encode(UPLOAD_SERVER), ""));
	}

	// 该项的键和值均不编码
	public void setMisServer(String text) {
		// Plain key and plain value, so getMisServer and setMisServer must both skip encoding to
		// stay in step.
		editor.putString(MIS_SERVER, text);
		editor.commit();
	}

	public String getMisServer() {
		return prefs.getString(MIS_SERVER, "");
	}

	public void setUseQrCode(boolean value) {
		editor.putBoolean(Base64Util.encode(USE_QR_CODE), value);
		editor.commit();
	}

	public boolean isUseQrCode() {
		return prefs.getBoolean(Base64Util.encode(USE_QR_CODE), false);
	}

	public void setCloseClientPush(boolean value) {
		editor.putBoolean(Base64Util.encode(CLOSE_CLIENT_PUSH), value);
		editor.commit();
	}

	public boolean isCloseClientPush() {
		return prefs.getBoolean(Base64Util.encode(CLOSE_CLIENT_PUSH), false);
	}

	public void setInstallApkPath(String text) {
		editor.putString(Base64Util.encode(INSTALL_APK_PATH), Base64Util.encode(text));
		editor.commit();
	}
	public void setOldDataCleared(boolean value) {
		editor.putBoolean(Base64Util.encode(OLD_DATA_CLEARED), value);
		editor.commit();
	}
	public boolean isOldDataCleared() {
		return prefs.getBoolean(Base64Util.encode(OLD_DATA_CLEARED), false);
	}

	private final String NOTIFY_TIMES = "5001";
	/**
	 * The key is the user ID with the code appended, unencoded, e.g. user "42" stores under
	 * "425001", giving each user a separate entry.
	 */
	public void setNotifyTimes(String keyValue) {
		String userId = LZApplication.getInstance().getSpUtil().getUserId();
		editor.putString(userId + NOTIFY_TIMES, keyValue);
		editor.commit();
	}

	/**
	 * Returns "" when the current user has no entry yet; TextUtil.saveKeyValue then starts from an
	 * empty map.
	 */
	public String getNotifyTimes() {
		String userId = LZApplication.getInstance().getSpUtil().getUserId();
		return prefs.getString(userId + NOTIFY_TIMES, "");
	}

	private final String PUSH_REGISTER_ID = "6001";
	public void setPushRegisterId(String val) {
		// Key and value are encoded the same way as the other string settings.
		editor.putString(Base64Util.encode(PUSH_REGISTER_ID), Base64Util.encode(val));
		editor.commit();
	}
	public String getPushRegisterId() {
		return Base64Util.decode(prefs.getString(
				Base64Util.encode(PUSH_REGISTER_ID), ""));
	}
}
