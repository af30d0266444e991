/*
 * Hosts a server web page in a pull-to-refresh WebView and bridges the page's JavaScript to native
 * downloads, uploads, QR scanning, tab titles and back navigation. onCreate reads the launching
 * intent, builds the start URL, sets the session cookie, loads the page and configures the view.
 * onResume rebuilds the URL and wires the host screen's title bar and back button. The page calls
 * JavaContactPlugin methods under the name AndroidOpe; those methods post numbered messages to
 * WebViewUIHandler, which updates the download bar, upload dialog and titles. Static fields such
 * as activityRef, currentActivity, sharedWebView, htmlUrl and the upload counters are shared by
 * the handler, the static reload methods and the uploader, and onDestroy clears them.
 */
package dradalio.mobile.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import dradalio.mobile.image.ImageLoader;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.NetworkService;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.report.AppStateReporter;
import dradalio.mobile.file.FileOpener;
import dradalio.mobile.transfer.api.ProgressListener;
import dradalio.mobile.transfer.impl.FileDownloader;
import dradalio.mobile.transfer.impl.HttpParamsProvider;
import dradalio.mobile.transfer.impl.UploaderFactory;
import dradalio.mobile.util.DensityUtil;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.ProgressDialogFactory;
import dradalio.mobile.util.StoragePaths;
import dradalio.mobile.util.TextUtil;
import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.serviceUploadFile.ChooseFileActivity;
import dradalio.mobile.serviceUploadFile.ChoosePhotoActivity;
import dradalio.mobile.serviceUploadFile.FileUploader;
import dradalio.mobile.serviceUploadFile.UploadCallback;
import dradalio.mobile.serviceUploadFile.UploadTypePopupWindow;
import dradalio.mobile.view.LZPullToRefreshWebView;
import dradalio.mobile.view.popup.UrlPopupWindow;
import dradalio.mobile.view.refresh.HeaderLoadingLayout;
import dradalio.mobile.view.refresh.PullToRefreshBase;

/**
 * The Class WebViewActivity.
 */
public class WebViewActivity extends BaseActivity implements UploadCallback {

	/** The activity ref. */
	private static WeakReference<WebViewActivity> activityRef;
	
	/** The current activity. */
	private static WebViewActivity currentActivity;
	
	/** The shared web view. */
	private static WebView sharedWebView;
	
	/** The html url. */
	private static String htmlUrl;
	
	/** The site url. */
	private static String siteUrl;

	/** The current tag. */
	private static String currentTag;

	/** The photo file name. */
	private String photoFileName;

	/** The my popup window. */
	public static UploadTypePopupWindow myPopupWindow = null;
	
	/** The url popup window. */
	private UrlPopupWindow urlPopupWindow = null;
	
	/** The backNavigationAllowed. */
	private boolean backNavigationAllowed = false;
	
	/** The couldLogOut. */
	private String couldLogOut = "1";

	// 控件引用
	/** The content web view. */
	private WebView contentWebView;
	
	/** The web progress bar. */
	private ProgressBar webProgressBar;
	
	/** The title text. */
	private TextView titleText = null;

	/** The input method manager. */
	private InputMethodManager inputMethodManager = null;
	
	/** The title bar layout. */
	private FrameLayout titleBarLayout = null;

	// 文件上传下载
	/** The is stop down load thread. */
	public static boolean isStopDownLoadThread;
	
	/** The download guid. */
	private String downloadGuid;
	
	/** The loading dialog. */
	private Dialog loadingDialog;
	
	/** The upload file's folder type. */
	public static String folderType = null;
	
	/** The upload file's folder. */
	public static String folder = null;
	
	/** The upload file's isSaveFileInfo. */
	public static String isSaveFileInfo = null;
	
	/** The upload file's filterFiles. */
	public static String filterFiles = null;
	
	/** The selectedFiles. */
	private List<File> selectedFiles = new ArrayList<File>();
	
	/** The downloadExecutor. */
	private Executor downloadExecutor = null;
	
	/** The upload Dialog. */
	public static Dialog uploadDialog = null;
	
	/** The upload Dialog text. */
	private static TextView uploadDialogText;
	
	/** The uploadDialogRef. */
	private WeakReference<Dialog> uploadDialogRef;
	
	/** The uploadTextRef. */
	private WeakReference<TextView> uploadTextRef;
	
	/** The mCurrentUploadingFileId. */
	public static String mCurrentUploadingFileId = null;
	
	/** The downloadResultText. */
	private TextView downloadResultText;
	
	/** The downloadProgressBar. */
	private ProgressBar downloadProgressBar;
	
	/** The downloadProgressLayout. */
	private LinearLayout downloadProgressLayout;

	/** The lastUploadFile. */
	private boolean lastUploadFile = false;

	/** The mUploadFilesCount. */
	public static int mUploadFilesCount = 0;
	
	/** The failedUploadFiles. */
	private Map<Integer, String> failedUploadFiles = new HashMap<Integer, String>();
	
	/** The mLastUploadFileIndex. */
	public static int mLastUploadFileIndex = -1;
	
	/** The mSelectedFileCount. */
	public static int mSelectedFileCount = 0;
	
	/** The retryLimit. */
	private int retryLimit = 1;
	
	/** The upload result. */
	private String uploadResult = "";

	/** The file path callback. */
	private ValueCallback<Uri> filePathCallback;

	/** The last loaded url. */
	private String lastLoadedUrl = "";

	/** The uploadManager. */
	private FileUploader uploadManager;
	
	// 自定义WebViewActvity页面标题栏
	private String qrcodeTitle;

	/** The refresh button. */
	private Button refreshButton;

	/**
	 * Name of the launching screen, taken from an intent extra. "QRCodeActivity" selects the
	 * standalone qrcode_webview layout with its own title and back buttons. "openwebview" selects
	 * the template URL branch in onCreate. Any other value takes the embedded path, which reaches
	 * into getParent() for the title, logout button and title bar views.
	 */
	private String fromActivityName;
	
	/**
	 * Relative path from R.string.url_setsession. It is appended to DateService.baseUrl, and the
	 * real page goes URL-encoded into its targeturl query parameter together with theme, device
	 * type, app id, version, login id and user id.
	 */
	private String sessionUrl;

	/**
	 * 下拉刷新WebView控件
	 */
	private LZPullToRefreshWebView pullToRefreshWebView;

	/**
	 * Inits the components.
	 */
	private void initComponents() {
		// The order matters. The handler constructor clears the previous static activityRef, and
		// the next line installs a fresh weak reference to this instance. Messages handled
		// afterwards therefore resolve to this activity, and initUploadDialog can use
		// currentActivity as its context.
		uiHandler = new WebViewUIHandler();
		activityRef = new WeakReference<>(this);
		currentActivity = activityRef.get();
		initUploadDialog();
		// onResume calls this method on every resume for non-QR screens, so the null check keeps
		// one single-thread executor per instance. The same executor is handed to FileUploader
		// below.
		if (downloadExecutor == null) {
			downloadExecutor = Executors.newSingleThreadExecutor();
		}
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A new FileUploader is created on every call and receives this activity as its
		// UploadCallback. Its progress and result callbacks come back through the upload* methods
		// further down.
		uploadManager = new FileUploader(this, downloadExecutor);
	}
	
	/** The ui handler. */
	WebViewUIHandler uiHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a network connection the activity finishes at once and no views are looked up,
		// so none of the view fields are set on that path.
		super.onCreate(savedInstanceState);
		LogUtil.log("WebViewActivity","===== Web : OnCreate =====");
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取网络连接状态
		NetworkService ns = new NetworkService();
		if (!ns.isNetworkAvailable(WebViewActivity.this)) {
			ns.showNetworkError(WebViewActivity.this);
			this.finish();
		} else {

			// These extras overwrite the static htmlUrl, siteUrl and currentTag. A newly created
			// instance therefore replaces the values that reloadWebView and the back scripts use.
			Intent intent = getIntent();
			if (intent != null) {
				// WebViewActivity接收的Intent
				htmlUrl = intent.getStringExtra("htmlUrl");
				siteUrl = intent.getStringExtra("siteUrl");
				currentTag = intent.getStringExtra("currentTag");
				intent.getStringExtra("refresh");
				couldLogOut = intent.getStringExtra("couldLogOut");
				fromActivityName = intent.getStringExtra("fromActivityName");
			}
			//////////////////////////////////////WebView加载数据进度加载对话框///////////////////////////////////////////////////////
			if ("QRCodeActivity".equals(fromActivityName)) {
				loadingDialog = ProgressDialogFactory.createProgressDialog(this);
			} else {
				// Embedded screens run inside a parent activity, so the loading dialog is built on
				// getParent(). QR screens are standalone and use this activity as the context.
				loadingDialog = ProgressDialogFactory.createProgressDialog(this.getParent());
			}
			// 样式设置
			RelativeLayout dialogRoot = (RelativeLayout) loadingDialog
					.findViewById(R.id.dialogRoot);
			// The dialog root is resized to a 100dp square through DensityUtil, then set again as
			// the content view so the new layout params apply.
			ViewGroup.LayoutParams lp = dialogRoot.getLayoutParams();
			lp.width = DensityUtil.dpToPx(100.0F);
			lp.height = DensityUtil.dpToPx(100.0F);
			loadingDialog.setContentView(dialogRoot);
			TextView dialogText = (TextView) loadingDialog.findViewById(R.id.dialogText);
			dialogText.setEms(5);
			dialogText.setText("数据加载...");
			loadingDialog.setCanceledOnTouchOutside(true);
			// 初始化ActivityRef对象、上传对话框、下载线程池、输入法管理器、文件上传管理器
			if (fromActivityName != null && fromActivityName.equals("QRCodeActivity")) {
				initComponents();
			}
			// 如果是二维码扫描功能的当前WebView
			if ("QRCodeActivity".equals(fromActivityName)) {
				// For QR screens siteUrl becomes the page URL itself. That value is embedded in
				// the checkIsCanGoBackForAndroid calls made on back presses.
				siteUrl = htmlUrl;
				setContentView(R.layout.qrcode_webview);

				// titleBarLayout is later used as the anchor when case 13 in the handler shows the
				// upload type popup.
				titleBarLayout = (FrameLayout) findViewById(R.id.webview_fl_title_bar_for_codeActivity);
				final FrameLayout titleView = (FrameLayout) findViewById(R.id.titleview);

				qrcodeTitle = intent.getStringExtra("qrcodeTitle");
				// 设置当前WebViewActivity页面标题
				TextView tv = (TextView) findViewById(R.id.title_text);
				tv.setText(qrcodeTitle);
				//获取当前WebViewActivity页面标题栏布局对象，设置背景色
				View titleBar = findViewById(R.id.qrcode_webview_titlebar);
				// The title bar background is a drawable resource id that SoftParameterReader
				// picks for the current theme.
				titleBar.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("title_bg", WebViewActivity.this)));

