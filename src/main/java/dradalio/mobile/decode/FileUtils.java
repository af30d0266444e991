/*
 * Picks where disk-cached images are stored and what each cache file is named. getDiskCacheDir
 * chooses a subdirectory of the external or internal cache. hashKey maps a key to a file name, so
 * the same key always gives the same file.
 */
package dradalio.mobile.decode;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片磁盘缓存的目录和文件名
 */
public class FileUtils {

	/** 外部存储可用时在其缓存目录下，否则在应用缓存目录下 */
	public static File getDiskCacheDir(Context context, String name) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage reports mounted, so the internal
		// cache is the fallback for both cases.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, name);
	}

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}

	/** key的MD5（小写十六进制），写入和读取用同一个文件名 */
	public static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF turns a negative byte into 0..255: byte -1 gives "ff" and byte
				// 10 gives "a", which is padded to "0a". Every byte therefore takes two
				// characters, and an MD5 name is always 32 characters.
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the decimal String.hashCode, which can be negative, such as
			// "-123".
			return String.valueOf(key.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
