/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it shows a
 * toast, gathers the app version and the static fields of Build into deviceInfo, and builds a
 * report from those entries plus the stack traces. It offers that report through an email chooser,
 * writes it to a log file when external storage is mounted, and kills the process after three
 * seconds. getInstance returns the single eagerly built instance, and init must run before any
 * crash because every later step reads the context it stores.
 */
package dradalio.mobile.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import dradalio.mobile.main.common.LZApplication;
import dradalio.mobile.util.StoragePaths;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	/** Debug Log Tag */
	private static final String TAG = "CrashHandler";
	/** CrashHandler实例 */
	private static CrashHandler INSTANCE = new CrashHandler();

	/** 程序的Context对象 */
	private Context context;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** 用来存储设备信息和异常信息 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	/** 用于格式化日期,作为日志文件名的一部分 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context)
	{
		this.context = context;
		// The saved handler is used only when handleException declines, which happens for a null
		// throwable.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		ex.printStackTrace();
		// handleException returns false only for a null throwable; then the saved handler takes
		// over if there is one, and otherwise control falls to the else branch, which also ends
		// the process.
		if (!handleException(ex) && defaultHandler != null)
		{
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else
		{
			try
			{
				// The pause gives the toast thread time to show its message before the kill; an
				// interrupt only cuts the wait short and is logged.
				Thread.sleep(3000); // 如果处理了，让程序继续运行3秒再退出
			} catch (InterruptedException e)
			{
				Log.e(TAG, "error : ", e);
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			// Runs only if killProcess has not already ended the process, and exits with status 1.
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex)
	{
		if (ex == null)
		{
			return false;
		}
		// 使用Toast来显示异常信息
		new Thread()
		{
			public void run()
			{
				// A new thread has no Looper, and Toast needs one on the thread that creates it;
				// Looper.loop then keeps this thread alive to show the message until the process
				// dies.
				Looper.prepare();
				Toast.makeText(context, "很抱歉,程序出现异常,即将退出.",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		// 收集设备参数信息
		collectDeviceInfo(context);
		// 保存日志文件
		saveCrashInfo(ex);
		// The file name from saveCrashInfo is discarded, and true comes back even when mailing or
		// writing failed, since both steps catch their own errors.
		return true;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx)
	{
		try
		{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				// get(null) reads the static value; any field whose read or toString throws, such
				// as one holding null, is logged and skipped so the loop goes on.
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e)
			{
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashInfo(Throwable ex)
	{
		StringBuffer sb = new StringBuffer();
		// HashMap order is unspecified, so the key=value lines come in no fixed order, and all of
		// them precede the stack traces.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		// After the full trace, each cause is printed again in turn until getCause returns null.
		Throwable cause = ex.getCause();
		// 循环着把所有的异常信息写入writer中
		while (cause != null)
		{
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();// 记得关闭
		String result = writer.toString();
		sb.append(result);
		try
		{
			// Mailing runs before the file write, and any exception from it is caught here so the
			// log file is still attempted.
			sendCrashReport(ex.getClass().getName(), sb.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// The millisecond timestamp after the formatted time keeps two crashes in the same
			// second apart.
			String fileName = "lz-oa-crash-" + time + "-" + timestamp + ".log";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				String path = StoragePaths.getCrashLogDir(context);
				File dir = new File(path);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				// The directory string is joined to the name with no separator, so it must already
				// end in one for the file to land inside dir.
				FileOutputStream fos = new FileOutputStream(path + fileName);
				try
				{
					fos.write(sb.toString().getBytes());
				} finally
				{
					fos.close();
				}
			}
			// Also reached when storage is not mounted, so a name comes back though nothing was
			// written; null means an exception was caught.
			return fileName;
		} catch (Exception e)
		{
			Log.e(TAG, "an error occured while writing file...", e);
		}
		return null;
	}

	/***
	 * 发送报警邮件
	 */
	private void sendCrashReport(String type, String content)
	{
		type = TextUtils.isEmpty(type) ? "未知异常" : type;
		content = TextUtils.isEmpty(content) ? "未知异常" : content;
		// These defaults stay if the package lookup throws, and a looked-up versionName can itself
		// be null.
		int currentVersionCode = 0;
		String currentVersionName = "0";
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			currentVersionCode = packageInfo.versionCode;
			currentVersionName = packageInfo.versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String timeMsg = simpleDateFormat.format(new Date());
		// The user and login-name lines both take getUserName, so they always match; model, brand
		// and manufacturer are joined with "$$".
		String body = "===========================\r\n" + "时  间："
				+ timeMsg + "\r\n" + "用  户："
				+ LZApplication.getInstance().getSpUtil().getUserName() + "\r\n"
				+ "登录名：" + LZApplication.getInstance().getSpUtil().getUserName()
				+ "\r\n" + "手 机："
				+ android.os.Build.MODEL
				+ "$$"
				+ android.os.Build.BRAND
				+ "$$"
				+ android.os.Build.MANUFACTURER
				+ "\r\n"
				+ "package："
				+ context.getPackageName()
				+ "\r\n"
				+ "versioncode："
				+ currentVersionCode
				+ "\r\n"
				+ "versionname："
				+ currentVersionName
				+ "\r\n"
				+ "类  型："
				+ type
				+ "\r\n"
				+ "程  度： 崩溃错误"
				+ "\r\n"
				+ "详  情："
				+ "\r\n"
				+ content + "\r\n" + "===========================\r\n";
		try
		{
			Uri uri = Uri.parse("mailto:" + "crashreport@mail.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_CC, new String[] { "support@mail.example" });
			it.putExtra(Intent.EXTRA_SUBJECT, "日志反馈");
			it.putExtra(Intent.EXTRA_TEXT, body);
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK, and the chooser intent is the one actually started, so it
			// carries the flag too; a failure to start, such as no app for mailto, is caught and
			// only printed.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(it, "请选择邮件类应用").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
