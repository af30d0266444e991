/*
 * Shows a login form, or skips it and opens MainTabActivity directly when stored preferences say
 * the user is logged in, the network is up and no "mode" extra was passed. login() checks the
 * network on the UI thread and then runs a worker thread that turns the server field into
 * DateService.baseUrl, tests the connection and calls DateService.login. On success it saves the
 * credentials in SpUtil and checks the device's login ID with the server, which leads to
 * MainTabActivity (results 1 or 4) or RegistActivity (2 or 3). The worker reports failures through
 * messageHandler on the UI thread. Cancelling the progress dialog clears IsLoginningToSite, so the
 * worker stops before it saves anything.
 */
package dradalio.mobile.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

import dradalio.mobile.model.TextHolder;
import dradalio.mobile.service.AuthIdStore;
import dradalio.mobile.service.DateService;
import dradalio.mobile.service.LogoService;
import dradalio.mobile.service.NetworkService;
import dradalio.mobile.service.SoftParameterReader;
import dradalio.mobile.util.DeviceUtil;
import dradalio.mobile.util.LogUtil;
import dradalio.mobile.util.NetUtil;
import dradalio.mobile.util.SpUtil;
import dradalio.mobile.main.common.LZApplication;

public class LoginActivity extends BaseActivity {
    /**
     * Modes for applyLoginMode: START_APP logs in automatically only when both the auto-login and
     * logged-in flags are stored, START_NOTIFICATION needs only the logged-in flag, and
     * START_LOGOUT just fills the form.
     */
    public static final int START_APP = 1;
    public static final int START_LOGOUT = 2;
    public static final int START_NOTIFICATION = 3;
    private EditTextWithDel serviceEdit;
    private EditTextWithDel usernameEdit;
    private EditTextWithDel passwordEdit;
    private CheckBox autoLoginCheckBox;
    private TextView checkboxText;
    private ImageView serverSetImage;
    private ProgressDialog progressDialog;
    /**
     * When true, login() creates progressDialog before it starts the worker, and every exit path
     * of the worker dismisses it; those dismiss calls rely on the dialog having been created
     * first.
     */
    private boolean showProgress = true;
    /**
     * Set to the current instance in onCreate, after the layout is inflated, so that other classes
     * can reach the screen statically.
     */
    public static LoginActivity _Instance = null;

    private boolean autoLogin = false;

    /**
     * Static flag shared between the UI thread and the worker: the worker sets it true when it
     * starts, and the cancel message (what = -1) sets it false. The worker reads it before
     * alerting on a failed connection and before saving credentials, so a cancelled attempt
     * neither alerts nor goes on.
     */
    public static boolean IsLoginningToSite = true;

    /**
     * Cleared when the user cancels, but the thread is not interrupted; it runs until its blocking
     * network calls return and then stops at the IsLoginningToSite check.
     */
    private Thread loginThread;

