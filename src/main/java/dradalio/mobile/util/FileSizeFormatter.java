/*
 * Totals the bytes of every file under a folder, recursing through subfolders, and formats the sum
 * with FileLengthHelper.formatSize.
 */
package dradalio.mobile.util;

import java.io.File;

/**
 * 文件夹大小（清理缓存一项显示）
 */
public class FileSizeFormatter {

	/** 文件夹及其子文件夹中文件的总大小；为空或不存在时为0B */
	public static String getFormattedSize(String dir) {
		return FileLengthHelper.formatSize(getFolderLength(new File(dir)));
	}

	private static long getFolderLength(File file) {
		// Anything that is not a directory returns its own length. That includes a missing path,
		// whose length is 0, so a missing folder shows "0B".
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		// listFiles returns null when the folder can't be listed, and such a folder then counts as
		// 0 bytes.
		if (children != null) {
			for (File child : children) {
				total += getFolderLength(child);
			}
		}
		return total;
	}
}