				// 刷新按钮
				refreshButton = (Button) findViewById(R.id.btn_refresh);
				refreshButton.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						// The URL popup needs the current address, so the tap does nothing until
						// the WebView reports a non-empty URL.
						if (contentWebView == null || TextUtils.isEmpty(contentWebView.getUrl())) {
							return;
						}
						urlPopupWindow = new UrlPopupWindow(WebViewActivity.this,contentWebView.getUrl());
						urlPopupWindow.show(titleView, 0, 0);
					}
				});

				// 后退按钮
				Button backButton = (Button) findViewById(R.id.btn_back);
				backButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						onBackPressed();
					}
				});
			}
			// 清空用户选项卡标题
			if (!TextUtils.isEmpty(currentTag)) {
				// Clears the stored title for tab 1 to 4. Handler case 12 later stores the page's
				// own title under the same tag. Any other tag value is ignored.
				if (currentTag.equals("1")) {
					LZApplication.getInstance().getSpUtil().setTab1Title("");
				} else if (currentTag.equals("2")) {
					LZApplication.getInstance().getSpUtil().setTab2Title("");
				} else if (currentTag.equals("3")) {
					LZApplication.getInstance().getSpUtil().setTab3Title("");
				} else if (currentTag.equals("4")) {
					LZApplication.getInstance().getSpUtil().setTab4Title("");
				}
			}

			String fromactivitygroup = intent.getStringExtra("fromactivitygroup");
			
			// 获取软件参数
			SharedPreferences preferences = getSharedPreferences("custom_soft_parameter", MODE_PRIVATE);
			// 当前主题皮肤
			String theme = preferences.getString("soft_theme", getString(R.string.soft_theme));
			// 当前用户名
			String loginId = LoginActivity.LoginUser.getLoginId();
			// 当前用户ID
			String userId = LoginActivity.LoginUser.getUserId();
			// 重点URL请求参数
			sessionUrl = getString(R.string.url_setsession);
			// 获取当前应用标识
			JavaContactPlugin plugin = new JavaContactPlugin();
			// GetAppVersion returns "0" when the package named by R.string.app_identifier cannot
			// be found. In that case the URL carries appversion=0.
			String appid = plugin.GetAppID();
			String appVersion = plugin.GetAppVersion();
			// Defaults to an empty string when no device type has been saved in the
			// custom_regist_info preferences.
			String appDevicetype = getSharedPreferences("custom_regist_info", MODE_PRIVATE).getString("devicetype", "");
			Log.d("WebViewActivity", "AppDeviceType:" + appDevicetype + "====AppID:" + appid + "====AppVersion:" + appVersion);
			// 如果不是二维码扫描界面跳转的WebViewActivity
			if (!"QRCodeActivity".equals(fromActivityName)) {
				
				if ("openwebview".equals(fromActivityName)) {
					// siteUrl is a relative template here. Each placeholder is replaced, and null
					// values become empty strings. For example, with userId "42" the template
					// "m/p?u={UserID}&d={appdevicecode}" becomes baseUrl + "m/p?u=42&d=Android".
					// The {appdevicecode} placeholder is always filled with "Android".
					htmlUrl = DateService.baseUrl + siteUrl;
					htmlUrl = htmlUrl.replace("{appdevicecode}", "Android")
							.replace("{appdevicetype}", appDevicetype == null ? "" : appDevicetype)
							.replace("{appid}", appid == null ? "" : appid)
							.replace("{appversion}", appVersion == null ? "" : appVersion)
							.replace("{UserID}", userId == null ? "" : userId);
				} else {
					// Wraps the target in the session URL. Only htmlUrl is encoded, using the
					// one-argument URLEncoder.encode, which relies on the platform default
					// charset. The theme, ids and version are appended as they are.
					htmlUrl = DateService.baseUrl + sessionUrl + "?mobiletheme="
							+ theme + "&appdevicetype=" + appDevicetype + "&appid=" + appid
							+ "&appversion=" + appVersion + "&loginid=" + loginId + "&userid="+ userId + "&targeturl=" + URLEncoder.encode(htmlUrl);
				}

				// Both branches set the same R.layout.webview. The first inflates it through the
				// parent activity's LayoutInflater.
				if (fromactivitygroup == "1") {
					LayoutInflater inflater = LayoutInflater.from(this.getParent());
					View viewWeb = inflater.inflate(R.layout.webview, null);
					setContentView(viewWeb);
				} else {
					setContentView(R.layout.webview);
				}
				
			}

			// These views are looked up in whichever layout was set above. The download bar starts
			// hidden, and handler message 0 shows it when a download begins.
			downloadProgressLayout = (LinearLayout) findViewById(R.id.linerDownLoadProgressBar);
			downloadProgressBar = (ProgressBar) findViewById(R.id.downloadbar);
			downloadResultText = (TextView) findViewById(R.id.download_result);
			downloadProgressLayout.setVisibility(View.GONE);
			
			webProgressBar = (ProgressBar) findViewById(R.id.progressbarforwebview);
			
			Log.d("WebViewActivity", "Url地址-----" + htmlUrl);
			// The session id cookie is stored for htmlUrl, and the cookie store is synced before
			// loadUrl, so the first request already carries LZApplication.loginSessionID.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(htmlUrl, LZApplication.loginSessionID);
			CookieSyncManager.getInstance().sync();
			
			// 初始化PullWebView控件
			pullToRefreshWebView = (LZPullToRefreshWebView) findViewById(R.id.webview);
			pullToRefreshWebView.setPullRefreshEnabled(true);
			HeaderLoadingLayout headerLayout = pullToRefreshWebView.getHeaderLoadingLayout();
			headerLayout.setRefreshingLabel("正在刷新...");
			// contentWebView is the WebView inside the pull-to-refresh wrapper. The load is issued
			// before setupPullToRefresh and setupWebView configure the listeners, settings and
			// clients.
			contentWebView = pullToRefreshWebView.getRefreshableView();
			contentWebView.loadUrl(htmlUrl);
			setupPullToRefresh();
			setupWebView();
		}

	}

	/**
	 * 设置下拉刷新的回调，下拉时重新加载最后访问的地址
	 */
	private void setupPullToRefresh() {

		// A pull-down reloads lastLoadedUrl, which only shouldOverrideUrlLoading sets, for in-app
		// links. Before any link has been followed it is empty, and the refresh header is closed
		// at once without reloading. Otherwise onPageFinished or onReceivedError closes it.
		pullToRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.RefreshListener<WebView>() {

					public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
						if (TextUtils.isEmpty(lastLoadedUrl)) {
							pullToRefreshWebView.onPullDownRefreshComplete();
						} else {
							contentWebView.loadUrl(lastLoadedUrl);
						}
					}

					// Pulling up is not handled; only the pull-down refresh is used.
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
					}
				});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Logs the lifecycle step only; no state changes.
		LogUtil.log("WebViewActivity","==========onRestart==========");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.log("WebViewActivity","==========onStart==========");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// onResume runs on every return to the screen. For non-QR screens it rebuilds htmlUrl from
		// the intent, sets up the shared components again, and rewires the host's back button and
		// title views. It does not reload the page.
		super.onResume();
		LogUtil.log("WebViewActivity","已选图像数量:" + LZApplication.mSelectedPhotoSparseArray.size());
		// 获取当前网络状态
		NetworkService ns = new NetworkService();
		if (!ns.isNetworkAvailable(WebViewActivity.this)) {
			ns.showNetworkError(WebViewActivity.this);
			this.finish();
		} else {

			// 初始化ActivityRef对象、上传对话框、下载线程池、输入法管理器、文件上传管理器
			if (!"QRCodeActivity".equals(fromActivityName)) {
				initComponents();
			}

			// 获取当前Intent
			Intent intent = this.getIntent();

			// 重新获取Intent参数
			htmlUrl = intent.getStringExtra("htmlUrl");
			currentTag = intent.getStringExtra("currentTag");
			couldLogOut = intent.getStringExtra("couldLogOut");
			fromActivityName = intent.getStringExtra("fromActivityName");

			// 获取软件参数
			SharedPreferences preferences = this.getSharedPreferences("custom_soft_parameter", MODE_PRIVATE);
			// 当前主题皮肤
			String theme = preferences.getString("soft_theme", getString(R.string.soft_theme));
			// 当前用户名
			String loginId = LoginActivity.LoginUser.getLoginId();
			String userId = LoginActivity.LoginUser.getUserId();
			// 重点URL参数
			sessionUrl = getString(R.string.url_setsession);
			// 获取当前应用标识
			JavaContactPlugin plugin = new JavaContactPlugin();
			String appid = plugin.GetAppID();
			String appVersion = plugin.GetAppVersion();
			String appDevicetype = getSharedPreferences("custom_regist_info", MODE_PRIVATE).getString("devicetype", "");

			// 拼接模块完整地址
			if (!"QRCodeActivity".equals(fromActivityName)) {
				
				// On this path the session wrapper form is always used, including for
				// "openwebview" launches that onCreate built from the template. The no-argument
				// reloadWebView loads this value.
				htmlUrl = DateService.baseUrl + sessionUrl + "?mobiletheme=" + theme + "&appdevicetype=" + appDevicetype 
						+ "&appid=" + appid + "&appversion=" + appVersion
						+ "&loginid=" + loginId + "&userid=" + userId + "&targeturl=" + URLEncoder.encode(htmlUrl);
				
				siteUrl = intent.getStringExtra("siteUrl");
			}

			// 初始化WebView
			pullToRefreshWebView = (LZPullToRefreshWebView) findViewById(R.id.webview);
			pullToRefreshWebView.setPullRefreshEnabled(true);
			HeaderLoadingLayout headerLayout = pullToRefreshWebView.getHeaderLoadingLayout();
			headerLayout.setRefreshingLabel("正在刷新...");
			// sharedWebView is the inner WebView of the same wrapper, so the static reloadWebView
			// methods act on the page this instance shows until onDestroy clears it.
			sharedWebView = pullToRefreshWebView.getRefreshableView();

			if (!"QRCodeActivity".equals(fromActivityName)) {
				// 获取当前上是否允许用户注销 1：允许 0：不允许
				couldLogOut = intent.getStringExtra("couldLogOut");
			}
			
			//建立返回按钮对象 
			Button backButton = null;
			//如果是二维码扫描界面跳转的WebViewActivity
			if ("QRCodeActivity".equals(fromActivityName)) {
				// QR screens keep the back button from their own layout. Only its themed
				// background and click handler are set here.
				Button qrBackButton = (Button) findViewById(R.id.btn_back);
				qrBackButton.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", WebViewActivity.this)));
				qrBackButton.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", WebViewActivity.this)));
				qrBackButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						onBackPressed();
					}
				});
			} else {
				//如果不是二维码扫描界面跳转的WebViewActivity，但能用户注销：需要获取到当前页面的返回键按钮对象
				if (couldLogOut == "1") {
					// The host's logout button serves as the back button. Its position depends on
					// couldLogOut: "1" looks one parent level up, and otherwise two levels up in
					// the activity nesting.
					backButton = (Button) this.getParent().findViewById(R.id.btn_logout);
				} else {
					backButton = (Button) this.getParent().getParent().findViewById(R.id.btn_logout);
				}
				// The logout button gets the themed back-button background while this page is
				// shown.
				backButton.setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("btn_back", WebViewActivity.this)));
				
				//获取当前页面的标题对象，用于设置指定的标题
				if (couldLogOut == "1") {
					// titleText is only set on this embedded path. Handler case 12 skips title
					// updates while it is null, which it stays for QR screens.
					titleText = (TextView) this.getParent().findViewById(R.id.title_text);
				} else {
					titleText = (TextView) this.getParent().getParent().findViewById(R.id.title_text);
				}
				//获取标题栏布局对象（为使用与设置标题栏背景色）
				if (couldLogOut == "1") {
					titleBarLayout = (FrameLayout) this.getParent().findViewById(R.id.webview_fl_title_bar);
				} else {
					titleBarLayout = (FrameLayout) this.getParent().getParent().findViewById(R.id.webview_fl_title_bar);
				}
			}

			// 判断是否有返回按钮，有则显示，没有在不显示
			if (backButton != null) {
				// backButton is only non-null on the embedded path, so the QR button wired above
				// keeps its own listener.
				backButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(new OnClickListener() {

					public void onClick(View view) {
						// The page decides whether a back step is possible.
						// checkIsCanGoBackForAndroid receives siteUrl if the page defines it;
						// otherwise the script falls back to history.back() or reports false
						// through AndroidOpe.CheckIsCanGoBackForAndroid.
						if ("QRCodeActivity".equals(fromActivityName)) {
							if (contentWebView.canGoBack()) {
								backNavigationAllowed = false;
								// The print-view special case needs both "&showtype=print" and the
								// commonexpand index path at a position after the start of the
								// lower-cased URL. Only then is history.back() the fallback.
								if (contentWebView.getUrl().toLowerCase().indexOf("&showtype=print") > 0&& contentWebView.getUrl().toLowerCase().indexOf("commonmodel/commonexpand/main/index.aspx") > 0) {
									contentWebView.loadUrl("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"" + siteUrl + "\");}else{history.back();}");
								} else {
									contentWebView.loadUrl("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"" + siteUrl + "\");}else{AndroidOpe.CheckIsCanGoBackForAndroid(false)}");
								}
							} else {
								finish();
							}
							
						} else {
							// The flag is reset before the script runs. CheckIsCanGoBackForAndroid
							// sets it again from the page's answer, so a value from an earlier
							// press is not reused.
							backNavigationAllowed = false;
							contentWebView.loadUrl("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"" + siteUrl + "\");}else{history.back();}");
						}
					}
				});
			}
			
			// Resetting isExit means the "press again to exit" toast in CheckIsCanGoBackForAndroid
			// starts fresh on every resume.
			MainTabActivity.isExit = false;
			// Catching Throwable keeps a failing badge or undo-count lookup from aborting
			// onResume; the failure is only logged.
			try {
				AppStateReporter.setBadgeCount(WebViewActivity.this,new DateService().getUndoCount(WebViewActivity.this));
			} catch (Throwable e) {				
				Log.e("WebViewActivity", String.valueOf(e.getMessage()));
			}

			// 初始化完毕

		}
	}

	/**
	 * Setup web view.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		// JavaScript is required for the AndroidOpe bridge and the back scripts. File access is
		// off. Wide viewport plus overview mode fits the page to the screen width.
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setAllowFileAccess(false);
		contentWebView.getSettings().setBuiltInZoomControls(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.getSettings().setLoadWithOverviewMode(true);

		// LogUtil.isCacheEnabled switches between always fetching from the network and the default
		// cache with the app cache turned on.
		if (!LogUtil.isCacheEnabled) {
			contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		} else {
			contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 加载默认的缓存模式
			contentWebView.getSettings().setAppCacheEnabled(true); // 启用缓存页面
		}
		
		// Giving the WebView focus lets the page's inputs receive the keyboard without a tap on
		// the view first.
		contentWebView.requestFocus();
		contentWebView.setPadding(0, 0, 0, 0);
		contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		contentWebView.setWebViewClient(new WebViewClient() {

			// Both branches return true, so the WebView never follows a link itself. Server links
			// are loaded here and remembered as lastLoadedUrl for pull-to-refresh. Other links
			// leave the app through ACTION_VIEW.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本服务器以外的网页交给外部应用打开，不在带AndroidOpe的WebView中加载
				if (!DateService.isServerUrl(url)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				lastLoadedUrl = url;
				return true;
			}

			// No prompt is offered to the user, so a page with an invalid certificate simply stops
			// loading.
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}

			// Pull-to-refresh is switched on again at every page start, so DisableDownRefresh only
			// lasts until the next navigation.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pullToRefreshWebView.setPullRefreshEnabled(true);
				findViewById(R.id.linerProgressBar).setVisibility(View.GONE);

				if (loadingDialog != null && !loadingDialog.isShowing() && !pullToRefreshWebView.isPullRefreshing() && !WebViewActivity.this.isFinishing()) {
				}
			}

			// The refresh header is closed and the loading dialog dismissed at the end of every
			// load, whether the load came from a pull, a link or reloadWebView.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				findViewById(R.id.linerProgressBar).setVisibility(View.GONE);
				pullToRefreshWebView.onPullDownRefreshComplete();

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

			}

			// The toast shows "code/description". The refresh header is closed here as well, so a
			// failed pull does not leave it spinning.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("WebViewActivity", "error="+description);
				Toast.makeText(WebViewActivity.this,
						errorCode + "/" + description, Toast.LENGTH_LONG).show();

				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				pullToRefreshWebView.onPullDownRefreshComplete();
			}
		});

		// This client handles title text, window progress and the JavaScript alert and confirm
		// dialogs. It is passed to the ProgressWebChromeClient constructor rather than installed
		// directly.
		final WebChromeClient dialogChromeClient = new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				// 显示页面加载进度
				WebViewActivity.this.setTitle("页面加载中，请稍候..." + progress + "%");
				// Window progress runs from 0 to 10000, so a page percent is multiplied by 100;
				// for example, 45% becomes 4500. At 100 the title returns to the app name.
				WebViewActivity.this.setProgress(progress * 100);
				if (progress == 100) {
					WebViewActivity.this.setTitle(R.string.app_name);
				}
			}

			public void onReceivedTitle(WebView view, String title) {
				WebViewActivity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}

			// The dialog cannot be cancelled, so the only way out is OK. That always calls
			// result.confirm(), which releases the script waiting on alert(). Returning true tells
			// the WebView the dialog is handled here.
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						WebViewActivity.this);
				alertDialog.setTitle(R.string.alert_title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();// 处理结果为确定状态同时唤醒WebCore线程
							}
						});
				alertDialog.setCancelable(false);
				alertDialog.create();
				alertDialog.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						WebViewActivity.this);
				alertDialog.setTitle("带选择的对话框");
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();// 处理结果为确定状态同时唤醒WebCore线程
							}
						});
				alertDialog.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();// 处理结果为取消状态同时唤醒WebCore线程
							}
						});
				alertDialog.setCancelable(false);
				alertDialog.create();
				alertDialog.show();
				return true;
			}

		};

		// 绑定Android方法类
		contentWebView.addJavascriptInterface(new JavaContactPlugin(),"AndroidOpe");

		contentWebView.setWebChromeClient(new ProgressWebChromeClient(dialogChromeClient){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e("WebViewActivity", newProgress + "");
			    if(newProgress==100){
			    	webProgressBar.setVisibility(View.GONE);
			    }else{
			    	if(webProgressBar!=null && pullToRefreshWebView!=null){
			    		if(!pullToRefreshWebView.isPullRefreshing() && !WebViewActivity.this.isFinishing()){
			    			if(webProgressBar.getVisibility()==View.GONE){
            			    	webProgressBar.setVisibility(View.VISIBLE);
            			    }
			    			
			    			webProgressBar.setProgress(newProgress);
			    		}			    		
			    	}
			    }
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				filePathCallback = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, getString(R.string.chooser_title)),1111);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				filePathCallback = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				WebViewActivity.this.startActivityForResult(Intent.createChooser(intent, getString(R.string.chooser_title)),1111);
			}

			@Override
			public void openFileChooser( ValueCallback<Uri> valueCallback, String acceptType,String capture) {
				Log.i("WebViewActivity", "4.1===" + acceptType + "===" + capture);
				filePathCallback = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				WebViewActivity.this.startActivityForResult(Intent.createChooser(intent,getString(R.string.chooser_title)),1111);
			}
		});
		
		// Download links from the page are handed to the system through MyWebViewDownLoadListener
		// instead of being saved by the app.
		contentWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	/**
	 * 交给系统打开下载地址
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		/**
		 * Only the URL is used. The user agent, content disposition, MIME type and length are
		 * ignored, and the URL opens through ACTION_VIEW in whatever app handles it.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * The Class JavaContactPlugin.
	 */
	public class JavaContactPlugin {
		
		/**
		 * Instantiates a new java contact plugin.
		 */
		public JavaContactPlugin() {

		}

		/**
		 * Gets the use mode.
		 *
		 * @return the use mode
		 */
		public String GetUseMode() {
			// Returns the constant "cs" to the page.
			return "cs";
		}

		/**
		 * Gets the app id.
		 *
		 * @return the app id
		 */
		public String GetAppID() {
			// App id from R.string.app_id. It is also sent in the appid query parameter of the
			// start URL.
			return getString(R.string.app_id);
		}

		/**
		 * Gets the app version.
		 *
		 * @return the app version
		 */
		public String GetAppVersion() {
			// Reads versionCode of the package named by R.string.app_identifier. If that package
			// is not installed, the error is logged and "0" is returned.
			int versionCode = 0;
			try {
				String packageName = getString(R.string.app_identifier);
				PackageManager packageManager = getPackageManager();
				PackageInfo packageinfo = packageManager.getPackageInfo(packageName, 0);
				versionCode = packageinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				Log.e("WebViewActivity", e1.getMessage());
			}
			return String.valueOf(versionCode);
		}

		/**
		 * Download file.
		 *
		 * @param uploadmode the uploadmode
		 * @param afiid the afiid
		 * @param filename the filename
		 * @param filepath the filepath
		 * @return the string
		 */
		public String DownLoadFile(final String uploadmode, final String afiid, final String filename,final String filepath) {

			// A new download starts only while the download bar is hidden, so a request made
			// during a running download is ignored. The method returns "" in every case; progress
			// reaches the user through handler messages, not through the return value.
			LinearLayout lin = (LinearLayout) WebViewActivity.this.findViewById(R.id.linerDownLoadProgressBar);
			if (lin.getVisibility() != View.VISIBLE) {

				// Message 0 resets the bar to 0% and makes it visible before the worker thread
				// starts.
				Message msg = uiHandler.obtainMessage();
				msg.what = 0;
				uiHandler.sendMessage(msg);
				// file path
				File savePathResult;
				String savePathResultStr;

				Environment.getExternalStorageDirectory();
				savePathResultStr = StoragePaths.getAttachmentsDir(WebViewActivity.this);
				savePathResult = new File(savePathResultStr);

				// 文件重名时在文件名后追加序号
				String tmp = filename;
				boolean checkExist = true;
				int copyNumber = 1;
				while (checkExist) {
					File f = new File(savePathResult, tmp);
					// 文件是否存在
					if (!f.exists()) {
						checkExist = false;
						break;
					}
					// The split is at the last dot, so "a.b.pdf" becomes "a.b-1.pdf". A name with
					// no dot gets the suffix and an empty extension. ".cfg" splits into "" and
					// ".cfg", giving "-1.cfg".
					String fileNameNoEx = filename.lastIndexOf(".") < 0 ? filename : filename.substring(0,
							filename.lastIndexOf("."));// 文件名，不包含扩展名和点

					String fileExt = filename.substring(fileNameNoEx.length());// 获取文件扩展名，包含扩展名和点，无扩展名时为空

					String tmpNameNoEx = fileNameNoEx + "-" + copyNumber;

					tmp = tmpNameNoEx + fileExt;

					copyNumber++;
				}

				// Canonical path check: a name that resolves outside the attachments directory,
				// for example through "../", posts message -1 and returns without starting a
				// thread.
				if (!isInsideDir(savePathResult, new File(savePathResult, tmp))) {
					Message errMsg = uiHandler.obtainMessage();
					errMsg.what = -1;
					uiHandler.sendMessage(errMsg);
					return "";
				}

				// A random id identifies this transfer. It is kept in downloadGuid so
				// cancelDownload can add it to FileDownloader.canceledTaskIds.
				final String downloadFileGuid = UUID.randomUUID().toString().trim();
				// 下载URL地址
				downloadGuid = downloadFileGuid;
				String url = filepath;
				// Relative paths are resolved against DateService.baseUrl. The check is
				// case-insensitive, and a URL starting with "https" also passes as absolute.
				if (!url.toLowerCase().startsWith("http")) {
					url = DateService.baseUrl + url;
				}
				
				final String path = url;// 初始化
				final String diskFilename = tmp;  // 本地保存文件名
				isStopDownLoadThread = false;

				new Thread(new Runnable() {

					// tryTimes is a field of this Runnable, so it survives the nested run() calls.
					// Each run tries the uploadmode protocol, then on an exception the other one
					// ("ftp" when uploadmode is "http", otherwise "http"). If both throw, run() is
					// entered again while tryTimes is below 5, so at most six runs happen before
					// message -1 hides the bar.
					int tryTimes = 0;

					// 当前线程主体
					public void run() {
						try {
							Log.d("WebViewActivity", "当前尝试第--" + tryTimes + "--次下载1");
							// Both placeholders in the path template are filled per attempt:
							// {uploadmode} with the protocol and {afiid} with the file id from the
							// page.
							String url = path.replace("{uploadmode}",uploadmode).replace("{afiid}", afiid);
							FileDownloader fd = new FileDownloader(new HttpParamsProvider().getParams());
							fd.download(url, savePathResultStr, diskFilename,downloadFileGuid, "",new ProgressListener() {
								
								// Maps downloader status to handler messages. Success and progress
								// become message 1 with "filepath", a percent string and byte
								// counts; success always sends "100%", which makes the handler
								// open the file. "File not found" and failure become message -1.
								// The callback only posts messages, so it can run off the UI
								// thread.
								public void onDownloadProgress(String status,long progress, long downloadLength, long fileSize,File saveDir, Object source) {
									if (status.equals(LZApplication.FTP_DOWN_SUCCESS)) {
										LogUtil.log("WebViewActivity","-----下载成功");

										Message msg = uiHandler.obtainMessage();
										msg.what = 1;

										// The full local path is rebuilt from the save directory
										// and the chosen unique name; the handler opens this path
										// once the download completes.
										String filepath = savePathResult.getPath()+ "/" + diskFilename;

										Bundle b = new Bundle();
										b.putString("filepath", filepath);
										b.putString("progress", "100%");
										b.putLong("downlength", downloadLength);
										b.putLong("filelength", fileSize);

										msg.setData(b);

										uiHandler.sendMessage(msg);
									} else if (status.equals(LZApplication.FTP_DOWN_LOADING)) {

										LogUtil.log("WebViewActivity","-----xiazai---" + progress + "%");

										Message msg = uiHandler.obtainMessage();
										msg.what = 1;

										String filepath = savePathResult.getPath()+ "/" + diskFilename;

										Bundle b = new Bundle();
										b.putString("filepath", filepath);
										b.putString("progress", progress + "%");
										b.putLong("downlength", downloadLength);
										b.putLong("filelength", fileSize);
										msg.setData(b);

										uiHandler.sendMessage(msg);

									} else if (status.equals(LZApplication.FTP_FILE_NOTEXISTS)) {

										Message msg = uiHandler.obtainMessage();
										msg.what = -1;

										uiHandler.sendMessage(msg);
									} else if (status.equals(LZApplication.FTP_DOWN_FAIL)) {
										LogUtil.log("WebViewActivity","-----下载失败");
										Message msg = uiHandler.obtainMessage();
										msg.what = -1;
										uiHandler.sendMessage(msg);
									}
								}
							});
						} catch (Exception e1) {
							try {
								Log.d("WebViewActivity","当前尝试第--" + tryTimes + "--次下载2");
								// 换用另一种协议重试
								// 当前一次下载采用的协议
								String initProtocol = "";
								// The retry swaps the protocol: "ftp" when uploadmode was "http",
								// otherwise "http".
								if ("http".equals(uploadmode)) {
									initProtocol = "ftp";
								} else {
									initProtocol = "http";
								}

								String url = path.replace("{uploadmode}",initProtocol).replace("{afiid}", afiid);
								FileDownloader fd = new FileDownloader(new HttpParamsProvider().getParams());
								fd.download(url, savePathResultStr,diskFilename, downloadFileGuid,"", 
										new ProgressListener() {
											public void onDownloadProgress(String status,long progress, long downloadLength, long fileSize,File saveDir, Object source) {
												if (status.equals(LZApplication.FTP_DOWN_SUCCESS)) {
													LogUtil.log("WebViewActivity","-----下载成功");
													Message msg = uiHandler.obtainMessage();
													msg.what = 1;

													String filepath = savePathResult.getPath() + "/"+ diskFilename;

													Bundle b = new Bundle();
													b.putString("filepath",filepath);
													b.putString("progress","100%");
													b.putLong("downlength",downloadLength);
													b.putLong("filelength", fileSize);

													msg.setData(b);

													uiHandler.sendMessage(msg);
												} else if (status.equals(LZApplication.FTP_DOWN_LOADING)) {
													LogUtil.log("WebViewActivity","-----xiazai---" + progress + "%");
													Message msg = uiHandler.obtainMessage();
													msg.what = 1;

													String filepath = savePathResult.getPath()+ "/"+ diskFilename;

													Bundle b = new Bundle();
													b.putString("filepath",filepath);
													b.putString("progress", progress + "%");
													b.putLong("downlength",downloadLength);
													b.putLong("filelength",fileSize);
													msg.setData(b);

													uiHandler.sendMessage(msg);

												} else if (status.equals(LZApplication.FTP_FILE_NOTEXISTS)) {

													Message msg = uiHandler.obtainMessage();
													msg.what = -1;

													uiHandler.sendMessage(msg);
												} else if (status.equals(LZApplication.FTP_DOWN_FAIL)) {
													LogUtil.log("WebViewActivity","-----下载失败");
													Message msg = uiHandler.obtainMessage();
													msg.what = -1;
													uiHandler.sendMessage(msg);
												}
											}
										});
							} catch (Exception e2) {
								// Reached only when both protocols failed in this run. After the
								// fifth retry the bar is hidden through message -1 instead of
								// trying again.
								if (tryTimes < 5) {
									tryTimes++;
									run();
								} else {
									Message msg = uiHandler.obtainMessage();
									msg.what = -1;
									uiHandler.sendMessage(msg);
								}
							}
						}
					}
				}).start();
			}
			return "";

		}

		/**
		 * Check is can go back for android.
		 *
		 * @param isCanGoBack the is can go back
		 */
		public void CheckIsCanGoBackForAndroid(boolean isCanGoBack) {
			// The page calls this on the bridge thread. The flag is stored before posting, so the
			// posted Runnable reads the page's answer.
			backNavigationAllowed = isCanGoBack;

			// 网页通过桥接线程调用，界面操作转到UI线程
			WebViewActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					/* 如果网页可后退，执行网页后退并隐藏下载进度条 */
					if ((backNavigationAllowed) == true) {
						MainTabActivity.isExit = false;
						contentWebView.loadUrl("javascript:backForAndroid()");

						downloadProgressLayout.setVisibility(View.GONE);
						isStopDownLoadThread = true;
					} else {
						// When the page cannot go back: with couldLogOut "0", message 11 returns
						// to the More list. Otherwise the first press shows the exit toast, sets
						// isExit and releases the ImageLoader. A second press, or any press on a
						// QR screen, finishes the activity. onResume clears isExit.
						if (couldLogOut == "0") {
							MainTabActivity.isExit = false;
							Message msg = WebViewActivity.this.uiHandler
									.obtainMessage();
							msg.what = 11;
							WebViewActivity.this.uiHandler.sendMessage(msg);
						} else {
							if (!MainTabActivity.isExit&& !"QRCodeActivity".equals(fromActivityName)) {
								Toast.makeText(WebViewActivity.this,
										R.string.exit_message, Toast.LENGTH_SHORT)
										.show();
								MainTabActivity.isExit = true;
								ImageLoader.getInstance().release();
							} else {
								finish();
							}
						}
					}
				}
			});
		}

		/**
		 * Sets the tool bar title.
		 *
		 * @param title the new tool bar title
		 */
		public void SetToolBarTitle(String title) {
			// Views cannot be changed from the bridge thread, so the title travels in the message
			// Bundle to case 12. Case 12 also stores the title per tab.
			Message msg = WebViewActivity.this.uiHandler.obtainMessage();
			msg.what = 12;
			msg.getData().putString("title", title);
			WebViewActivity.this.uiHandler.sendMessage(msg);
		}

		//--------------------------------上传文件方法开始-------------------
		/**
		 * Select file.
		 *
		 * @param folderType the folder Type
		 * @param folder the folder
		 * @param isSaveFileInfo the is save file info
		 * @param filterFiles the filter files
		 * @param selectType the select type
		 * @param fileServer the file server
		 */
		public void SelectFile(String folderType, String folder,String isSaveFileInfo, String filterFiles, String selectType,String fileServer) {
			
			// Strips the "$fileserver|" prefix and stores the rest as the upload server. Message
			// 13 then stores the remaining options in the static fields and opens the upload type
			// popup.
			LZApplication.getInstance().getSpUtil().setMisServer(fileServer.replace("$fileserver|", ""));
			
			Message msg = WebViewActivity.this.uiHandler.obtainMessage();
			msg.what = 13;
			msg.getData().putString("folderType", folderType);
			msg.getData().putString("folder", folder);
			msg.getData().putString("isSaveFileInfo", isSaveFileInfo);
			msg.getData().putString("filterFiles", filterFiles);
			msg.getData().putString("selectType", selectType);
			WebViewActivity.this.uiHandler.sendMessage(msg);
			
			LogUtil.log("WebViewActivity", "folderType= "+folderType+ "--folder= "+folder+ "--isSaveFileInfo= "+isSaveFileInfo+ "--filterFiles= "+filterFiles+ "--selectType= "+selectType);
		}

		/**
		 * Scan qr code.
		 *
		 * @param folderType the folder type
		 * @param folder the folder
		 */
		public void ScanQrCode(String folderType, String folder) {

			// With "0", CaptureActivity is started without waiting for a result. With "1", it is
			// started for request code 41, and onActivityResult sends the scanned text to
			// ScanQrCodeCallBack. Any other value does nothing.
			if ("0".equals(folderType)) {
				LogUtil.log("WebViewActivity","folderType为1时，扫描结果需要在CaptureActivity进行处理");
				Intent intent = new Intent(WebViewActivity.this,CaptureActivity.class);
				intent.putExtra("needResult", folderType);
				startActivity(intent);
			} else if ("1".equals(folderType)) {
				LogUtil.log("WebViewActivity","folderType为0，扫描结果需要在当前页面WebViewActivity中进行处理");
				Intent intent = new Intent(WebViewActivity.this,CaptureActivity.class);
				intent.putExtra("needResult", folderType);
				startActivityForResult(intent, 41);
			}
		}

		/**
		 * Reset root url.
		 *
		 * @param siteURL the site url
		 * @param buttonUrl the button url
		 */
		public void ResetRootUrl(String siteURL, String buttonUrl) {
			// Removes baseUrl so siteUrl stays relative; the back scripts pass this value to
			// checkIsCanGoBackForAndroid. buttonUrl is not used.
			siteUrl = siteURL.replace(DateService.baseUrl, "");
			Log.d("WebViewActivity", "siteUrl为：" + siteUrl);
		}

		/**
		 * Sets the finish for task.
		 */
		public void setFinishForTask() {
			WebViewActivity.this.finish();
		}

		/**
		 * Sets the reload to top.
		 */
		public void setReloadToTop() {
			// Reloads the static htmlUrl in sharedWebView. After onResume that is the
			// session-wrapped URL built there.
			WebViewActivity.reloadWebView();
		}
		
		/**
		 * 用外部应用打开指定的url：邮件或网页
		 *
		 * @param webUrl the web url
		 * @param refresh the refresh
		 */
		public void OpenUrl(String webUrl,String refresh) {
			
			// Any URL containing "mailto:" in any letter case goes to a mail app chooser through
			// ACTION_SENDTO. Everything else opens through ACTION_VIEW. refresh is not used.
			if(webUrl.toLowerCase().indexOf("mailto:")>=0){
				
				Uri uri = Uri.parse(webUrl);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

				startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
				
			}else{
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
				startActivity(intent);
			}			
		}
		
		/**
		 * 启动指定的APP：Android APP
		 *
		 * @param urlscheme the urlscheme
		 * @param refresh the refresh
		 */
		public void OpenApp(String urlscheme,String refresh) {
			
			if(urlscheme.toLowerCase().indexOf("mailto:")>=0){
				
				Uri uri = Uri.parse(urlscheme);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

				startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
				
			}else{

				// Apart from mailto links, the argument is treated as a package name. When no
				// launchable activity exists for it, a toast reports "App not found".
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(urlscheme);
				
				if(launchIntent == null){
					Toast.makeText(LZApplication.getInstance().getApplicationContext(), "App not found", Toast.LENGTH_SHORT).show();
				}else{
					startActivity(launchIntent);
				}
			}			
		}
		
	    /**
		 * Disable down refresh.
		 * 不使用下拉刷新功能
		 */
		public void DisableDownRefresh() {
	    	// This only lasts until the next page start, because onPageStarted turns
	    	// pull-to-refresh back on.
	    	pullToRefreshWebView.setPullRefreshEnabled(false);
	    }
		
		}
	
	/**
	 * 判断文件是否位于指定目录之内
	 */
	private boolean isInsideDir(File dir, File file) {
		// Canonical paths resolve "..", "." and symbolic links before comparing. The separator is
		// appended to the base so that, for example, base "/x/att" does not accept "/x/attic/f".
		// An IOException counts as outside, and the download is refused.
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Cancel download.
	 */
	public void cancelDownload() {
		// Acts only once a download has started in this instance. The id joins
		// FileDownloader.canceledTaskIds, and the bar resets to 0% through currentActivity.
		// onPause and onBackPressed both call this, so leaving the page ends the transfer.
		if (downloadGuid != null) {
			FileDownloader.canceledTaskIds.add(downloadGuid);
			currentActivity.downloadProgressLayout.setVisibility(View.GONE);
			isStopDownLoadThread = true;
			currentActivity.downloadProgressBar.setProgress(0);
			currentActivity.downloadResultText.setText("0%");
		}
	}

	/**
	 * Reload web view.
	 */
	public static void reloadWebView() {
		// Uses the static sharedWebView and htmlUrl that onResume sets and onDestroy nulls.
		sharedWebView.loadUrl(htmlUrl);
	}

	/**
	 * Reload web view.
	 *
	 * @param url the url
	 */
	public static void reloadWebView(String url) {
		// Replaces htmlUrl first, so later calls to the no-argument reload load this URL too.
		htmlUrl = url;
		sharedWebView.loadUrl(htmlUrl);
	}
	
	@Override
	public void onBackPressed() {
		// Same decision as the host back button. QR screens finish when the WebView has no
		// history. Other screens cancel the running download and ask the page through the back
		// script.
		if ("QRCodeActivity".equals(fromActivityName)) {
			if (contentWebView.canGoBack()) {
				backNavigationAllowed = false;
				if (contentWebView.getUrl().toLowerCase().indexOf("&showtype=print") > 0 && contentWebView.getUrl().toLowerCase().indexOf("commonmodel/commonexpand/main/index.aspx") > 0) {
					contentWebView.loadUrl("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"" + siteUrl + "\");}else{history.back();}");
				} else {
					contentWebView.loadUrl("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"" + siteUrl + "\");}else{AndroidOpe.CheckIsCanGoBackForAndroid(false)}");
				}
			} else {
				finish();
			}
		} else {
			cancelDownload();
			backNavigationAllowed = false;
			contentWebView.loadUrl("javascript:if(window.checkIsCanGoBackForAndroid){checkIsCanGoBackForAndroid(\"" + siteUrl + "\");}else{history.back();}");
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen cancels any running download and resets the bar.
		super.onPause();
		LogUtil.log("WebViewActivity","onPause");
		cancelDownload();		
	}

	@Override
	protected void onDestroy() {
		// The upload dialog is closed and pending handler messages removed before the static
		// references are dropped. Nulling the statics keeps the static reload methods and later
		// instances from reaching this destroyed activity.
		super.onDestroy();

		closeUploadDialog();
		releaseMemory();
		
		if (activityRef != null ) {
			activityRef.clear();
			activityRef = null;
		}
		if (currentActivity != null) {
			currentActivity = null;
		}
		if (myPopupWindow != null) {
			myPopupWindow = null;
		}
		if (sharedWebView != null) {
			sharedWebView = null;
		}
		
		if (htmlUrl != null) {
			htmlUrl = null; 
		}  
		if (siteUrl != null) {
			siteUrl = null; 
		}  
		if (currentTag != null) {
			currentTag = null; 
		}  
		if (uiHandler != null) {
			uiHandler = null; 
		}  
		if (filterFiles != null) {
			filterFiles = null; 
		}  
		if (uploadDialog != null) {
			uploadDialog = null; 
		} 
		if (uploadDialogText != null) {
			uploadDialogText = null; 
		}
		if (mCurrentUploadingFileId != null) {
			mCurrentUploadingFileId = null; 
		}	
		if (activityRef != null) {
			activityRef = null;
		}
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		if (pullToRefreshWebView != null) {
			pullToRefreshWebView = null;
		}
		LogUtil.log("WebViewActivity","========== WebViewActivity : onDestroy ==========");
	}
	
	private void releaseMemory() {
		try {
			LogUtil.log("WebViewActivity","---releaseMemory释放内存---");
			// releaseMemory runs after an upload finishes, fails or is cancelled, and when
			// FileUploader calls releaseMemoryListener. Removing every pending handler message
			// also drops progress or status messages still queued at that moment.
			uploadResult = null;
			filterFiles = null;
			if (uiHandler != null) {
				uiHandler.removeCallbacksAndMessages(null);
			}
			if (LZApplication.mSelectedPhotoSparseArray != null && LZApplication.mSelectedPhotoSparseArray.size() > 0) {
				// The shared selected-photo array belongs to LZApplication. It is emptied so the
				// next photo pick starts from nothing.
				LZApplication.mSelectedPhotoSparseArray.clear();
			}
			if (selectedFiles != null || selectedFiles.size() > 0) {
				selectedFiles.clear();
			}
			if (failedUploadFiles != null || failedUploadFiles.size() > 0) {
				failedUploadFiles.clear();
			}
		} catch (Exception e) {
			LogUtil.log("WebViewActivity","释放内存出错："+e.getMessage());
		}
	}

	/**
	 * 关闭弹出对象.
	 */
	public static void closePopupWindow() {
		// Static, so it can be called without an instance. It only dismisses the popup while it is
		// showing.
		if (myPopupWindow != null && myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
		// Upload bookkeeping is reset at the start of every result, including cancelled ones,
		// before the request code is checked.
		LogUtil.log("WebViewActivity","onActivityResult");
		mCurrentUploadingFileId= null;
		uploadResult = null;
		lastUploadFile = false;
		mLastUploadFileIndex = -1;
		
		// The page's file chooser is answered on every result, with null when the user cancelled
		// or no data came back. The callback is then cleared so the next chooser starts fresh. The
		// switch below has no case for 1111.
		if (requestcode == 1111) {  // 网页文件选择结果
				if (null == filePathCallback)
					return;
			
				Uri result = intent == null || resultcode != RESULT_OK ? null : intent.getData();  
				filePathCallback.onReceiveValue(result);  
				filePathCallback = null;
		}
		
		// The camera, photo, file and scan results below are processed only when the result is
		// RESULT_OK.
		if (resultcode == RESULT_OK) {
			switch (requestcode) {
			// 手机自带相机返回结果处理
			case 31:
				LogUtil.log("WebViewActivity","webview 拍照返回结果处理");

				// The camera wrote its image to the file named by photoFileName, which
				// popupWindowCheckedListener chose before starting the capture.
				uploadManager.uploadFile(photoFileName);
				break;	
			// 图片文件返回结果处理
			case 32:

				LogUtil.log("WebViewActivity","webview 图片返回结果处理");
				
				// 上传进度对话框设置为不可取消
				uploadDialog.setCancelable(false);
				// 已完成上传文件坐标
				mLastUploadFileIndex = -1;	
				mSelectedFileCount = LZApplication.mSelectedPhotoSparseArray.size();
				// isResultImageSizeType comes from the photo picker and defaults to -1 when the
				// extra is missing.
				int imageSizeType = intent.getIntExtra("isResultImageSizeType", -1);

				uploadManager.uploadSelectedPhotos(imageSizeType);		
				break;
			// 文件返回结果处理
			case 33:

				LogUtil.log("WebViewActivity","webview 文件返回结果处理");
				
				// 已完成上传文件坐标
				mLastUploadFileIndex = -1;
				// The file picker returns its selection as a serializable list. Its size becomes
				// the total shown in the file progress text.
				List<File> files =(ArrayList<File>) intent.getSerializableExtra("mSelectedFiles");
				mSelectedFileCount = files.size();
				uploadManager.uploadFiles(files);
				break;
			case 41: 
				if (resultcode == RESULT_OK && intent != null ) {

					LogUtil.log("WebViewActivity","在当前页面WebViewActivity中处理二维码扫描结果");
					// 是否是网址
					intent.getBooleanExtra("resultIsUrl", false);

					// Wraps the scanned text as {text:"..."}, escapes it with
					// TextUtil.escapeUnicode, and passes it to the page's
					// DradaLio.McApi.ScanQrCodeCallBack.
					String resultString = "{text:\"" + intent.getStringExtra("originalResultStr") + "\"}";
					contentWebView.loadUrl("javascript:DradaLio.McApi.ScanQrCodeCallBack('"+ TextUtil.escapeUnicode(resultString) + "')");					
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void showUploadDialog(String message) {

		// 获取上传进度对话框
		if (uploadDialogRef != null) {
			uploadDialog = uploadDialogRef.get();
		}	
		if (uploadTextRef != null) {
			uploadDialogText = uploadTextRef.get();
		}
		// 如果对话框没打开且页面未结束就打开
		if (uploadDialog != null && !uploadDialog.isShowing()&& !isFinishing()) {
			uploadDialogText.setText(message);
			uploadDialog.show();
		}
	}

	@Override
	public void closeUploadDialog() {
		// 获取上传进度对话框
		if (uploadDialogRef != null) {
			uploadDialog = uploadDialogRef.get();
		}	
		if (uploadTextRef != null) {
			uploadDialogText = uploadTextRef.get();
		}
		if (uploadDialog != null) {
			if (uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
		}		
		
	}

	@Override
	public void uploadFileStart() {
		// Each UploadCallback method only posts a numbered message; the work runs in
		// WebViewUIHandler. Message 34 counts a started file, and 37 counts one off.
		Message msg = uiHandler.obtainMessage();
		msg.what = 34;
		uiHandler.sendMessage(msg);
	}
	
	@Override
	public void uploadFileSuccess() {
		Message msg = uiHandler.obtainMessage();
		msg.what = 37;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void uploadFileLoading(int index, int progress, int uploadType) {
		Message msg = uiHandler.obtainMessage();
		
		// arg1 carries the percent and arg2 the upload kind. The handler shows 1 as a camera
		// photo, 2 as an album image and 3 as a file. The file index travels as a string.
		msg.arg1 = progress;
		msg.arg2 = uploadType;
		msg.getData().putString("indexUploadFiles",index + "");
		msg.what = 35;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void uploadFileFail(int index, String fileName) {
		// Message 39 records the file name under its index, and only the first failure per index
		// is kept.
		Message msg = uiHandler.obtainMessage();
		msg.what = 39;
		msg.getData().putString("mUploadFile",fileName);
		msg.arg1 = index;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void uploadFileError(String errorMsg) {
		Message msg = uiHandler.obtainMessage();
		msg.getData().putString("errorMsg", errorMsg);
		msg.what = 38;
		uiHandler.sendMessage(msg);
	}

	/**
	 * The server's file info string is passed on to case 36, which places it inside the Files
	 * array of the page callback.
	 */
	@Override
	public void uploadFileFinish(String saveFileInfosForResult) {
		Message msg = uiHandler.obtainMessage();
		msg.getData().putString("saveFileInfosForResult", saveFileInfosForResult);
		msg.what = 36;
		uiHandler.sendMessage(msg);
	}

	@Override
	public void popupWindowCheckedListener(String btnText) {
		// 单击手机相机
		if (btnText.equals(getString(R.string.upload_photograph))) {

			photoFileName = new Date().getTime() + ".jpg";
			LogUtil.log("WebViewActivity","拍照图片的名称： "+photoFileName);
			// 调用手机拍照模块
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri photoUri = Uri.fromFile(new File(StoragePaths.getPhotographDir(this) + photoFileName));
			getImageByCamera.putExtra("orientation", 0);
			getImageByCamera.putExtra("output", photoUri);
			startActivityForResult(getImageByCamera, 31);
		// 文件管理器
		} else if(btnText.equals(getString(R.string.upload_image))) {
			// Both pickers receive the name "oawebviewactivity" as an extra. Their results come
			// back as request codes 32 and 33.
			Intent getImageChooserIntent = new Intent(WebViewActivity.this,ChoosePhotoActivity.class);
			getImageChooserIntent.putExtra("name", "oawebviewactivity");
			startActivityForResult(getImageChooserIntent, 32);
		} else if (btnText.equals(getString(R.string.upload_file))) {
			Intent getFileChooserIntent = new Intent(WebViewActivity.this,ChooseFileActivity.class);
			getFileChooserIntent.putExtra("name", "oawebviewactivity");
			startActivityForResult(getFileChooserIntent, 33);
		}

	}

	/**
	 * 公共的Toast方法
	 *
	 * @param msg the msg
	 */
	@Override
	public void publicToast(String msg) {
		// Uses the application context, so the toast can still show after this activity has
		// finished.
		Toast.makeText(LZApplication.getInstance().getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void isLastUploadFile(boolean flag) {
		// Stores whether the uploader reports the current file as the last one of the batch.
		lastUploadFile = flag;
	}
	
	@Override
	public void releaseMemoryListener() {
		// Lets FileUploader trigger the same cleanup that the upload-end messages perform.
		releaseMemory();
	}

	/**
	 * 初始化上传进度对话框，对话框关闭时取消正在上传的文件
	 */
	private void initUploadDialog() {
		// The upload dialog is static and reused across instances, except on QR screens, which
		// always build a new one on currentActivity. The weak references are replaced on every
		// call so the upload* callbacks see the current dialog.
		if (uploadDialog == null || fromActivityName != null && "QRCodeActivity".equals(fromActivityName)) {
			uploadDialog = ProgressDialogFactory.createProgressDialog(currentActivity);
			uploadDialogText = (TextView) uploadDialog.findViewById(R.id.dialogText);
			uploadDialogText.setEms(13);
		}
		if (uploadDialogRef != null) {
			uploadDialogRef.clear();
		}
		if (uploadTextRef != null) {
			uploadTextRef.clear();
		}
		uploadDialogRef = new WeakReference<Dialog>(uploadDialog);
		uploadTextRef = new WeakReference<TextView>(uploadDialogText);
		uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog during an upload cancels it through UploaderFactory and posts
				// message 40. The id "NoFileUpload" means nothing is in flight, and nothing
				// happens. The id "compressionImage" skips the uploader cancel but still reports
				// the cancellation.
				if (!TextUtils.isEmpty(mCurrentUploadingFileId)) {
					LogUtil.log("WebViewActivity", "mCurrentUploadingFileId==========" + mCurrentUploadingFileId);
					if (!mCurrentUploadingFileId.equals("NoFileUpload")) {
						if (!mCurrentUploadingFileId.equals("compressionImage")) {
							UploaderFactory.getInstance().cancel(mCurrentUploadingFileId);
						}
						Message msg = uiHandler.obtainMessage();
						msg.what = 40;
						uiHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * WebViewActivity的消息处理者类
	 */
	private static class WebViewUIHandler extends Handler{
		
		/**
		 * Instantiates a new web view ui handler.
		 */
		public WebViewUIHandler() {
			// Clears the previous activity's weak reference. initComponents installs the new one
			// right after this constructor runs. The handler uses the Looper of the thread that
			// creates it, which is the main thread here.
			if (activityRef != null) {
				activityRef.clear();
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after onDestroy has dropped the reference are ignored.
			if (activityRef == null || activityRef.get() == null) {
				return;
			}
			currentActivity = activityRef.get();
			
			switch (msg.what) {
			// 下载文件发生错误或中途退出
			case -2:
				// 界面UI处理
				currentActivity.downloadProgressLayout.setVisibility(View.GONE);
				isStopDownLoadThread = true;
				currentActivity.downloadProgressBar.setProgress(0);
				currentActivity.downloadResultText.setText("0%");
				break;
			case -1:
				// 隐藏下载进度条
				currentActivity.downloadProgressLayout.setVisibility(View.GONE);
				
				isStopDownLoadThread = true;
				currentActivity.downloadProgressBar.setProgress(0);
				currentActivity.downloadResultText.setText("0%");
				break;
			// 开始下载，显示进度条
			case 0:

				// Message 0 starts each download from an empty bar.
				currentActivity.downloadProgressBar.setProgress(0);
				currentActivity.downloadResultText.setText("0%");

				currentActivity.downloadProgressLayout.setVisibility(View.VISIBLE);
				break;
			// 下载进度更新
			case 1:

				// Two progress modes. Without a "progress" string, the integer "size" sets the
				// bar, and the percent is progress/max; for example, 50 of 200 shows 25%. With a
				// string, the byte counts set max and progress, and the string is shown as it is.
				// Either way, reaching the end hides the bar, opens the file with FileOpener and
				// resets the bar to 0%.
				Bundle b = msg.getData();

				String filepathResult = b.getString("filepath");

				// 获取当前进度
				String progress = b.getString("progress");
				if (progress == null || progress.equals("")) {
					currentActivity.downloadProgressBar.setProgress(msg.getData().getInt("size"));
					float numerator = currentActivity.downloadProgressBar
							.getProgress();
					float denominator = currentActivity.downloadProgressBar
							.getMax();
					float result = numerator / denominator;
					// 获取当前进度百分比
					int percent = (int) (result * 100);
					currentActivity.downloadResultText.setText("" + percent
							+ "%");

					if (currentActivity.downloadProgressBar.getProgress() == currentActivity.downloadProgressBar
							.getMax()) {

						currentActivity.downloadProgressLayout.setVisibility(View.GONE);

						isStopDownLoadThread = true;

						File file = new File(filepathResult);

						// 调用手机模块打开相应格式文件
						(new FileOpener()).openFile(currentActivity, file);
						currentActivity.downloadProgressBar.setProgress(0);
						currentActivity.downloadResultText.setText("0%");
					}

				} else {

					long downlength = b.getLong("downlength");
					long filelength = b.getLong("filelength");

					// Zero counts are skipped so the bar's maximum is never set to 0. For
					// 5,000,000 of 10,000,000 bytes the bar gets max 10,000,000 and progress
					// 5,000,000. The long values are cast to int.
					if (downlength != 0 && filelength != 0) {
						// 设置进度最大值
						currentActivity.downloadProgressBar
								.setMax((int) filelength);
						// 设置当前进度值
						currentActivity.downloadProgressBar
								.setProgress((int) downlength);
					}
					// 用实际大小来显示进度
					currentActivity.downloadResultText.setText(progress);

					if (progress.equals("100%")) {

						currentActivity.downloadProgressLayout.setVisibility(View.GONE);

						isStopDownLoadThread = true;

						File file = new File(filepathResult);

						// 调用手机模块打开相应格式文件
						(new FileOpener()).openFile(currentActivity, file);
						currentActivity.downloadProgressBar.setProgress(0);
						currentActivity.downloadResultText.setText("0%");
					}
				}
				break;
			case 111:

				Bundle toastData = msg.getData();

				String toastFilePath = toastData.getString("filepath");

				// Shows the "filepath" string from the message as a long toast.
				Toast.makeText(currentActivity, toastFilePath, Toast.LENGTH_LONG).show();
				break;
				
				//---------------------------上传文件方法开始-------------------------
			// 创建文件上传选择类型对话框
				case 13:
					// The upload options are kept in static fields for the uploader. The soft
					// keyboard is hidden if it is not already marked hidden. The popup is then
					// anchored to titleBarLayout.
					folderType = msg.getData().getString("folderType");
					folder = msg.getData().getString("folder");
					isSaveFileInfo = msg.getData().getString("isSaveFileInfo");
					filterFiles = msg.getData().getString("filterFiles");
					String selectType = msg.getData().getString("selectType");
					
					// 文件上传前，隐藏软键盘
					if (currentActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
						if (currentActivity.getCurrentFocus() != null) {
							currentActivity.inputMethodManager.hideSoftInputFromWindow(currentActivity.getCurrentFocus()
														   .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
					// 创建弹出对话框
					currentActivity.uploadManager.showUploadPopup(selectType,myPopupWindow,currentActivity.titleBarLayout);
		
				break;	

			//  开始上传一个文件
			case 34:
				// Once a file starts uploading, the dialog becomes cancelable, and cancelling it
				// triggers the dismiss listener's cancel path.
				mUploadFilesCount++;
				uploadDialog.setCancelable(true);  
				break;
			// 改变显示上传进度
			case 35:
				// Pads the percent so the text width stays stable: four spaces for 0–9, two for
				// 10–99, none otherwise. For example, 7 shows "7%    ".
				int size = msg.arg1;
				String uploadName = "";
				if (size<10 && size>=0) {
					uploadName = "    ";
				} else if (size<100 && size>=10) {
					uploadName = "  ";
				} else {
					uploadName = "";
				}
				if (msg.arg2 == 1) {
					uploadDialogText.setText("正在上传拍照图片 " + size + "%");
				} else if (msg.arg2 == 2) {
					uploadDialogText.setText("正在上传第("+ msg.getData().getString("indexUploadFiles") + "/" + mSelectedFileCount + ")张图片 " +size + "%"+ uploadName);
					LogUtil.log("WebViewActivity","相册照片正在上传....."+uploadDialogText.getText());
				} else if (msg.arg2 == 3) {
					uploadDialogText.setText("正在上传第("+ msg.getData().getString("indexUploadFiles") + "/" + mSelectedFileCount + ")个文件 " + size + "%"+uploadName);
				}
				break;
			
			// 文件上传完成，回调网页并释放内存
			case 36:
				LogUtil.log("WebViewActivity", "上传完成---------");
				mUploadFilesCount = 0;
				// The id is cleared before closeUploadDialog so the dismiss listener does not
				// treat this normal finish as a cancel.
				mCurrentUploadingFileId = null;
				
				currentActivity.closeUploadDialog();

				// Builds {Folder:"<folder>",ErrorMsg:"",Files:[<server info>]}, escapes it with
				// TextUtil.escapeUnicode, and hands it to the page's UploadFileCallBack.
				currentActivity.uploadResult = "{Folder:" + "\"" + folder + "\"" + ",ErrorMsg:" + "\"" + "" + "\"" + ",Files:[" + msg.getData().getString("saveFileInfosForResult") + "]}";
				currentActivity.contentWebView.loadUrl("javascript:DradaLio.McApi.UploadFileCallBack('" + TextUtil.escapeUnicode(currentActivity.uploadResult) + "')");
				if (currentActivity.failedUploadFiles.size() != 0) {
					Toast.makeText(currentActivity, "您有" + currentActivity.failedUploadFiles.size() + "个文件上传失败", Toast.LENGTH_LONG).show();
				}
				if (LogUtil.isDebug) {
					LogUtil.log("WebViewActivity","--- saveFileInfosForResult ---" + TextUtil.escapeUnicode(currentActivity.uploadResult));
					LogUtil.log("WebViewActivity","=== saveFileInfosForResult ===" + currentActivity.uploadResult);
					// Looks up keys 1 to n in the failure map, so only failures stored under those
					// indexes are printed.
					for (int m = 0; m < currentActivity.failedUploadFiles.size(); m++) {
						LogUtil.log("WebViewActivity","文件" + (m + 1) + ":" + currentActivity.failedUploadFiles.get(m + 1)+ "-----上传失败");
					}
				}
				
				// Clearing failedUploadFiles here keeps the failure count from carrying into the
				// next upload.
				currentActivity.releaseMemory();
				
				break;
			case 37:
				mUploadFilesCount--;
				break;
			case 38:
				// When the error message is null, the generic "file upload failed, please retry"
				// text is shown instead.
				Toast.makeText(currentActivity,msg.getData().getString("errorMsg", "文件上传出错，请重试！"),Toast.LENGTH_LONG).show();
				mUploadFilesCount = 0;
				mCurrentUploadingFileId = null;
				currentActivity.closeUploadDialog();
				
				currentActivity.releaseMemory();
				
				break;
			case 39:
				// 同一文件的失败信息只记录一次
				if (!(currentActivity.failedUploadFiles.containsKey(msg.arg1))) {
					currentActivity.failedUploadFiles.put(msg.arg1,msg.getData().getString("mUploadFile"));
				}				
				break;
			case 40:
				// Reached from the upload dialog's dismiss listener. Counters are reset and the
				// selection cleared, but no callback goes to the page.
				mUploadFilesCount = 0;
				Toast.makeText(currentActivity,"您取消了文件上传！",Toast.LENGTH_LONG).show();
				
				currentActivity.releaseMemory();
				
				break;
//-----------------------------------------上传文件方法结束----------------------------------------------
				
			// 返回更多列表页
			case 11:
				// Replaces the More group's content with MoreItemListActivity under the id
				// "FirstActivity". FLAG_ACTIVITY_CLEAR_TOP removes the screens above it.
				Intent intent = new Intent(currentActivity,MoreItemListActivity.class);
				// 清空Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = MoreGroupActivity.group.getLocalActivityManager().startActivity("FirstActivity",intent);
				View view = window.getDecorView();
				MoreGroupActivity.group.setContentView(view);
				break;
			case 12:
				// Empty titles are ignored, and so is every title on screens without a host title
				// view, such as QR screens. Otherwise the title is stored for the current tab 1–4
				// and shown.
				String title = msg.getData().getString(
						"title");
				if (currentActivity.titleText != null
						&& !TextUtils.isEmpty(title)) {
					Log.d("WebViewActivity", "当前选项卡---"+currentTag);
					if (!TextUtils.isEmpty(currentTag)) {
						if (currentTag.equals("1")) {
							LZApplication.getInstance().getSpUtil().setTab1Title(title);
						} else if (currentTag.equals("2")) {
							LZApplication.getInstance().getSpUtil().setTab2Title(title);
						} else if (currentTag.equals("3")) {
							LZApplication.getInstance().getSpUtil().setTab3Title(title);
						} else if (currentTag.equals("4")) {
							LZApplication.getInstance().getSpUtil().setTab4Title(title);
						}
					}
					currentActivity.titleText.setText(title);
				}
				break;
			default:
				break;
			}
		}		
	};

}