    /**
     * Filled with the login code and user ID only after a check result of 1 or 4, just before
     * MainTabActivity is started.
     */
    public static TextHolder LoginUser = new TextHolder();

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread and can show dialogs for the worker. Worker messages leave what at its default
     * of 0 and carry the alert text under "message".
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancel path sent by the progress dialog's cancel listener; no alert is shown.
                case -1:
                    IsLoginningToSite = false;
                    loginThread = null;
                    break;
                // Any other what value shows the "message" text in an alert that can only be
                // closed with its button.
                default:
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle(R.string.alert_title);
                    builder.setMessage(msg.getData().getString("message"));
                    builder.setPositiveButton(R.string.alert_sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the setContentView calls below; asking for a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 华为推送SDK
        if (DeviceUtil.isHuaweiDevice()) {
            startHuaweiPush();
        }

        // 个推推送SDK
        if (!DeviceUtil.isHuaweiDevice() && !DeviceUtil.isXiaomiDevice()) {
            PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        }

        // 删除原存储数据
        if (!LZApplication.getInstance().getSpUtil().isOldDataCleared()) {
            LZApplication.getInstance().getSpUtil().editor.clear();
            LZApplication.getInstance().getSpUtil().editor.commit();
        }

        LZApplication.getInstance().getSpUtil().setOldDataCleared(true);

        String savedServerUrl = LZApplication.getInstance().getSpUtil().getServerUrl();

        // An empty saved server URL marks a first run, and auto-login is switched on by default.
        if (savedServerUrl.equals("")) LZApplication.getInstance().getSpUtil().setAutoLogin(true);

        if (savedServerUrl.equals("")) {
            setContentView(R.layout.login_showserver);
        } else {
            setContentView(R.layout.login_hideserver);
        }


        // login_universal is the layout whose views are looked up below.
        setContentView(R.layout.login_universal);

        _Instance = this;

        // Null for a normal launch. "reload", in any case, selects START_LOGOUT. Any non-null
        // value blocks the direct jump to the main screen.
        String loadStatus = getIntent().getStringExtra("mode");

        boolean isLoggedIn = LZApplication.getInstance().getSpUtil().isLoggedIn();

        NetworkService networkService = new NetworkService();

        // Fast path: a stored login plus a network and no mode extra go straight to the main
        // screen, marked "auto", and this activity finishes without wiring up the form.
        if (isLoggedIn && networkService.isNetworkAvailable(this) && loadStatus == null) {
            Intent in = new Intent(this, MainTabActivity.class);
            in.putExtra("type", "auto");
            startActivity(in);
            finish();
        } else {
            serviceEdit = (EditTextWithDel) findViewById(R.id.login_service);
            usernameEdit = (EditTextWithDel) findViewById(R.id.login_username_edit);
            passwordEdit = (EditTextWithDel) findViewById(R.id.login_password_edit);
            autoLoginCheckBox = (CheckBox) findViewById(R.id.login_autologin);
            checkboxText = (TextView) findViewById(R.id.login_checkbox_text);
            serverSetImage = (ImageView) findViewById(R.id.btn_img_serverset);

            ((ScrollView) findViewById(R.id.login_scrollview)).setBackgroundDrawable(getResources().getDrawable(SoftParameterReader.getThemeParameter("login_bg", this)));

            ImageView imageView = (ImageView) findViewById(R.id.login_logoImg);

            Drawable defaultLogo = getResources().getDrawable(SoftParameterReader.getThemeParameter("login_logo", this));

            // Returns null when no custom logo is installed, and the theme logo is used instead.
            Drawable installedLogo = new LogoService(this).loadLogo();

            if (installedLogo != null) {
                // Holds the custom logo to the default logo's intrinsic size; with a 200×80
                // default, both the minimum and maximum width become 200 and both heights 80.
                imageView.setMinimumWidth(defaultLogo.getIntrinsicWidth());
                imageView.setMaxWidth(defaultLogo.getIntrinsicWidth());
                imageView.setMinimumHeight(defaultLogo.getIntrinsicHeight());
                imageView.setMaxHeight(defaultLogo.getIntrinsicHeight());
                imageView.setBackgroundDrawable(installedLogo);
            } else {
                imageView.setBackgroundDrawable(defaultLogo);
            }

            if (loadStatus == null || !loadStatus.toLowerCase().equals("reload")) {
                applyLoginMode(START_APP);
            } else {
                applyLoginMode(START_LOGOUT);
            }

            // 单击登录按钮
            ((Button) findViewById(R.id.btn_login)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    login();
                }
            });

