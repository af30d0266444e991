package dradalio.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import dradalio.mobile.main.common.LZApplication;

public class SpUtil {

	private SharedPreferences prefs;
	public SharedPreferences.Editor editor;

	private Context context;

	private final String FLAG_FAIL = "0005";
	private final String FLAG_NOT_FIRST = "0006";

	private final String URL_SERVER = "0001";
	private final String USER_NAME = "0002";
	private final String PASSWORD = "0003";
	private final String MIS_CALC = "0004";

	private final String URL_OFFLINE = "dradalio.mobile.file_offlineprotocol";
	private final String SERVER_PORT = "dradalio.mobile.file_serverport";
	private final String UPLOAD_SERVER_PATH = "dradalio.mobile.file_uploadpath";
	private final String UPLOAD_SERVER_SERVER = "dradalio.mobile.file_uploadserver";
	private final String MIS_SERVER = "dradalio.mobile.mis_server";

	private final String SERVER_HTTP = "2001";
	private final String ECCODE_HTTP = "2002";

	private final String INSTALL_APK_PATH = "3001";
	private final String NOT_REMIND_HUAWEI= "3002";

	public SpUtil(Context context, String spName) {
		this.context = context;
		prefs = this.context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public void setFirstText(String text) {
		editor.putString(Base64Util.encode2(URL_SERVER), Base64Util.encode2(text));
		editor.commit();
	}

	public String getFirstText() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(URL_SERVER), ""));
	}

	public void setSecondText(String text) {
		editor.putString(Base64Util.encode2(USER_NAME), Base64Util.encode2(text));
		editor.commit();
	}

	public String getSecondText() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(USER_NAME), ""));
	}

	public void setThirdText(String text) {
		editor.putString(Base64Util.encode2(PASSWORD), Base64Util.encode2(text));
		editor.commit();
	}

	public String getThirdText() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(PASSWORD), ""));
	}

	public void setFourthText(String text) {
		editor.putString(Base64Util.encode2(MIS_CALC), Base64Util.encode2(text));
		editor.commit();
	}

	public String getFourthText() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(MIS_CALC), ""));
	}

	public void setFirstFlag(boolean bol) {
		editor.putBoolean(Base64Util.encode2(FLAG_FAIL), bol);
		editor.commit();
	}

	public boolean isFirstFlag() {
		return prefs.getBoolean(Base64Util.encode2(FLAG_FAIL), false);
	}

	public void setSecondFlag(boolean bol) {
		editor.putBoolean(Base64Util.encode2(FLAG_NOT_FIRST), bol);
		editor.commit();
	}

	public boolean isSecondFlag() {
		return prefs.getBoolean(Base64Util.encode2(FLAG_NOT_FIRST), false);
	}

	// extra A
	private final String EXTRA_A = "1001";

	public void setExtraA(String text) {
		editor.putString(Base64Util.encode2(EXTRA_A), Base64Util.encode2(text));
		editor.commit();
	}

	public String getExtraA() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(EXTRA_A), ""));
	}

	// extra B
	private final String EXTRA_B = "1002";

	public void setExtraB(String text) {
		editor.putString(Base64Util.encode2(EXTRA_B), Base64Util.encode2(text));
		editor.commit();
	}

	public String getExtraB() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(EXTRA_B), ""));
	}

	// extra C
	private final String EXTRA_C = "1003";

	public void setExtraC(String text) {
		editor.putString(Base64Util.encode2(EXTRA_C), Base64Util.encode2(text));
		editor.commit();
	}

	public String getExtraC() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(EXTRA_C), ""));
	}

	// extra D
	private final String EXTRA_D = "1004";

	public void setExtraD(String text) {
		editor.putString(Base64Util.encode2(EXTRA_D), Base64Util.encode2(text));
		editor.commit();
	}

	public String getExtraD() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(EXTRA_D), ""));
	}

	// 设置离线，在线，附件上传前后台地址

	public void setOfflineProtocol(String text) {
		editor.putString(Base64Util.encode2(URL_OFFLINE), Base64Util.encode2(text));
		editor.commit();
	}

	public String getOfflineProtocol() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(URL_OFFLINE), ""));
	}

	public void setServerPort(String text) {
		editor.putString(Base64Util.encode2(SERVER_PORT), Base64Util.encode2(text));
		editor.commit();
	}

	public String getServerPort() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(SERVER_PORT), ""));
	}

	public void setUploadPath(String text) {
		editor.putString(Base64Util.encode2(UPLOAD_SERVER_PATH), Base64Util.encode2(text));
		editor.commit();
	}

	public String getUploadPath() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(UPLOAD_SERVER_PATH), ""));
	}

	public void setUploadServer(String text) {
		editor.putString(Base64Util.encode2(UPLOAD_SERVER_SERVER), Base64Util.encode2(text));
		editor.commit();
	}

	public String getUploadServer() {
		return Base64Util.decode(prefs.getString(Base64Util.encode2(UPLOAD_SERVER_SERVER), ""));
	}

	// 该项的键和值均不编码
	public void setMisServer(String text) {
		editor.putString(MIS_SERVER, text);
		editor.commit();
	}

	public String getMisServer() {
		return prefs.getString(MIS_SERVER, "");
	}

	public void setExtraFlagA(boolean text) {
		editor.putBoolean(Base64Util.encode2(SERVER_HTTP), text);
		editor.commit();
	}

	public boolean isExtraFlagA() {
		return prefs.getBoolean(Base64Util.encode2(SERVER_HTTP), false);
	}

	public void setExtraFlagB(boolean text) {
		editor.putBoolean(Base64Util.encode2(ECCODE_HTTP), text);
		editor.commit();
	}

	public boolean isExtraFlagB() {
		return prefs.getBoolean(Base64Util.encode2(ECCODE_HTTP), false);
	}

	public void setExtraE(String text) {
		editor.putString(Base64Util.encode2(INSTALL_APK_PATH), Base64Util.encode2(text));
		editor.commit();
	}
	public void setExtraFlagC(boolean text) {
		editor.putBoolean(Base64Util.encode2(NOT_REMIND_HUAWEI), text);
		editor.commit();
	}
	public boolean isExtraFlagC() {
		return prefs.getBoolean(Base64Util.encode2(NOT_REMIND_HUAWEI), false);
	}

	private final String USER_SCOPED_KEYVALUE = "5001";
	public void setUserScopedValue(String keyValue) {
		String userName = LZApplication.getInstance().getSpUtil().getSecondText();
		editor.putString(userName + USER_SCOPED_KEYVALUE, keyValue);
		editor.commit();
	}

	public String getUserScopedValue() {
		String userName = LZApplication.getInstance().getSpUtil().getSecondText();
		return prefs.getString(userName + USER_SCOPED_KEYVALUE, "");
	}

	private final String LAST_VALUE = "6001";
	public void setLastValue(String val) {
		editor.putString(Base64Util.encode2(LAST_VALUE), Base64Util.encode2(val));
		editor.commit();
	}
	public String getLastValue() {
		return Base64Util.decode(prefs.getString(
				Base64Util.encode2(LAST_VALUE), ""));
	}
}
