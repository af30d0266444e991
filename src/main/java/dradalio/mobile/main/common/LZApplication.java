/*
 * Holds process-wide state for the app. On startup it installs the crash handler, caches a layout
 * inflater and the file-type icons in static fields, registers for push messages, prepares the X5
 * web environment through QbSdk and starts counting started activities. The static members are
 * read from elsewhere and are only filled once onCreate has run, so they are null before that.
 * These include the instance, context, inflater, icons, preferences helper, photo selection array
 * and scratch buffer. The activity counter detects when the app moves to the background, and at
 * that point it refreshes the launcher badge for a logged-in user.
 */
package dradalio.mobile.main.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.mipush.sdk.MiPushClient;

import dradalio.mobile.report.AppStateReporter;
import dradalio.mobile.main.CrashHandler;
import dradalio.mobile.main.R;
import dradalio.mobile.service.DateService;
import dradalio.mobile.util.SpUtil;

public class LZApplication extends Application {

	public final static int HTTP_FILE_TRANSFER_DOWNLOAD_RETRY_COUNT = 1;
	public final static int HTTP_FILE_TRANSFER_UPLOAD_RETRY_COUNT = 5;

	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application object.
	 */
	public static LZApplication application;
	public static Context mContext ;
	public static LZApplication getInstance() {
		return application;
	}

	/**
	 * Plain-text status messages for FTP connect, transfer and delete outcomes, kept here as
	 * shared constants.
	 */
	public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
	public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
	public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";

	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	public static final String FTP_DOWN_FAIL = "ftp文件下载失败";

	public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
	public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
	public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";

	public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
	public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";

	public static final String FTP_CONNECT_FAIL = "ftp连接失败";

	/**
	 * getSpUtil uses the "logininfo" file, while SP_QRCODE_LOGINID is read from the
	 * "custom_regist_info" preferences by the QR code handler.
	 */
	public final static String SP_FILE_NAME = "logininfo";
	public final static String SP_QRCODE_USERID = "qrcode_userID";
	public final static String SP_QRCODE_LOGINID = "qrcode_loginID";


