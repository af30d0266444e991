/*
 * Fetches one keyed bitmap through ImageLoader and shows it in an ImageView. It prefers the disk
 * copy and otherwise decodes the file at the requested size, then caches the bitmap and posts it
 * for display. The caller passes a shared Semaphore, and run releases one permit once the bitmap
 * has been posted.
 */
package dradalio.mobile.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.Semaphore;

import dradalio.mobile.image.ImageLoader;

public class BitmapLoadTask implements Runnable {

	final ImageLoader loader;
	final String key;
	final int reqWidth;
	final int reqHeight;
	final ImageView imageView;
	final Object tag;
	boolean cacheEnabled;
	final Semaphore semaphore;

	public BitmapLoadTask(ImageLoader loader, String key, int reqWidth,
			int reqHeight, ImageView imageView, Object tag,
			boolean cacheEnabled, Semaphore semaphore) {
		this.loader = loader;
		this.key = key;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.imageView = imageView;
		this.tag = tag;
		this.cacheEnabled = cacheEnabled;
		this.semaphore = semaphore;
	}

	@Override
	public void run() {
		Bitmap bitmap;
		if ((bitmap = loader.loadFromDisk(key)) != null) {
			loader.cacheBitmap(key, bitmap);
			loader.postDisplay(key, bitmap, imageView);
		} else {
			bitmap = loader.decodeSampledFile(key, reqWidth, reqHeight);
			loader.cacheBitmap(key, bitmap);
			loader.postDisplay(key, bitmap, imageView);
		}
		// Release comes last, so the permit stays held for the whole load.
		semaphore.release();
	}
}
