/*
 * Reads file sizes from File.length and turns them into text, orders a file listing, and picks a
 * list icon by extension. The size methods all end in formatSize, which FileSizeFormatter also
 * calls from the same package. The icon drawables are static fields held on LZApplication and are
 * read each time an icon is set. sortFiles orders the caller's array itself, so the caller's array
 * order changes.
 */
package dradalio.mobile.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import dradalio.mobile.main.common.LZApplication;

/**
 * 文件大小、排序和图标
 */
public class FileLengthHelper {

	/** 文件字节数，上传后作为filelength保存 */
	public static String getFileLength(File file) {
		// Plain decimal byte count with no unit, e.g. "1536". A missing file gives "0", because
		// File.length returns 0 for it.
		return String.valueOf(file.length());
	}

	/** 文件大小，如 1.50KB */
	public static String getFileSize(File file) {
		return formatSize(file.length());
	}

	/** 文件总字节数 */
	public static long getTotalLength(List<File> files) {
		// An empty list gives 0, which getTotalSizeText shows as "0B".
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		return total;
	}

	/** 文件总大小，如 1.50KB */
	public static String getTotalSizeText(List<File> files) {
		return formatSize(getTotalLength(files));
	}

	/** 文件夹在前，再按名称（不分大小写）排序；返回排好序的同一数组 */
	public static File[] sortFiles(File[] files) {
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// When exactly one of the two is a directory, that one sorts first, whatever the
				// names are.
				if (f1.isDirectory() != f2.isDirectory()) {
					return f1.isDirectory() ? -1 : 1;
				}
				// Within each group the order ignores case, so "a.txt" comes before "B.txt".
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		// Arrays.sort worked on the passed array, so this is the caller's own array, now
		// reordered.
		return files;
	}

	/** 按扩展名设置文件图标，未知类型用file_common */
	public static void setFileIcon(ImageView icon, String fileName) {
		String ext = "";
		// lastIndexOf takes only the final extension: "backup.tar.zip" gives "zip". A name with no
		// dot, or one ending in a dot, gives "" and falls through to file_common.
		int dot = fileName.lastIndexOf(".");
		if (dot != -1) {
			// Lowercased so that "PHOTO.JPG" matches the same branch as "photo.jpg".
			ext = fileName.substring(dot + 1).toLowerCase();
		}
		Drawable drawable;
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
			drawable = LZApplication.file_jpg;
		} else if (ext.equals("avi") || ext.equals("mp4") || ext.equals("3gp") || ext.equals("rmvb") || ext.equals("wmv") || ext.equals("mkv")) {
			drawable = LZApplication.file_avi;
		} else if (ext.equals("doc") || ext.equals("docx")) {
			drawable = LZApplication.file_doc;
		} else if (ext.equals("xls") || ext.equals("xlsx")) {
			drawable = LZApplication.file_xls;
		} else if (ext.equals("mp3") || ext.equals("wav") || ext.equals("amr") || ext.equals("wma")) {
			drawable = LZApplication.file_mp3;
		} else if (ext.equals("txt")) {
			drawable = LZApplication.file_txt;
		} else if (ext.equals("pdf")) {
			drawable = LZApplication.file_pdf;
		} else if (ext.equals("ppt") || ext.equals("pptx")) {
			drawable = LZApplication.file_ppt;
		} else if (ext.equals("rar") || ext.equals("zip") || ext.equals("7z")) {
			drawable = LZApplication.file_rar;
		} else if (ext.equals("dwf") || ext.equals("dwg")) {
			drawable = LZApplication.file_dwf;
		} else if (ext.equals("flv")) {
			drawable = LZApplication.file_flv;
		} else if (ext.equals("swf")) {
			drawable = LZApplication.file_swf;
		} else if (ext.equals("exe")) {
			drawable = LZApplication.file_exe;
		} else if (ext.equals("htm") || ext.equals("html")) {
			drawable = LZApplication.file_htm;
		} else {
			drawable = LZApplication.file_common;
		}
		icon.setImageDrawable(drawable);
	}

	/** 字节数转为 B/KB/MB/GB，不足1KB时为整数字节，如 0B、512B、1.50KB */
	static String formatSize(long size) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Each branch divides by its own power of 1024, with two decimals. 512 gives "512B", 1536
		// gives 1536 / 1024 = "1.50KB", and exactly 1048576 gives "1.00MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return decimalFormat.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return decimalFormat.format(size / (1024d * 1024)) + "MB";
		}
		return decimalFormat.format(size / (1024d * 1024 * 1024)) + "GB";
	}
}
