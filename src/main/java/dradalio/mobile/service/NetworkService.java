/*
 * Checks whether the device and the server can be reached, and sends the user back to
 * LoginActivity in "reload" mode when a session has to restart. testConnection retries itself
 * recursively while a login is in progress, counting attempts in the instance's retryCount. The
 * reload methods broadcast a custom action before starting LoginActivity.
 */
package dradalio.mobile.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import dradalio.mobile.main.LoginActivity;
import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;

/**
 * 网络服务类
 */
public class NetworkService {

	/**
	 * retryCount is never reset, so retries used by one testConnection call reduce those left for
	 * later calls on the same instance.
	 */
	private int retryCount = 1;
	
	/**
	 * 判断网络连接是否可用
	 */
	@SuppressWarnings("deprecation")
	public boolean isNetworkAvailable(Context context) {     
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);		
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        // When there is no active network at all, the result is false instead of a
        // NullPointerException.
        return (activeNetworkInfo != null)? activeNetworkInfo.isAvailable():false;
   } 
	
	/**
	 * 测试服务器连接
	 * @param redirect 失败后是否重试
	 */
	public boolean testConnection(Context context, boolean redirect, String url) {
		boolean connected = false ;
		String serviceUrl = url + context.getString(R.string.url_service);
			try {				
				Log.d("NetWorkService","开始第"+retryCount+"次连接");
				//SSL问题
			    URL sUrl = new URL(serviceUrl);
		        SSLContext sc = SSLContext.getInstance("TLS");   
		        sc.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());
		        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		        HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
        
	            HttpURLConnection connection = (HttpURLConnection)sUrl.openConnection();
	            connection.setConnectTimeout(5000);
	            connection.setReadTimeout(5000);
	            connection.setRequestMethod("GET");
	            //连接失败时抛出异常
	            connection.getInputStream();
	            //连接成功
	            connected = true ;
			} catch (Exception e) {				
				// With a fresh instance this allows six attempts: failures at counts 1 to 5 each
				// raise the count and retry, and a failure at count 6 stops and returns false.
				if(redirect && retryCount <= 5 && LoginActivity.IsLoginningToSite) {
					Log.d("NetWorkService","第"+retryCount+"次连接失败，重新尝试");
					retryCount +=1;
					connected = testConnection(context, redirect,url);
				}
			}

		return connected ;
	}
	
	public void reloadLoginIfNeeded(Context context)
	{
		if(LZApplication.getInstance().getSpUtil().isLoggedIn())
		{
			// The flag is cleared before relaunching, so a second call does nothing until the user
			// logs in again.
			LZApplication.getInstance().getSpUtil().setLoggedIn(false);
			
			Intent stopPushIntent = new Intent() ;
			stopPushIntent.setAction("custom.dradalio.oa.notifcation.start") ;
			context.sendBroadcast(stopPushIntent) ;
			
			//退出当前已登录的系统
			Intent it = new Intent(context,LoginActivity.class);
		    it.putExtra("mode", "reload");
		    context.startActivity(it);
		}
		

	}
	
	public void reloadLogin(Context context)
	{
		Intent stopPushIntent = new Intent() ;
		stopPushIntent.setAction("custom.dradalio.oa.notifcation.start") ;
		context.sendBroadcast(stopPushIntent) ;
		
		//退出当前已登录的系统
		Intent it = new Intent(context,LoginActivity.class);
	    it.putExtra("mode", "reload");
	    context.startActivity(it);
	}
	
	/**
	 * Unlike the reload methods, this sends no broadcast and leaves the logged-in flag unchanged.
	 */
	public void showNetworkError(Context context)
	{
		//提示网络错误，返回登录界面
		Toast.makeText(context, R.string.login_netconnect, Toast.LENGTH_SHORT).show();
		Intent it = new Intent(context,LoginActivity.class);
	    it.putExtra("mode", "reload");
	    context.startActivity(it);
	}

}
