/*
 * Fetches the user's menu map from the server and shapes it for the UI. loadMenuData requests it
 * through DateService and fills in default tab titles and icons. loadTabMenus picks the entries
 * keyed "1" to "3" for the fixed tabs, and getOtherMenus returns everything else. Each of those
 * two calls refetches the data, so using both costs two requests. The two image loaders download a
 * picture from a URL, as a Drawable or as a Bitmap.
 */
package dradalio.mobile.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;

/**
 * 菜单加载类
 */
public class MenuLoader {

	private Context context;
	
	public MenuLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * 加载菜单数据
	 * @throws Throwable
	 */
	public HashMap<String, Object> loadMenuData() throws Throwable {
		HashMap<String, Object> menuMap = new HashMap<String, Object>();
		String url = DateService.baseUrl + context.getString(R.string.url_service);
		// The user ID is read from LZApplication at call time, so it must be set before the menu
		// is loaded.
		url += "?handlertype=date_menu&fmmtype=1&userid="+ LZApplication.getInstance().getSpUtil().getUserId();
		DateService dateService = new DateService();
		menuMap = dateService.fetchByType(url,3);
		
		//增加栏目标题字段值
		for (Map.Entry<String, Object> item : menuMap.entrySet()) {
			// Every value must itself be a HashMap, and it must have a non-null Name when TabTitle
			// is absent; otherwise the cast or toString() throws and the whole load fails.
			@SuppressWarnings("unchecked")
			HashMap<String, Object> menuItem = (HashMap<String, Object>)item.getValue();
			if(!menuItem.containsKey("TabTitle")) {
				menuItem.put("TabTitle", menuItem.get("Name").toString());
			}
			if(!menuItem.containsKey("TabIcon")) {
				menuItem.put("TabIcon", "/App_Skins/Common/Mobile/icon/icon_01.png");
			}
		}
		return menuMap;
	}
	
	/**
	 * 加载三大菜单
	 * @throws Throwable 
	 */
	public HashMap<String, Object> loadTabMenus() throws Throwable {
		HashMap<String, Object> tabMenus = new HashMap<String, Object>();
		HashMap<String, Object> menuMap = this.loadMenuData();
		// The same emptyItem instance fills every missing tab slot, so changing it through one
		// slot changes the others too.
		HashMap<String, Object> emptyItem = new HashMap<String, Object>();
		emptyItem.put("ID", "0000000000");
		emptyItem.put("Name", "");
		emptyItem.put("Url", "/System/Frame/WebUI/LZSystem/EmptyPage.aspx");		
		emptyItem.put("TabTitle", "无");
		emptyItem.put("TabIcon", "/App_Skins/Common/Mobile/icon/icon_10.png");
		
		if(menuMap.get("1") != null ) {
			tabMenus.put("1", menuMap.get("1"));
		} else {
			tabMenus.put("1", emptyItem);
		}
		
		if(menuMap.get("2") != null ) {
			tabMenus.put("2", menuMap.get("2"));
		} else {
			tabMenus.put("2", emptyItem);
		}
		
		if(menuMap.get("3") != null ) {
			tabMenus.put("3", menuMap.get("3"));
		} else {
			tabMenus.put("3", emptyItem);
		}
		
		return tabMenus;
	}
	
	/**
	 * 加载展开菜单
	 * @throws Throwable 
	 */
	public HashMap<String, Object> getOtherMenus() throws Throwable {
		HashMap<String, Object> menuMap = this.loadMenuData();
		// Removing keys "1" to "3" leaves only the entries not shown as fixed tabs; this map comes
		// from its own fetch, so a map returned by loadTabMenus is unaffected.
		menuMap.remove("1");
		menuMap.remove("2");
		menuMap.remove("3");
		return menuMap;
	}
	
	/**
	 * 根据路径加载图片(Drawable)
	 * @throws Exception
	 */
	public Drawable loadDrawable(String address) throws Exception {
		URL url = new URL(address);
		InputStream inputStream = url.openStream();
		Drawable drawable = Drawable.createFromStream(inputStream, "drawable");
		// The stream is closed only when decoding returns normally.
		inputStream.close();
		return drawable;
	}
	
	/**
	 * 根据路径加载图片(Bitmap)
	 * @throws Exception
	 */
	public Bitmap loadBitmap(String address) throws Exception {
		//SSL问题
		URL url = new URL(address);			    
        SSLContext sc = SSLContext.getInstance("TLS");   
        sc.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());
        // These static setters replace the default socket factory and hostname verifier for every
        // later HttpsURLConnection in the process, not only for this request.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier());
        
		HttpURLConnection con=(HttpURLConnection)url.openConnection(); 
		con.setRequestMethod("GET"); 
		// Only the connect timeout is set; reading the body has no timeout of its own.
		con.setConnectTimeout(10*1000); 
		InputStream inputStream = con.getInputStream(); 
		
		Bitmap bitmap = new BitmapDrawable(inputStream).getBitmap();
		inputStream.close();
		con.disconnect();
		return bitmap;
	}
}
