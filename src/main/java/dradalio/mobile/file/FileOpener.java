/*
 * Opens a file in another app. It guesses the MIME type from the file extension and sends an
 * ACTION_VIEW intent; when no app accepts it, only an error is logged.
 */
package dradalio.mobile.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用能处理该类型的应用打开文件
 */
public class FileOpener {

	public void openFile(Activity activity, File file) {
		String type = null;
		String name = file.getName();
		int dot = name.lastIndexOf(".");
		if (dot != -1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("FileOpener", "没有可以打开该文件的应用：" + file.getPath());
		}
	}
}
