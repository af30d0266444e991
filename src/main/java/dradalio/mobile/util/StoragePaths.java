/*
 * Resolves the app's storage directories, preferring external storage when it is mounted and
 * falling back to internal storage. It also lists writable storage volumes. The photograph, photo
 * and crash folders sit under the cache folder and are created on demand. Every directory path
 * returned ends with a separator, so callers can append file names directly.
 */
package dradalio.mobile.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {
    /**
     * 应用缓存文件夹（清理缓存清空它）：外部存储已挂载时为应用在外部存储上的缓存文件夹，否则为应用的cache文件夹；以分隔符结尾
     */
    public static String getAppDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is reported mounted; the internal
        // cache folder covers both that case and unmounted storage.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** 附件（下载、安装包、认证文件）文件夹，不在缓存文件夹中 */
    public static String getAttachmentsDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir("attachments");
        }
        // 未挂载外部存储时，附件由openFileOutput写在files文件夹中
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** 拍照图片文件夹 */
    public static String getPhotographDir(Context context) {
        return getSubDir(context, "photograph");
    }

    /** 压缩后的图片副本文件夹 */
    public static String getPhotoDir(Context context) {
        return getSubDir(context, "photo");
    }

    /** 崩溃日志文件夹 */
    public static String getCrashLogDir(Context context) {
        return getSubDir(context, "crash");
    }

    /**
     * mkdirs runs on every call, leaves an existing folder untouched, and its result is not
     * checked, so the path is returned even if creation failed.
     */
    private static String getSubDir(Context context, String name) {
        File dir = new File(getAppDir(context), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     *	@方法说明	:	获取手机可写SD卡路径
     */
    public static List<String> getWritableStoragePaths(){
        // The primary external storage is added first, but only if it is mounted, exists, is a
        // directory and is writable.
        List<String> sdCardList = new ArrayList<String>();
        String defaultPath;
        String externalStorageState = Environment.getExternalStorageState();
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)
                && externalStorage.exists() && externalStorage.isDirectory()
                && externalStorage.canWrite()) {
            sdCardList.add(externalStorage.getAbsolutePath());
        }
        try {
            // Scan the output of "mount" for further writable volumes
            Runtime runtime = Runtime.getRuntime();
            // Reads the output of the "mount" command line by line to find further volumes.
            Process process = runtime.exec("mount");
            InputStream inputStream = process.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Keeps lines that mention fat, fuse or storage, and drops those naming secure,
                // asec, firmware, shell, obb, legacy or data.
                if ((line.contains("fat") || line.contains("fuse") || line
                        .contains("storage"))
                        && (!line.contains("secure")
                        && !line.contains("asec")
                        && !line.contains("firmware")
                        && !line.contains("shell")
                        && !line.contains("obb")
                        && !line.contains("legacy") && !line
                        .contains("data"))) {
                    // The second space-separated field is taken as the mount point: "/dev/fuse
                    // /storage/sdcard1 fuse rw" yields "/storage/sdcard1". It is kept only if it
                    // exists, is a writable directory and is not the primary storage already
                    // added.
                    String[] temp = line.split(" ");
                    if (1 < temp.length) {
                        defaultPath = temp[1];
                        if (defaultPath.contains("/")
                                && !defaultPath.contains("data")
                                && !defaultPath.contains("Data")) {
                            File file = new File(defaultPath);
                            if (file.exists()
                                    && file.isDirectory() && file.canWrite()
                                    && !defaultPath.equals(externalStorage.getAbsolutePath())) {
                                sdCardList.add(defaultPath);
                            }
                        }
                    }
                }
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sdCardList;
    }
}
