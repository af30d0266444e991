/*
 * Re-encodes an image file as JPEG at one of three levels before upload. compressFile picks the
 * small or high-definition size and quality, while compressImage keeps the full size at quality
 * 100. Both go through compress, which reads the image bounds, picks a power-of-two downsampling,
 * decodes, and writes the JPEG. Every failure the code checks for comes back as an empty string.
 */
package dradalio.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dradalio.mobile.main.common.LZApplication;

/**
 * 上传前压缩图片：1 小图，2 高清，3 原图，各写成JPEG
 */
public class BitmapCompressor {

	/** 小图、高清的最长边（像素） */
	private static final int SMALL_MAX_SIDE = 800;
	private static final int DEFINITION_MAX_SIDE = 1280;
	/** JPEG质量 */
	private static final int SMALL_QUALITY = 60;
	private static final int DEFINITION_QUALITY = 80;
	private static final int ORIGINAL_QUALITY = 100;

	/**
	 * 按小图(1)或高清(2)压缩src，写到dest
	 * @return dest，不能压缩时为""
	 */
	public static String compressFile(File file, String src, String dest, int model) {
		if (!file.exists()) {
			return "";
		}
		// Any model other than the small value, including 3, gets the high-definition settings.
		if (model == LZApplication.RESULT_IMAGE_TYPE_SMALL) {
			return compress(src, dest, SMALL_MAX_SIDE, SMALL_QUALITY);
		}
		return compress(src, dest, DEFINITION_MAX_SIDE, DEFINITION_QUALITY);
	}

	/**
	 * 原图(3)：原尺寸，最高质量写到dest
	 * @return dest，不能压缩时为""
	 */
	public static String compressImage(String src, String dest, int model) {
		// maxSide 0 skips the downsampling loop, so only the quality is applied.
		return compress(src, dest, 0, ORIGINAL_QUALITY);
	}

	/** maxSide为0时不缩小 */
	private static String compress(String src, String dest, int maxSide, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		// Decoding bounds only reads the size without loading pixels. A width or height of zero or
		// less means the file could not be read as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return "";
		}
		int sampleSize = 1;
		if (maxSide > 0) {
			int longest = Math.max(options.outWidth, options.outHeight);
			// The sample size doubles while the halved side still reaches maxSide. For a 4000 px
			// side with maxSide 800, it goes 1 to 2 (2000), then 2 to 4 (1000), and stops because
			// 4000/8 = 500 < 800, leaving a 1000 px side.
			while (longest / (sampleSize * 2) >= maxSide) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			return "";
		}
		File destFile = new File(dest);
		// Missing parent directories are created. If that fails, opening the file throws
		// FileNotFoundException, which is caught below and returns "".
		if (destFile.getParentFile() != null && !destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				return "";
			}
			out.flush();
			return dest;
		} catch (IOException e) {
			return "";
		} finally {
			// The bitmap is recycled on every path after decoding, including failed writes, which
			// frees its pixels at once.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