            // Tapping the label toggles the checkbox, just as tapping the box itself does.
            checkboxText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (autoLoginCheckBox.isChecked()) {
                        autoLoginCheckBox.setChecked(false);
                    } else {
                        autoLoginCheckBox.setChecked(true);
                    }
                }
            });

            serverSetImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final EditText input = new EditText(LoginActivity.this);
                    input.setSingleLine(true);
                    input.setText(serviceEdit.getText().toString());

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("服务器");
                    builder.setView(input);
                    builder.setPositiveButton(LoginActivity.this.getString(R.string.alert_sure), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            serviceEdit.setText(input.getText().toString());
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.alert_cancle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    builder.show();
                }
            });

            ((LinearLayout) findViewById(R.id.login_linearLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.this.hideKeyboard();
                }
            });
        }
    }

    /**
     * Runs on every return to the screen. It clears all notifications, Xiaomi ones included, and
     * re-reports the device to the server whenever a user ID is stored.
     */
    protected void onResume() {
        super.onResume();

        // 清除通知栏
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // 清除小米设备在通知栏的消息
        MiPushClient.clearNotification(LZApplication.mContext);

        String userID = LZApplication.getInstance().getSpUtil().getUserId();

        if (!TextUtils.isEmpty(userID)) {
            String url = serviceEdit.getText().toString().trim();

            if (!url.equals("") && url.toLowerCase().indexOf("http") < 0) {
                DateService.baseUrl = "http://" + url;
            } else {
                DateService.baseUrl = url;
            }

            AuthIdStore authIdStore = new AuthIdStore(this);
            // The stored value holds two parts split by '〨'. Element 1, trimmed, is sent as the
            // auth ID, so the value must contain the separator.
            String[] authIds = authIdStore.loadOrCreateAuthId().split("〨");
            String authId = authIds[1].trim();

            // Reports switch "0" here, whereas the login path sends "1" when auto-login is saved.
            new DateService().reportDeviceId(userID, authId, "0", this);
        }
    }

    // 验证用户登录
    private void login() {
        // The network check runs on the UI thread. If it passes, the web cache is cleared, the
        // worker is built, the progress dialog is shown and only then is the thread started, so
        // the dialog exists before the worker can dismiss it.
        NetworkService networkService;
        networkService = new NetworkService();

        if (!networkService.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_title);
            builder.setMessage(R.string.login_netconnect);
            builder.setPositiveButton(R.string.alert_sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
        } else {
            NetUtil.clearWebCache(this);
            loginThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The worker reads the form fields itself, so the values are those at the
                        // moment the thread runs.
                        final String url = serviceEdit.getText().toString().trim();

                        if (!url.equals("") && url.toLowerCase().indexOf("http") < 0) {
                            DateService.baseUrl = "http://" + url;
                        } else {
                            DateService.baseUrl = url;
                        }

                        IsLoginningToSite = true;

                        NetworkService networkService;
                        networkService = new NetworkService();

                        // An unreachable server dismisses the dialog. The alert is shown only when
                        // the attempt was not cancelled in the meantime.
                        if (!networkService.testConnection(LoginActivity.this, true, DateService.baseUrl)) {
                            if (showProgress) progressDialog.dismiss();

                            if (IsLoginningToSite) {
                                Message msg = new Message();
                                msg.getData().putString("message", getString(R.string.login_netserverconnect));
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            final String username = usernameEdit.getText().toString().trim();
                            final String password = passwordEdit.getText().toString().trim();
                            final String appId = getString(R.string.app_id);

                            //判断设备是Phone还是Pad型
                            String deviceType = "Android_Pad";
                            String deviceModel = "Pad";
                            DisplayMetrics dm = new DisplayMetrics();

                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Diagonal in inches from pixels divided by dpi: 1080×1920 at 420 dpi
                            // gives 2.57 and 4.57 inches, sqrt(6.61 + 20.90) ≈ 5.24, so Phone.
                            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                            double screenInches = Math.sqrt(x + y);

                            if (screenInches < 7) {
                                deviceType = "Android_Phone";
                                deviceModel = "Phone";
                            }

                            String serviceUrl = DateService.baseUrl + getString(R.string.url_service);
                            String loginUrl = serviceUrl + "?handlertype=date_login";

                            String failCause = getString(R.string.login_wrong);

                            HashMap userInfo;

                            boolean isLogin = false;
                            try {
                                //网络连接成功
                                userInfo = new DateService().login(loginUrl, username, password, appId, deviceModel, null, LoginActivity.this);
                                // A case-insensitive "ok" means success; any other value becomes
                                // the alert text itself. A missing key throws, and the catch below
                                // turns that into the generic connection message.
                                String loginFlag = userInfo.get("IsLogin").toString();

                                if (loginFlag.toLowerCase().equals("ok")) {
                                    isLogin = true;
                                } else {
                                    failCause = userInfo.get("IsLogin").toString();
                                }
                            } catch (Throwable e) {
                                if (showProgress) progressDialog.dismiss();
                                Message msg = new Message();
                                msg.getData().putString("message", getString(R.string.login_urlconnect));
                                messageHandler.sendMessage(msg);
                                return;
                            }

                            // 取消登录后不再保存账号和进入主界面
                            if (!IsLoginningToSite) return;

                            if (isLogin) {
                                // Credentials are saved before the device check, so they stay
                                // saved even when that check fails or goes to registration.
                                LZApplication.getInstance().getSpUtil().setServerUrl(url);
                                LZApplication.getInstance().getSpUtil().setUserId(userInfo.get("USER_ID").toString());
                                LZApplication.getInstance().getSpUtil().setUserName(username);
                                LZApplication.getInstance().getSpUtil().setPassword(password);
                                LZApplication.getInstance().getSpUtil().setAutoLogin(autoLoginCheckBox.isChecked());

                                try {
                                    int checkResult;
                                    //登录检验
                                    AuthIdStore authIdStore = new AuthIdStore(LoginActivity.this);
                                    String userID = userInfo.get("USER_ID").toString();
                                    // Index 0 is the display ID and index 1, trimmed, is the login
                                    // ID sent to the server; the value must contain the separator.
                                    String[] authIds = authIdStore.loadOrCreateAuthId().split("〨");
                                    String loginDisplayID = authIds[0];
                                    String loginID = authIds[1].trim();

                                    //验证device在server中是否存在
                                    String loginCheckUrl = serviceUrl + "?handlertype=date_checkloginid&appID=" + appId + "&userid=" + userID + "&loginid=" + loginID;
                                    checkResult = new DateService().fetchStatusCode(loginCheckUrl);

                                    // The dialog is closed before branching, because the branches
                                    // start other activities.
                                    if (showProgress) progressDialog.dismiss();

                                    // Results 1 and 4 continue to the main screen, with 1
                                    // registering the device first. Results 2 and 3 open
                                    // RegistActivity. Any other result navigates nowhere and only
                                    // writes the preferences below.
                                    if (checkResult == 1 || checkResult == 4) {
                                        String registerId = LZApplication.getInstance().getSpUtil().getPushRegisterId();

                                        String switchValue = "0";

                                        // Reflects the checkbox state saved a few lines earlier at
                                        // setAutoLogin.
                                        if (LZApplication.getInstance().getSpUtil().isAutoLogin()) {
                                            switchValue = "1";
                                        }

                                        //检验结果为1时向服务器注册终端
                                        if (checkResult == 1) {
                                            String registUrl = serviceUrl + "?handlertype=date_registloginid";

                                            try {
                                                // A failed registration only shows a toast, posted
                                                // to the UI thread; the login still goes on to the
                                                // main screen.
                                                new DateService().submitDeviceInfo(registUrl, userID, appId, registerId, switchValue, loginID, loginDisplayID, "regist", deviceType, null);
                                            } catch (Throwable e) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(LoginActivity.this, "向服务器注册ID失败", Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }

                                        new DateService().reportDeviceId(userID, loginID, switchValue, LoginActivity.this);

                                        // Enables the direct path in onCreate on the next launch.
                                        LZApplication.getInstance().getSpUtil().setLoggedIn(true);

                                        Intent in = new Intent(LoginActivity.this, MainTabActivity.class);
                                        String loginCode = userInfo.get("LoginID").toString();

                                        LoginUser.setLoginId(loginCode);
                                        LoginUser.setUserId(userID);

                                        // Saves the login code and user ID under the LZApplication
                                        // keys in "custom_regist_info".
                                        SharedPreferences preferences = getSharedPreferences("custom_regist_info", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putString(LZApplication.SP_QRCODE_LOGINID, loginCode);
                                        editor.putString(LZApplication.SP_QRCODE_USERID, userID);
                                        editor.commit();

                                        startActivity(in);

                                        finish();
                                    } else if (checkResult == 2 || checkResult == 3) {
                                        Intent in = new Intent(LoginActivity.this, RegistActivity.class);
                                        in.putExtra("appid", appId);
                                        in.putExtra("userid", userID);
                                        in.putExtra("logindisplayid", loginDisplayID);
                                        in.putExtra("loginid", loginID);
                                        in.putExtra("checkresult", checkResult);
                                        in.putExtra("devicetype", deviceType);
                                        in.putExtra("mode", "regist");
                                        startActivity(in);
                                    }

                                    // False only for result 1. This block runs for every check
                                    // result, including the ones that have already started another
                                    // activity.
                                    boolean isLoginCheck = (checkResult != 1);

                                    SharedPreferences preferences = getSharedPreferences("custom_regist_info", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("islogincheck", isLoginCheck);
                                    editor.putString("appid", appId);
                                    editor.putString("userid", userID);
                                    editor.putString("logindisplayid", loginDisplayID);
                                    editor.putString("loginid", loginID);
                                    editor.putString("checkresult", String.valueOf(checkResult));
                                    editor.putString("devicetype", deviceType);
                                    editor.commit();
                                } catch (Throwable e) {
                                    if (showProgress) progressDialog.dismiss();
                                    Message msg = new Message();
                                    msg.getData().putString("message", getString(R.string.login_urlconnect));
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                // Wrong credentials turn auto-login off, so the next start does
                                // not retry them.
                                if (showProgress) progressDialog.dismiss();
                                LZApplication.getInstance().getSpUtil().setAutoLogin(false);
                                Message msg = new Message();
                                msg.getData().putString("message", failCause);
                                messageHandler.sendMessage(msg);
                            }
                        }
                    } catch (Throwable e) {
                        Message msg = new Message();
                        msg.getData().putString("message", e.getMessage());
                        messageHandler.sendMessage(msg);
                    }
                }
            });

            if (showProgress) {
                // Cancelable by back or touch, which goes through the cancel listener that flags
                // the worker to stop.
                progressDialog = ProgressDialog.show(this, getString(R.string.login_status_logging_title), getString(R.string.login_status_logging_in), true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Log.d("LoginActivity", "---------------cancel----------------");
                        Message msg = new Message();
                        msg.what = -1;
                        messageHandler.sendMessage(msg);
                    }
                });
            }
            loginThread.start();
        }
    }

    // 应用启动后加载相关信息
    private void applyLoginMode(int startMode) {
        //加载最近一次serviceAddress或服务器账号密码
        SpUtil settingPreference = LZApplication.getInstance().getSpUtil();
        serviceEdit.setText(settingPreference.getServerUrl());
        usernameEdit.setText(settingPreference.getUserName());
        boolean isLoggedIn = settingPreference.isLoggedIn();

        autoLogin = settingPreference.isAutoLogin();

        String savedPassword = autoLogin && isLoggedIn ? settingPreference.getPassword() : "";

        passwordEdit.setText(savedPassword);
        autoLoginCheckBox.setChecked(autoLogin);

        // With no saved server, as on a first run, the checkbox starts checked.
        if (TextUtils.isEmpty(settingPreference.getServerUrl())) {
            autoLoginCheckBox.setChecked(true);
        }

        serviceEdit.hideClearIcon();
        usernameEdit.hideClearIcon();
        passwordEdit.hideClearIcon();

        switch (startMode) {
            case START_APP:
                // With START_APP, login starts at once from the filled fields when both flags are
                // set.
                if (autoLogin && isLoggedIn) {
                    showProgress = true;
                    login();
                }
                break;
            case START_NOTIFICATION:
                if (isLoggedIn) {
                    showProgress = true;
                    login();
                }
                break;
            case START_LOGOUT:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        System.exit(0);
    }

    public void hideKeyboard() {
        serviceEdit.hideClearIcon();
        usernameEdit.hideClearIcon();
        passwordEdit.hideClearIcon();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token identifies the window; the username field is used.
        imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);
    }

    // ==================================华为手机推送代码================================

    private static final int REQUEST_HMS_CONNECT_SUCCESS = 0;

    /**
     * Built and connected on a background thread in startHuaweiPush; the connection callbacks use
     * it to request a token and to reconnect.
     */
    public HuaweiApiClient huaweiApiClient;
    public ViewUIHandler viewUIHandler;

    //华为推送
    private void startHuaweiPush() {
        // Created on the UI thread, since onCreate calls this method, so its messages are handled
        // there.
        viewUIHandler = new ViewUIHandler();

        new Thread() {
            public void run() {
                // One template message is obtained, and each callback sends a copy made with
                // Message.obtain(message), because a single Message cannot be queued twice.
                final Message message = viewUIHandler.obtainMessage();
                message.what = REQUEST_HMS_CONNECT_SUCCESS;

                huaweiApiClient = new HuaweiApiClient.Builder(LoginActivity.this)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected() {
                                LogUtil.log("LoginActivity", "HuaweiApiClient 连接成功");

                                //调用连接成功时，调用获取Token的方法
                                PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);
                                tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                                    @Override
                                    public void onResult(TokenResult tokenResult) {
                                        handleTokenResult(tokenResult);
                                    }

                                    public void handleTokenResult(TokenResult tokenResult) {
                                        //这边的结果只表明接口调用成功，是否能收到响应结果只在广播中接收
                                        LogUtil.log("LoginActivity", "这边的结果只表明接口调用成功，是否能收到响应结果只在广播中接收");
                                    }
                                });
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                                LogUtil.log("LoginActivity", "HuaweiApiClient 连接断开");

                                message.getData().putString("errorinfo", "HuaweiApiClient 连接断开");
                                viewUIHandler.sendMessage(Message.obtain(message));

                                //重新连接HuaweiApiClient
                                huaweiApiClient.connect();
                            }
                        })
                        .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                int errorCode = result.getErrorCode();
                                LogUtil.log("LoginActivity", "HuaweiApiClient连接失败，错误码：" + errorCode);

                                message.getData().putString("errorinfo", "HuaweiApiClient连接失败，错误码：" + errorCode);
                                viewUIHandler.sendMessage(Message.obtain(message));
                            }
                        }).build();

                huaweiApiClient.connect();
            }

        }.start();
    }


    /**
     * A static nested class, so the handler holds no implicit reference to the activity.
     */
    private static class ViewUIHandler extends Handler {
        public ViewUIHandler() {

        }

        @Override
        @SuppressLint("UseValueOf")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_HMS_CONNECT_SUCCESS:
                    msg.getData().getString("errorinfo");
                    break;

                default:
                    break;
            }
        }
    }

}