	public static String loginSessionID = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that anything started below, including the crash handler and the lifecycle
		// callbacks, can reach the application through getInstance.
		application = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext()); 

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initFileIcons();

		// isPushEnabled always returns true, so push registration runs on every process start.
		if (isPushEnabled()) {
			initPush();
		}

		// Set before the lifecycle callbacks are registered, because the stop callback passes
		// mContext to the badge update.
		mContext = getApplicationContext();
		//初始化x5
		initX5Environment();

        registerLifecycleCallbacks();

	}

	public static SpUtil mSpUtil;


	/**
	 * Lazily creates one helper over the "logininfo" preferences file and keeps it in a static
	 * field. It is synchronized so that two first calls racing on different threads still build
	 * only one instance.
	 */
	public synchronized SpUtil getSpUtil() {
		if (mSpUtil==null) {
			mSpUtil = new SpUtil(this, SP_FILE_NAME);
		}
		return mSpUtil;
	}

	private static LayoutInflater layoutInflater;

	public static LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	public final static int RESULT_IMAGE_TYPE_SMALL = 1;
	public final static int RESULT_IMAGE_TYPE_DEFINITION = 2;
	public final static int RESULT_IMAGE_TYPE_ORIGINAL = 3;

	public final static String IMAGE_DISKCACHE_FOLDER_NAME = "thumbs";

	/** 记录已经被选择的图片的地址 */
	public static SparseArray<String> mSelectedPhotoSparseArray = new SparseArray<String>();
	/** 选择图片的张数 */
	public static int CHOOSE_PHOTO_IMAGE_SIZE = 0;

	public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * A single shared scratch buffer; it stays null until first requested and after it is
     * recycled.
     */
    private static byte[] bitmapUtilBytes = null;


    /**
     * Allocates 32 * 1024 = 32768 bytes on first use and then hands every caller the same array.
     * The synchronization only guards the allocation, so callers that use the buffer at the same
     * time share its contents.
     */
    public static synchronized byte[] getLZbitmapUtilBytes() {
        if (bitmapUtilBytes == null) {
            bitmapUtilBytes = new byte[32 * 1024];
        }
        return bitmapUtilBytes;
    }

    /**
     * Drops the reference so that the array can be collected; the next get call allocates a fresh
     * 32 KB buffer.
     */
    public static synchronized void recycleLZbitmapUtilBytes() {
        if (bitmapUtilBytes != null)
            bitmapUtilBytes = null;
    }


	public static Drawable file_jpg;
	public static Drawable file_dir;
	public static Drawable file_avi;
	public static Drawable file_doc;
	public static Drawable file_xls;
	public static Drawable file_mp3;
	public static Drawable file_txt;
	public static Drawable file_pdf;
	public static Drawable file_ppt;
	public static Drawable file_rar;
	public static Drawable file_dwf;
	public static Drawable file_flv;
	public static Drawable file_swf;
	public static Drawable file_exe;
	public static Drawable file_htm;
	public static Drawable file_common;

	/**
	 * Loads each icon once at startup. Each field holds a single Drawable object that every user
	 * shares, so changing its bounds or state affects all views that show it.
	 */
	private synchronized void initFileIcons() {

		file_jpg = getResources().getDrawable(R.drawable.file_jpg);
		file_dir = getResources().getDrawable(R.drawable.file_dir);
		file_avi = getResources().getDrawable(R.drawable.file_avi);
		file_doc = getResources().getDrawable(R.drawable.file_doc);

		file_xls = getResources().getDrawable(R.drawable.file_xls);
		file_mp3 = getResources().getDrawable(R.drawable.file_mp3);
		file_txt = getResources().getDrawable(R.drawable.file_txt);
		file_pdf = getResources().getDrawable(R.drawable.file_pdf);

		file_ppt = getResources().getDrawable(R.drawable.file_ppt);
		file_rar = getResources().getDrawable(R.drawable.file_rar);
		file_dwf = getResources().getDrawable(R.drawable.file_dwf);
		file_flv = getResources().getDrawable(R.drawable.file_flv);

		file_swf = getResources().getDrawable(R.drawable.file_swf);
		file_exe = getResources().getDrawable(R.drawable.file_exe);
		file_htm = getResources().getDrawable(R.drawable.file_htm);
		file_common = getResources().getDrawable(R.drawable.file_common);


	}

	private boolean isPushEnabled() {
		return true;
	}

	private void initPush() {
		try {
			// A failure here is only printed; the catch lets application startup continue without
			// push.
			MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
			// An accept window from 00:00 to 23:59 lets push messages arrive at any time of day.
			MiPushClient.setAcceptTime(this, 0, 0, 23, 59, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initX5Environment() {
		// The callback only logs whether the X5 view setup succeeded; the core-finished callback
		// does nothing.
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean val) {
				Log.d("app", " onViewInitFinished is " + val);
			}
			@Override
			public void onCoreInitFinished() {

			}
		};
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}


	/**
	 * Number of activities that have been started but not yet stopped. The lifecycle callbacks run
	 * on the main thread and are the only writers to it here.
	 */
	public int count = 0;
    /**
     * registerActivityLifecycleCallbacks exists from API 14, hence the annotation.
     */
    @TargetApi(14)
    private final void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                Log.v("appstate",activity + "onActivityStopped");
                // Reaching zero means no activity is visible any more. For example: A starts (1),
                // B starts (2), A stops (1) and nothing happens; then B stops (0) and the
                // background branch runs.
                count--;
                if (count == 0) {
                    Log.v("appstate", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");

					try {
						// The badge is set from the undo count only for a logged-in user.
						// Throwable is caught so that a failing lookup cannot crash the stop
						// callback.
						if (LZApplication.getInstance().getSpUtil().isLoggedIn()) {
							AppStateReporter.setBadgeCount(mContext, new DateService().getUndoCount(mContext));
						}
					}
                    catch (Throwable e) {
						Log.e("appstate", String.valueOf(e.getMessage()));
					}

                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.v("appstate", activity + "onActivityStarted");
                // The count is checked before it is incremented, so a start that finds zero marks
                // the return to the foreground.
                if (count == 0) {
                    Log.v("appstate", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                }
                count++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.v("appstate", activity + "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v("appstate", activity + "onActivityResumed");

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v("appstate", activity + "onActivityPaused");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v("appstate", activity + "onActivityDestroyed");
            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
                Log.v("appstate", activity + "onActivityCreated");
            }
        });
    }

}
