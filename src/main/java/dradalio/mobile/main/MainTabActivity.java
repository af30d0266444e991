package dradalio.mobile.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.LogoService;
import dradalio.mobile.service.MenuLoader;
import dradalio.mobile.service.NetworkService;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.util.DensityUtil;
import dradalio.mobile.util.ProgressDialogFactory;
import dradalio.mobile.util.SpUtil;
import dradalio.mobile.util.StoragePaths;

public class MainTabActivity extends BaseTabActivity {

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除应用程序窗口的标题栏
		setContentView(R.layout.main);
		//清除过期的缓存文件
		cleanOldDownloads();
		_Instance = this;
		group=this;
		listTip = new ArrayList<String>();
		radioTab1 = (RadioButton) findViewById(R.id.radio_button1);
		radioTab2 = (RadioButton) findViewById(R.id.radio_button2);
		radioTab3 = (RadioButton) findViewById(R.id.radio_button3);
		radioTab4 = (RadioButton) findViewById(R.id.radio_button4);
		radioTab5 = (RadioButton) findViewById(R.id.radio_button5);
        qrcodeButton = (ImageButton)findViewById(R.id.btn_qrcode);
        qrcodeButton.setImageResource(SoftParameterReader.getThemeParameter("btn_scan",this));
        qrcodeButton.setVisibility(View.VISIBLE);
        qrcodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent scanIntent=new Intent(MainTabActivity.this,CaptureActivity.class);
				scanIntent.putExtra("needResult", "0");
				startActivity(scanIntent);
			}
		});
        SpUtil sputil= LZApplication.getInstance().getSpUtil();       
        //登录成功特殊处理类型
    	if(!sputil.isUseQrCode())
    	{
    		qrcodeButton.setVisibility(View.GONE);
    	}
		NetworkService networkService = new NetworkService();
		if (!networkService.isNetworkAvailable(this)) {
			networkService.showNetworkError(this);
			finish();
			return;
		}
		
		//处理皮肤
		((ImageView)findViewById(R.id.title_bg)).setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("title_bg",this)));
		((RadioGroup)findViewById(R.id.main_radio)).setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("maintab_toolbar_bg",this)));
		radioTab1.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("home_btn_bg",this)));
		radioTab2.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("home_btn_bg",this)));
		radioTab3.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("home_btn_bg",this)));
		radioTab4.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("home_btn_bg",this)));
		radioTab5.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("home_btn_bg",this)));
		final SharedPreferences prefs = getSharedPreferences("custom_soft_parameter", MODE_PRIVATE);
		String softTheme=prefs.getString("soft_theme", getString(R.string.soft_theme));
		String softThemeDefault=prefs.getString("soft_theme_default", "");
		if(TextUtils.isEmpty(softThemeDefault))
		{
			softThemeDefault=softTheme;
		}
		if(("Mobile_default").equals(softThemeDefault))
		{
			int color =Color.argb(0xFF, 0x3B,0x3D,0x3E);			
			radioTab1.setTextColor(color);
			radioTab2.setTextColor(color);
			radioTab3.setTextColor(color);
			radioTab4.setTextColor(color);
			radioTab5.setTextColor(color);
		}
		
		/** Get the initial parameters */
		Intent intent = getIntent();
		
        boolean isLogin=sputil.isLoggedIn();
        String userID=sputil.getUserId();
        String username=sputil.getUserName();
        String password=sputil.getPassword();
        String serverUrl=sputil.getServerUrl();
		if(!serverUrl.equals("")&&serverUrl.toLowerCase().indexOf("http")<0)
		{
			DateService.baseUrl = "http://" + serverUrl;
		}
		else
			DateService.baseUrl=serverUrl;
		String loginid= LoginActivity.LoginUser.getLoginId();
		LoginActivity.LoginUser.setLoginId(loginid);
		LoginActivity.LoginUser.setUserId(userID);
		String type = intent.getStringExtra("type");
		if (type != null					
				&& type.toLowerCase().equals("notification")) {
		
			final SharedPreferences pres = getSharedPreferences("custom_regist_info",
					MODE_PRIVATE);
			final String appID = pres.getString("appid", "");
			final String devicetype = pres.getString("devicetype", "");
			final String loginID=pres.getString("loginid", "");
			try {
				if (LZApplication.getInstance().getSpUtil().isLoggedIn())
					LoginActivity._Instance.finish();
			} catch (Throwable t) {
			}// 消息进入关闭登陆画面
			if (!networkService.isNetworkAvailable(this) || !isLogin) {
				networkService.reloadLogin(this);
				finish();
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean result = false;
					try {
						String serviceUrl = DateService.baseUrl
								+ getString(R.string.url_service);
						String url = serviceUrl
								+ "?handlertype=date_login_info";

						if (new DateService().checkLoginStatus(url)) {
							result = true;
						} else {
							// 如果没有自动调用新的登录
							url = serviceUrl + "?handlertype=date_login";
							HashMap<String, Object> loginResult = new DateService()
									.login(url, username, password,
											appID, devicetype, null,MainTabActivity.this);
							Object rst = loginResult.get("IsLogin");
							if (rst.toString().toLowerCase().equals("ok")) {
								url = serviceUrl
										+ "?handlertype=date_checkloginid&appID="
										+ appID
										+ "&userid="
										+ userID
										+ "&loginid="
										+ loginID;
								int status = new DateService().fetchStatusCode(url);
								if (status == 1) {
									result = true;
								}
								if (status == 4) {
									result = true;
								}
							}
						}
					} catch (Throwable t) {

					}
					if (!result) {
						networkService.reloadLoginIfNeeded(MainTabActivity.this);
						finish();
					}
				}
			}).start();
			notificationMenuName = intent.getStringExtra("name");
			notificationIndex = intent.getStringExtra("index");
			notificationUrl = intent.getStringExtra("url");
			LoginActivity.LoginUser.setLoginId("");
			LoginActivity.LoginUser.setUserId(userID);
			String id = intent.getStringExtra("id");
			if (NotificationService.shownIds != null) {
				NotificationService.shownIds.remove(id + "");
			}
		} else {
			startService(new Intent(this, NotificationService.class));

			if (NotificationService.shownIds != null) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(1);
				nm.cancel(2);
				nm.cancel(3);
				nm.cancel(4);
				if (NotificationService.shownIds.contains("1")) {
					NotificationService.shownIds.remove("1");
				}
				if (NotificationService.shownIds.contains("2")) {
					NotificationService.shownIds.remove("2");
				}
				if (NotificationService.shownIds.contains("3")) {
					NotificationService.shownIds.remove("3");
				}
				if (NotificationService.shownIds.contains("4")) {
					NotificationService.shownIds.remove("4");
				}
			}
		}
		
	    //处理登陆成功后的特殊过场	       
        if(type != null&&(type.toLowerCase().equals("auto") || type.toLowerCase().equals("notification")))
        {
        	loadingDialog = ProgressDialogFactory.createProgressDialog(this);
            RelativeLayout relaDialogRoot = (RelativeLayout)loadingDialog.findViewById(R.id.dialogRoot);
            ViewGroup.LayoutParams lLayout = relaDialogRoot.getLayoutParams();
        	lLayout.width =DensityUtil.dpToPx(100);
          	lLayout.height = DensityUtil.dpToPx(100);
            loadingDialog.setContentView(relaDialogRoot);
            TextView tvMessage = (TextView)loadingDialog.findViewById(R.id.dialogText);
        	tvMessage.setEms(5);
            tvMessage.setText("数据加载...");
            loadingDialog.show();
            new Thread(new Runnable() { 
    			@Override
    			public void run() {
    				if (!networkService.testConnection(MainTabActivity.this, false,DateService.baseUrl)) {
		
    					networkService.reloadLoginIfNeeded(MainTabActivity.this);
						finish();
						
    				}
    				else
    				{
    					Message messageTemp = new Message();
    					messageTemp.what = 101;
    					handler.sendMessage(messageTemp);
    				}
    			}
    		}).start();
        }
        else
        {        	
        	setupTabs(type);
        }
        
	   
		checkForUpdate();
		/** 清空登录成功后的临时数据 */
		LZApplication.getInstance().getSpUtil().setTab1Title("");
		LZApplication.getInstance().getSpUtil().setTab2Title("");
		LZApplication.getInstance().getSpUtil().setTab3Title("");
		LZApplication.getInstance().getSpUtil().setTab4Title("");
	}
	
	private void setupTabs(String type)
	{
		/** Get Configuration File */
		tabConfigLoader = new MenuLoader(this);
		try {

			menuData = tabConfigLoader.loadTabMenus();
		} catch (Throwable t) {
			Log.e("MainTabActivity", String.valueOf(t.getMessage()));
			Intent lIntent = new Intent(this, LoginActivity.class);
			lIntent.putExtra("mode", "reload");
			startActivity(lIntent);
			finish();
			return;
		}
		homeIntent = new Intent(this, WebViewActivity.class);
		homeIntent.putExtra("htmlUrl", getString(R.string.url_homelist));
		homeIntent.putExtra("siteUrl", getString(R.string.url_homelist));
		homeIntent.putExtra("currentTag", "1");
		homeIntent.putExtra("couldLogOut", "1");

		tab2Intent = new Intent(this, WebViewActivity.class);
		tab2Intent.putExtra("htmlUrl",
				(((HashMap) menuData.get("1")).get("ID")).toString());
		tab2Intent.putExtra("siteUrl",
				(((HashMap) menuData.get("1")).get("Url")).toString());
		tab2Intent.putExtra("currentTag", "2");
		tab2Intent.putExtra("couldLogOut", "1");

		tab3Intent = new Intent(this, WebViewActivity.class);
		tab3Intent.putExtra("htmlUrl",
				(((HashMap) menuData.get("2")).get("ID")).toString());
		tab3Intent.putExtra("siteUrl",
				(((HashMap) menuData.get("2")).get("Url")).toString());
		tab3Intent.putExtra("currentTag", "3");
		tab3Intent.putExtra("couldLogOut", "1");

		tab4Intent = new Intent(this, WebViewActivity.class);
		tab4Intent.putExtra("htmlUrl",
				(((HashMap) menuData.get("3")).get("ID")).toString());
		tab4Intent.putExtra("siteUrl",
				(((HashMap) menuData.get("3")).get("Url")).toString());
		tab4Intent.putExtra("currentTag", "4");
		tab4Intent.putExtra("couldLogOut", "1");

		moreIntent = new Intent(this, MoreGroupActivity.class);
		if (notificationUrl != null
				&& Integer.parseInt(notificationIndex) > 3) {
			moreIntent.putExtra("NotificationMenuName", notificationMenuName);
			moreIntent.putExtra("NotificationUrl", notificationUrl);
		}
		setupTabButtons();
		this.createTabs();

		tabHost.setBackgroundColor(Color.argb(255, 231, 227, 231));

		// Set title
		titleText = (TextView) findViewById(R.id.title_text);

		radioTab1.setChecked(true);
		tabHost.setCurrentTabByTag("tab_1");
		if (notificationIndex != null) {
			int index = Integer.parseInt(notificationIndex);
			listTip.add(index+"");
			switch (index) {
			case 1:
				radioTab2.setChecked(true);
				titleText.setText((((HashMap) menuData.get("1")).get("Name"))
						.toString());
				tabHost.setCurrentTabByTag("tab_2");
				break;
			case 2:
				radioTab3.setChecked(true);
				titleText.setText((((HashMap) menuData.get("2")).get("Name"))
						.toString());
				tabHost.setCurrentTabByTag("tab_3");
				break;
			case 3:
				radioTab4.setChecked(true);
				titleText.setText((((HashMap) menuData.get("3")).get("Name"))
						.toString());
				tabHost.setCurrentTabByTag("tab_4");
				break;
			default:
				radioTab5.setChecked(true);
				titleText.setText(R.string.main_more);
				tabHost.setCurrentTabByTag("tab_5");
				break;
			}
		}
        //根据 param 参数切换到指定标签页
		String param = this.getIntent().getStringExtra("param");
		if (!TextUtils.isEmpty(param) && !"".equals(param)) {

			if (!LZApplication.getInstance().getSpUtil().isLoggedIn()) {
				Intent intent = new Intent();
				intent.setAction("custom.dradalio.oa.notifcation.start");
				this.sendBroadcast(intent);
				Intent lIntent = new Intent(MainTabActivity.this, LoginActivity.class);
				lIntent.putExtra("mode", "reload");
				startActivity(lIntent);
				return;
			}
			if (param.indexOf("opentab=1") >= 0) {
				radioTab2.setChecked(true);
				titleText.setText((((HashMap) menuData.get("1")).get("Name")).toString());
				tabHost.setCurrentTabByTag("tab_2");
			} else if (param.indexOf("opentab=2") >= 0) {
				radioTab3.setChecked(true);
				titleText.setText((((HashMap) menuData.get("2")).get("Name")).toString());
				tabHost.setCurrentTabByTag("tab_3");
			} else if (param.indexOf("opentab=3") >= 0) {
				radioTab4.setChecked(true);
				titleText.setText((((HashMap) menuData.get("3")).get("Name")).toString());
				tabHost.setCurrentTabByTag("tab_4");
			} else if (param.indexOf("opentab=4") >= 0) {
				radioTab5.setChecked(true);
				titleText.setText(R.string.main_more);
				tabHost.setCurrentTabByTag("tab_5");
			}
		}
		showTabBadges();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 super.CheckUserCouldLogin();
	}

	private void setupTabButtons() {
		radioTab1.setOnClickListener(new TabClickListener());
		radioTab2.setOnClickListener(new TabClickListener());
		radioTab3.setOnClickListener(new TabClickListener());
		radioTab4.setOnClickListener(new TabClickListener());
		radioTab5.setOnClickListener(new TabClickListener());
		radioTab2
				.setText((((HashMap) menuData.get("1")).get("TabTitle")).toString());
		radioTab3
				.setText((((HashMap) menuData.get("2")).get("TabTitle")).toString());
		radioTab4
				.setText((((HashMap) menuData.get("3")).get("TabTitle")).toString());

		try {
			RadioButton radio1 = (RadioButton) findViewById(R.id.radio_button1);
			Drawable homeIcon = radio1.getCompoundDrawables()[1];
			Drawable drawable = tabConfigLoader.loadDrawable(DateService.baseUrl
					+ (((HashMap) menuData.get("1")).get("TabIcon"))
							.toString());
			drawable.setBounds(0, 0, homeIcon.getIntrinsicWidth(),
					homeIcon.getIntrinsicHeight());
			radioTab2.setCompoundDrawables(null, drawable, null, null);

			drawable = tabConfigLoader.loadDrawable(DateService.baseUrl
					+ (((HashMap) menuData.get("2")).get("TabIcon"))
							.toString());
			drawable.setBounds(0, 0, homeIcon.getIntrinsicWidth(),
					homeIcon.getIntrinsicHeight());
			radioTab3.setCompoundDrawables(null, drawable, null, null);

			drawable = tabConfigLoader.loadDrawable(DateService.baseUrl
					+ (((HashMap) menuData.get("3")).get("TabIcon"))
							.toString());
			drawable.setBounds(0, 0, homeIcon.getIntrinsicWidth(),
					homeIcon.getIntrinsicHeight());
			radioTab4.setCompoundDrawables(null, drawable, null, null);
		} catch (Exception e) {
			Log.e("MainTabActivity", String.valueOf(e.getMessage()));
		}
	}

	private void createTabs() {
		tabHost = this.getTabHost();
		Drawable drawable1 = null, drawable2 = null, drawable3 = null;
		try {

			drawable1 = tabConfigLoader.loadDrawable(DateService.baseUrl
					+ (((HashMap) menuData.get("1")).get("TabIcon"))
							.toString());
			drawable2 = tabConfigLoader.loadDrawable(DateService.baseUrl
					+ (((HashMap) menuData.get("2")).get("TabIcon"))
							.toString());
			drawable3 = tabConfigLoader.loadDrawable(DateService.baseUrl
					+ (((HashMap) menuData.get("3")).get("TabIcon"))
							.toString());
		} catch (Exception e) {
			Log.e("MainTabActivity", String.valueOf(e.getMessage()));
		}
		tabHost.addTab(this
				.newTab(
						"tab_1",
						getString(R.string.main_home),
						getResources().getDrawable(
								SoftParameterReader.getThemeParameter("icon_1_n",
										this)), homeIntent));

		tabHost.addTab(this
				.newTab("tab_2",
						(((HashMap) menuData.get("1")).get("TabTitle"))
								.toString(),
						drawable1, tab2Intent));

		tabHost.addTab(this
				.newTab("tab_3",
						(((HashMap) menuData.get("2")).get("TabTitle"))
								.toString(),
						drawable2, tab3Intent));

		tabHost.addTab(this
				.newTab("tab_4",
						(((HashMap) menuData.get("3")).get("TabTitle"))
								.toString(),
						drawable3, tab4Intent));

		tabHost.addTab(this
				.newTab(
						"tab_5",
						getString(R.string.main_more),
						getResources().getDrawable(
								SoftParameterReader.getThemeParameter("icon_5_n",
										this)), moreIntent));
	}

	private TabHost.TabSpec newTab(String tag, String labelId, Drawable iconDraw,
			Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(labelId, iconDraw)
				.setContent(content);
	}

	private final class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.radio_button1:
				if ("tab_1".equals(tabHost.getCurrentTabTag())) {
					titleText.setText(R.string.main_home);
					// 重新加载当前WebView中的链接
					WebViewActivity.reloadWebView();
				} else {
					String tab1Title = LZApplication.getInstance().getSpUtil().getTab1Title();
					if(!TextUtils.isEmpty(tab1Title))
					{
						titleText.setText(tab1Title);
					}
					else
					{
						titleText.setText(R.string.main_home);
					}
					tabHost.setCurrentTabByTag("tab_1");
				}
				if(LZApplication.getInstance().getSpUtil().isUseQrCode())
				{
					qrcodeButton.setVisibility(View.VISIBLE);
				}
				else
				{
					qrcodeButton.setVisibility(View.GONE);
				}
				break;
			case R.id.radio_button2:
				String tab2Name = (((HashMap) menuData.get("1")).get("Name")).toString();
				if ("tab_2".equals(tabHost.getCurrentTabTag())) {					
					titleText.setText(tab2Name);
					// 重新加载当前WebView中的链接
					WebViewActivity.reloadWebView();
				} else {
					String tab2Title = LZApplication.getInstance().getSpUtil().getTab2Title();
					if(!TextUtils.isEmpty(tab2Title))
					{
						titleText.setText(tab2Title);
					}
					else
					{
						titleText.setText(tab2Name);
					}
					tabHost.setCurrentTabByTag("tab_2");
				}
				LinearLayout tab2tipLinear = (LinearLayout) findViewById(R.id.tabtip_linear2);
				tab2tipLinear.setVisibility(View.GONE);
				qrcodeButton.setVisibility(View.GONE);
				break;
			case R.id.radio_button3:
				String tab3Name = (((HashMap) menuData.get("2")).get("Name")).toString();
				if ("tab_3".equals(tabHost.getCurrentTabTag())) {
					titleText.setText(tab3Name);
					// 重新加载当前WebView中的链接
					WebViewActivity.reloadWebView();
				} else {
					String tab3Title = LZApplication.getInstance().getSpUtil().getTab3Title();
					if(!TextUtils.isEmpty(tab3Title))
					{
						titleText.setText(tab3Title);
					}
					else
					{
						titleText.setText(tab3Name);
					}
					tabHost.setCurrentTabByTag("tab_3");
				}
				LinearLayout tab3tipLinear = (LinearLayout) findViewById(R.id.tabtip_linear3);
				tab3tipLinear.setVisibility(View.GONE);
				qrcodeButton.setVisibility(View.GONE);
				break;
			case R.id.radio_button4:
				String tab4Name = (((HashMap) menuData.get("3")).get("Name")).toString();
				if ("tab_4".equals(tabHost.getCurrentTabTag())) {
					titleText.setText(tab4Name);
					// 重新加载当前WebView中的链接
					WebViewActivity.reloadWebView();
				} else {
					String tab4Title = LZApplication.getInstance().getSpUtil().getTab4Title();
					if(!TextUtils.isEmpty(tab4Title))
					{
						titleText.setText(tab4Title);
					}
					else
					{
						titleText.setText(tab4Name);
					}
					tabHost.setCurrentTabByTag("tab_4");
				}
				LinearLayout tab4tipLinear = (LinearLayout) findViewById(R.id.tabtip_linear4);
				tab4tipLinear.setVisibility(View.GONE);
				qrcodeButton.setVisibility(View.GONE);
				break;
			case R.id.radio_button5:
				titleText.setText(R.string.main_more);
				if ("tab_5".equals(tabHost.getCurrentTabTag())) {
					MoreGroupActivity.reloadActivityGroup(MainTabActivity.this);
				} else {
					tabHost.setCurrentTabByTag("tab_5");
				}
				qrcodeButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	// 获取未读数量
	private void showTabBadges() {

		String loginId = LoginActivity.LoginUser
				.getLoginId();

		if (TextUtils.isEmpty(loginId)) {
			loginId = getSharedPreferences(
					"custom_regist_info", MODE_PRIVATE).getString(
					LZApplication.SP_QRCODE_LOGINID, "");

		}

		String url = DateService.baseUrl
				+ getString(R.string.url_service)
				+ "?handlertype=date_notify&requesttype=badgesql&userid="
				+ LoginActivity.LoginUser.getUserId()
				+ "&tokenid=" + loginId;
		HashMap<String, Object> json = null;
		try {
			json = new DateService().fetchJson(url);
		} catch (Throwable t) {
			Log.e("MainTabActivity", String.valueOf(t.getMessage()));
			t.printStackTrace();
		}
		if (json != null) {
			Iterator<Map.Entry<String, Object>> it = json.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				if (entry.getKey().equals("Other")) {
					HashMap<String, Object> other = (HashMap<String, Object>) entry.getValue();
					new LogoService(this).updateLogo(other.get("LogoVersion").toString(),
							other.get("LogoUrl").toString());
					continue;
				}
				HashMap<String, Object> data = (HashMap<String, Object>) entry
						.getValue();
				String tabIndex = data.get("MenuIndex").toString();
				String count = data.get("Count").toString();
				if (listTip.contains(tabIndex) || Integer.parseInt(count) == 0) {
					continue;
				}
				switch (Integer.parseInt(tabIndex)) {
				case 1:
					LinearLayout tab2tipLinear = (LinearLayout) findViewById(R.id.tabtip_linear2);
					TextView tab2tipText = (TextView) findViewById(R.id.tabtip_text2);
					tab2tipLinear.setVisibility(View.VISIBLE);
					tab2tipText.setText(count);
					break;
				case 2:
					LinearLayout tab3tipLinear = (LinearLayout) findViewById(R.id.tabtip_linear3);
					TextView tab3tipText = (TextView) findViewById(R.id.tabtip_text3);
					tab3tipLinear.setVisibility(View.VISIBLE);
					tab3tipText.setText(count);
					break;
				case 3:
					LinearLayout tab4tipLinear = (LinearLayout) findViewById(R.id.tabtip_linear4);
					TextView tab4tipText = (TextView) findViewById(R.id.tabtip_text4);
					tab4tipLinear.setVisibility(View.VISIBLE);
					tab4tipText.setText(count);
					break;
				default:
					break;
				}
			}
		}
	}

	// ////////////程序更新相关方法////////////////////
	private void checkForUpdate() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					NetworkService networkService = new NetworkService();
					if (networkService.testConnection(MainTabActivity.this,false,
							DateService.baseUrl) && isUpdateAvailable()) {

						handler.sendEmptyMessage(0);
					}
				} catch (Throwable throwable) {

					Log.e("MainTabActivity", throwable.getMessage());
				}
			}

			private boolean isUpdateAvailable() throws Throwable {
				String url = DateService.baseUrl
						+ getString(R.string.url_softupdate);
				HashMap<String, Object> json = new DateService().fetchByType(url, 2);
				int versionCode = getVersionCode(MainTabActivity.this);
				if (Integer.parseInt(json.get("version").toString()) > versionCode) {
					updateUrl = DateService.baseUrl
							+ json.get("url").toString();
					updateDescription = json.get("newfunction").toString();
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						useExternalStorage = true;
					}
					downloadDir = StoragePaths.getAttachmentsDir(MainTabActivity.this);
					apkFileName = json.get("name").toString();
					return true;
				}
				return false;
			}

			private int getVersionCode(Context context) {
				int versionCode = 0;
				try {
					String packageName = context
							.getString(R.string.app_identifier);
					// 获取packagemanager的实例
					PackageManager packageManager = context.getPackageManager();
					PackageInfo packInfo = packageManager.getPackageInfo(
							packageName, 0);
					versionCode = packInfo.versionCode;
				} catch (PackageManager.NameNotFoundException exception) {
					Log.e("MainTabActivity", exception.getMessage());
				}
				return versionCode;
			}
	}).start();
}

	public void downloadApk() {

			downloadThread = new Thread(downloadRunnable);
			downloadThread.start();
	}

	private Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				URL url = new URL(updateUrl);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				
				File dir = new File(downloadDir);
			    if(!dir.exists())
			    {
			    	dir.mkdirs();
			    }
			    
			    FileOutputStream fos;
			    String fileFullPath = downloadDir + apkFileName;
				if (useExternalStorage) {
					File apkFile = new File(fileFullPath);
					fos = new FileOutputStream(apkFile);
				} else {
					fos = openFileOutput(apkFileName, Context.MODE_WORLD_READABLE);
				}

				
				byte buf[] = new byte[1024];
				int count = 0;
				do {
					int numRead = is.read(buf);
					count += numRead;
					downloadProgress = (int) (((float) count / length) * 100);
					handler.sendEmptyMessage(1);
					if (numRead <= 0) {
						handler.sendEmptyMessage(2);
						break;
					}
					fos.write(buf, 0, numRead);
				} while (!cancelDownload);
				fos.close();
				is.close();
			} catch (MalformedURLException me) {
				Log.e("MainTabActivity", me.getMessage());
			} catch (IOException ioe) {
				Log.e("MainTabActivity", ioe.getMessage());
			}
	}
	};

	// 更新handler
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainTabActivity.this);
				builder.setTitle(getString(R.string.update_msg_title));
				String content = getString(R.string.update_msg_content);
				if(updateDescription.trim()!="")
				{
					updateDescription=updateDescription.replaceAll("\\\\n", "\n");
					content=content + "\n" + updateDescription;
				}
				builder.setMessage(content);				
				builder.setPositiveButton(getString(R.string.update_msg_download),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainTabActivity.this);
								builder.setTitle(getString(R.string.update_msg_title));

								LayoutInflater lInflater = LayoutInflater.from(MainTabActivity.this);
								View layout = lInflater.inflate(R.layout.upadateprogress, null);
								progressBar = (ProgressBar) layout.findViewById(R.id.progress);
								builder.setView(layout);
								builder.setNegativeButton(getString(R.string.alert_cancle),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												cancelDownload = true;
											}
								});

								updateDialog = builder.create();
								updateDialog.show();
								downloadApk();
							}
						});
				builder.setNegativeButton(getString(R.string.alert_cancle),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
				});
				builder.create().show();
				break;

				case 1:
					progressBar.setProgress(downloadProgress);
					break;
					
				case 2:
					installApk();
					break;
					case 101:
	    				//正常跳转
	    				setupTabs("auto");
	    		        break;
	    				
				default:
					break;
			}
		}
	};

	private void installApk() {
		File file = new File(downloadDir + apkFileName);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
			LZApplication.getInstance().getSpUtil().setInstallApkPath(downloadDir + apkFileName);
		}
	}

	private void cleanOldDownloads() {
		new Thread(new Runnable() {
			public void run() {
				try{
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						useExternalStorage = true;
					}
					downloadDir = StoragePaths.getAttachmentsDir(MainTabActivity.this);
					File dir= new File(downloadDir);
					File[] files = dir.listFiles();
					java.sql.Date now = new java.sql.Date(System.currentTimeMillis());
					for (File file:files)
					{
						if (file.isFile()) {
							try {
								String filename = file.getName();
								int index = filename.lastIndexOf(".");
								if (index > -1 && index < filename.length() - 1) {
									index += 1;
									String ext = filename.substring(index);
									// 保留 aa 和 apk 文件，其余超过5天的文件删除
									if (!(ext.equals("aa") || ext.equals("apk"))) {
										java.sql.Date date= new java.sql.Date(file.lastModified());
										long c = (now.getTime() - date.getTime()) / (1 * 24 * 60 * 60 * 1000);
										if (c > 5) {
											file.delete();
										}
									}
								}
							}catch(Exception ex) {
								
							}
						}
					}
				}catch(Exception ex) {
					
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(_Instance != null)
		{
			_Instance = null;
		}
		if(group != null)
		{
			group = null;
		}
		
	}
	
	public final static int SCAN_QRCODE_RESULT = 20; 

	private RadioButton radioTab1, radioTab2, radioTab3, radioTab4, radioTab5;
	private TextView titleText;
	private Intent homeIntent, tab2Intent, tab3Intent, tab4Intent, moreIntent;
	private String notificationMenuName, notificationUrl, notificationIndex;
	public static boolean isExit = false;
	public static MainTabActivity _Instance = null;
	public static ActivityGroup group=null;

	private String updateUrl, updateDescription = "", downloadDir,
			apkFileName;
	private boolean useExternalStorage = false, cancelDownload = false;
	private Dialog updateDialog;
	private ProgressBar progressBar;
	private int downloadProgress;
	private Dialog loadingDialog;
	private Thread downloadThread;
	private MenuLoader tabConfigLoader;
	private HashMap<String, Object> menuData;
	public static ArrayList<String> listTip=null;
	private ImageButton qrcodeButton;
}
