/*
 * Decodes an image from a file descriptor at reduced resolution. A bounds-only pass reads its
 * size, calculateInSampleSize turns that size and the requested size into a subsampling factor,
 * and a second pass decodes the pixels with that factor.
 */
package dradalio.mobile.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class BitmapDecoder {

	public static Bitmap decodeSampledBitmap(FileDescriptor fd, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight. The second
		// call reuses the same options, so RGB_565 still applies to the real decode.
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		int inSampleSize = 1;

		// An image already within both limits keeps factor 1, so it is decoded at full size.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {

			// A zero height means only the width limits, using a plain floor: 2500 wide for 1000
			// gives 2.
			if (reqHeight == 0) {
				inSampleSize = (int) Math.floor((float) options.outWidth
						/ reqWidth);
			} else if (reqWidth == 0) {
				inSampleSize = (int) Math.floor((float) options.outHeight
						/ reqHeight);
			} else {
				// Both ratios round to nearest: a 4000x3000 image asked for 1000x1000 gives width
				// ratio 4 and height ratio 3, so 4 is used.
				final int heightRatio = (int) Math
						.floor((float) options.outHeight
								/ reqHeight + 0.5f);
				final int widthRatio = (int) Math.floor((float) options.outWidth
						/ reqWidth + 0.5f);

				// Choose the largest rounded ratio as inSampleSize value
				inSampleSize = Math.max(heightRatio, widthRatio);
			}
		}

		return inSampleSize;
	}
}
