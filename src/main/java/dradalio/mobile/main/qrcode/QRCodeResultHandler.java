package dradalio.mobile.main.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import dradalio.mobile.main.LoginActivity;
import dradalio.mobile.main.QRCodeResultActivity;
import dradalio.mobile.main.R;
import dradalio.mobile.main.WebViewActivity;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.DateService;
import dradalio.mobile.util.TextUtil;

/** 
 * @Description 处理二维码扫描结果的逻辑处理类 
 */
public class QRCodeResultHandler {
	
	// ------------------------------------------------------------------
	// QRCODE INTERNAL PROTOCOL
	// ------------------------------------------------------------------
	private static final String QRCODE_INTERNAL_PROTOCOL = "lzurl://";

	// ------------------------------------------------------------------
	// INSTANCE FIELD
	// ------------------------------------------------------------------
	private static volatile QRCodeResultHandler instance;

	// ------------------------------------------------------------------
	// FACTORY METHOD
	// ------------------------------------------------------------------
	public static QRCodeResultHandler getInstance() {
		// Double-checked locking; the volatile field makes sure other threads see a fully
		// constructed instance.
		if (instance == null) {
			synchronized (QRCodeResultHandler.class) {
				if (instance == null)
					instance = new QRCodeResultHandler();
			}
		}
		return instance;
	}

	// ------------------------------------------------------------------
	// CONSTRUCTOR
	// ------------------------------------------------------------------
	private QRCodeResultHandler() {
	}

	// ------------------------------------------------------------------
	// PUBLIC METHOD
	// ------------------------------------------------------------------
	public void handleScanResult(Activity context, boolean isHttpResult, String result){
		// A null or empty result does nothing and starts no activity.
		if(!TextUtils.isEmpty(result))
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"custom_soft_parameter", Activity.MODE_PRIVATE); 

			String theme = sharedPreferences.getString ("soft_theme", context.getString(R.string.soft_theme));
			// Always empty, so "appdevicetype=" is sent without a value.
			String appDeviceType = "";
						
			String lowerResult = result.toLowerCase();
			String appId = context.getString(R.string.app_id);
			String versionCode = null;
			// Falls back to the login ID saved for QR login in "custom_regist_info", or "" if none
			// was saved.
			String tokenId = LoginActivity.LoginUser.getLoginId();
			if(TextUtils.isEmpty(tokenId)){
				tokenId = context.getSharedPreferences("custom_regist_info", Activity.MODE_PRIVATE).getString(LZApplication.SP_QRCODE_LOGINID, "");
			}
			try {
				// If the package lookup fails, versionCode stays null and the query string then
				// reads "appversion=null".
				versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getString(R.string.app_identifier), 0).versionCode);
			} catch (Exception e) {
			}
			
			// Built once and appended by both server paths below.
			String postParamStr = "appdevicecode=Android"
					  + "&appdevicetype="+appDeviceType
					  + "&appid="+appId
					  + "&appversion="+versionCode
					  + "&mobiletheme="+theme
					  + "&userid="+LoginActivity.LoginUser.getUserId();
			//默认结果处理：
			if(isHttpResult){
				// 只有本服务器的地址才带上会话参数
				boolean isServerUrl = DateService.isServerUrl(result);
				//如果url中带有TokenID参数和LoginID参数，替换为实际值
				if(isServerUrl && lowerResult.contains("{tokenid}")){
					// The position is found in the lowercased copy, while subSequence takes the
					// text with its original casing. replace then swaps every occurrence of
					// exactly that casing. For example, "?t={TokenID}" becomes "?t=" followed by
					// tokenId; a second "{TOKENID}" written in different casing is left as it is.
					int pos = lowerResult.indexOf("{tokenid}");
					CharSequence oldStr = result.subSequence(pos, pos + "{tokenid}".length());
					result = result.replace(oldStr, tokenId);
				}
				if(isServerUrl && lowerResult.contains("{loginid}")){
					// Uses a fresh lowercase copy because the token replacement above may have
					// shifted positions, which makes lowerResult stale. This placeholder is also
					// filled with tokenId.
					int pos = result.toLowerCase().indexOf("{loginid}");
					CharSequence oldStr = result.subSequence(pos, pos + "{loginid}".length());
					result = result.replace(oldStr, tokenId);
				}
				
				// CommonSetSession.aspx url 参数设定
				if (isServerUrl && lowerResult.indexOf("commonsetsession.aspx") > 0) {
					if (result.indexOf("?") < 0)
						result += "?" + postParamStr;
					else
						result += "&" + postParamStr;
				}
					
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("htmlUrl", result);
				intent.putExtra("siteUrl", result);
				intent.putExtra("couldLogOut", "1");
				intent.putExtra("fromactivitygroup", "1");
				intent.putExtra("fromActivityName", "QRCodeActivity");
				intent.putExtra("qrcodeTitle", context.getString(R.string.scan_title_result));
				context.startActivity(intent);
					
				// Returning here means HTTP results never reach the internal-protocol check.
				return;
			}
			// Matched case-insensitively through lowerResult.
			if (lowerResult.startsWith(QRCODE_INTERNAL_PROTOCOL)) {
				String commonSetSessionPath = context.getString(R.string.oa_url_commonsetsession);
				// The whole scanned string goes in TargetUrl, escaped by TextUtil.escapeUnicode,
				// while tokenId is inserted as it is.
				String resultHttpUrl = DateService.baseUrl + commonSetSessionPath + "?UrlType=1&TokenID="+tokenId+"&TargetUrl="+TextUtil.escapeUnicode(result);
				
				// resultHttpUrl already contains "?UrlType=1", so the "&" branch is the one taken.
				if (resultHttpUrl.indexOf("?") < 0)
					resultHttpUrl += "?" + postParamStr;
				else
					resultHttpUrl += "&" + postParamStr;

				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("htmlUrl", resultHttpUrl);
				intent.putExtra("siteUrl", resultHttpUrl);
				intent.putExtra("couldLogOut", "1");
				intent.putExtra("fromactivitygroup", "1");
				intent.putExtra("fromActivityName", "QRCodeActivity");
				intent.putExtra("qrcodeTitle", context.getString(R.string.scan_title_result));
				context.startActivity(intent);

			} else {
				// Any other content is passed on unchanged under the "result" key.
				Intent intent = new Intent(context, QRCodeResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}
}
