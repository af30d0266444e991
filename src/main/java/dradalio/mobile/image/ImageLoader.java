/*
 * Loads bitmaps into ImageViews through a size-bounded memory LRU cache, a DiskLruCache and a
 * queue of load tasks. displayImage tags each view with its path, shows a cached bitmap or the
 * placeholder, and queues a BitmapLoadTask; addTask then messages a looper thread created in the
 * constructor, which takes one task per message in FIFO or LIFO order and hands it to the
 * executor. Dispatch is throttled by loadSemaphore, which is shared with every task. Results reach
 * the main thread through postDisplay, and initDiskCache runs on the loader thread before its
 * handler exists.
 */
package dradalio.mobile.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import com.jakewharton.disklrucache.DiskLruCache;
import dradalio.mobile.image.executor.TaskExecutor;
import dradalio.mobile.loader.BitmapLoadTask;
import dradalio.mobile.thread.ThreadPoolConfig;
import dradalio.mobile.decode.BitmapDecoder;
import dradalio.mobile.decode.FileUtils;
import dradalio.mobile.main.R;
import dradalio.mobile.main.common.LZApplication;

/**
 * 图片加载器:内存缓存 + 磁盘缓存 + 异步任务队列<br/>
 */
public class ImageLoader {

	private final static Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;//压缩格式
	private static volatile ImageLoader instance = null;//单例对象
	/**
	 * Guards disk cache setup in initDiskCache; diskInitPending records whether that setup has
	 * finished.
	 */
	private final Object diskInitLock = new Object();
	private final Object readLock = new Object();
	private final Object writeLock = new Object();
	private final Object queueLock = new Object();
	private final Object pauseLock = new Object();
	private ExecutorService executor;//任务队列管理者
	private Semaphore loadSemaphore;//加载信号量
	private Semaphore handlerReady;//加载就绪信号量
	private LruCache<String, Bitmap> memoryCache;
	private DiskLruCache diskCache;
	public File cacheDir;
	private LinkedList<Runnable> taskQueue;
	private Handler loaderHandler;
	private Thread loaderThread;
	private boolean paused = false;
	private boolean diskInitPending = true;
	/**
	 * -----私有成员----------------------------<br/>
	 */
	private CacheOrder taskOrder = CacheOrder.LIFO;//任务调度方式

	/**
	 * -----公有成员----------------------------<br/>
	 */
	public final Bitmap.CompressFormat compressFormat = defaultFormat;
	public final int quality = 80;
	public final boolean diskCacheEnabled = true;
	public final int diskCacheSize = 50 * 1024 * 1024;//缓存大小（50M）
	private Bitmap placeholder;

	//初始化消息队列
	private static Handler displayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 10 and 11 are handled identically; postDisplay sends 11.
			switch (msg.what) {
				case 10:
					LoadedImage hold = (LoadedImage) msg.obj;
					Bitmap bmp = hold.bitmap;
					ImageView view = hold.view;
					String key = hold.key;
					// displayImage retags a reused view with its newest path, so a result for an
					// older path fails this check and is dropped.
					if (view.getTag().toString().equals(key) && view.getVisibility() == View.VISIBLE) {
						// 将获取到的Bitmap设置到对应的View上
						view.setImageBitmap(bmp);
					}
					break;
				case 11:
					LoadedImage posted = (LoadedImage) msg.obj;
					Bitmap postedBitmap = posted.bitmap;
					ImageView postedView = posted.view;
					String postedKey = posted.key;
					if (postedView.getTag().toString().equals(postedKey) && postedView.getVisibility() == View.VISIBLE) {
						// 将获取到的Bitmap设置到对应的View上
						postedView.setImageBitmap(postedBitmap);
					}
					break;
			}
		}
	};

	/**
	 * Carries the path, decoded bitmap and target view from a worker thread to displayHandler in
	 * one message object.
	 */
	private class LoadedImage {
		String key;
		Bitmap bitmap;
		ImageView view;
	}

	private ImageLoader(CacheOrder cacheOrder) {
		initialize(cacheOrder);
	}

	private void initialize(CacheOrder cacheOrder) {
		//获取默认占位图
		placeholder = BitmapFactory.decodeResource(LZApplication.getInstance().getResources(), R.drawable.chat_images_default);
		//配置线程池
		executor = new TaskExecutor();
		//初始化缓存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 5;//仅分配总运行内存的1/5
		// Budget is a fifth of the heap in bytes: with a 256 MB heap it is about 51 MB, and a
		// 1000x1000 ARGB_8888 bitmap (4000 row bytes x 1000 rows) uses 4,000,000 of it.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return this.entrySize(key, value);
			}

			protected int entrySize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		taskOrder = cacheOrder;
		taskQueue = new LinkedList<>();
		handlerReady = new Semaphore(0);
		// Starts with one permit per processor; the loader thread takes one per dispatched task,
		// so with 4 permits the fifth dispatch blocks until a permit comes back.
		loadSemaphore = new Semaphore(ThreadPoolConfig.processorCount);
		//初始化磁盘缓存
		loaderThread = new Thread() {
			@Override
			public void run() {
				// A looper must be prepared on this thread before a Handler can be built here, and
				// Looper.loop below blocks to keep the thread serving messages.
				Looper.prepare();
				// Runs before the handler is published, so an addTask caller waiting on
				// handlerReady also waits for disk setup.
				initDiskCache();
				loaderHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							// Each addTask sends exactly one such message and release() drops both
							// together; a message already taken when release() runs finds no task.
							case 272:
								try {
									// One message takes at most one task; a null result means the
									// queue was empty or already cleared.
									Runnable task = pollTask();
									if (task != null) {
										//线程池异步运行
										executor.execute(task);
										//等待许可,当前线程拥有一个许可证
										loadSemaphore.acquire();
									}
								} catch (InterruptedException e) {
									Log.d("ImageLoader", "" + e.getMessage().toString());
								}
								break;
						}
					}
				};
				//通知loaderHandler已就绪
				handlerReady.release();
				Looper.loop();
			}
		};
		loaderThread.start();
	}

	/**
	 * 单例模式的常用写法<br/>
	 *
	 * @return {@link ImageLoader }
	 */
	public static ImageLoader getInstance() {
		// Double-checked locking on the volatile field creates the instance once, always with LIFO
		// order.
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(CacheOrder.LIFO);
				}
			}
		}
		return instance;
	}


	/**
	 * 释放相关缓存空间<br/>
	 */
	public void release() {
		// Only the memory cache, pending messages and the tasks those messages would dispatch are
		// cleared; the disk cache and loader thread stay alive.
		if (memoryCache != null) {
			memoryCache.evictAll();
			Log.d("ImageLoader", "释放并清理内存缓存");
		}
		if (displayHandler != null) {
			displayHandler.removeCallbacksAndMessages(null);
		}
		if (loaderHandler != null) {
			loaderHandler.removeCallbacksAndMessages(null);
		}
		// 派发消息已移除，队列中的任务不会再执行，一并清空
		synchronized (queueLock) {
			taskQueue.clear();
		}
	}

	/**
	 * 加载图片并显示<br/>
	 * ps:默认采用LIFO模式异步显示<br/>
	 *
	 * @param path 图片路径
	 * @param view 呈现位置
	 * @param maxW 图片宽度(最大值)
	 * @param maxH 图片高度(最大值)
	 */
	public void displayImage(String path, ImageView view, int maxW, int maxH) {
		// The tag is the key displayHandler checks later, so it is set before any lookup or
		// queuing.
		view.setTag(path);//确定唯一key
		Bitmap bitmap = getFromMemory(path);//根据唯一key获取内存缓存
		if (bitmap == null) {
			view.setImageBitmap(placeholder);//设置加载前占位图
			// While paused a cache miss shows only the placeholder and no task is queued.
			if (!paused) {
				addTask(new BitmapLoadTask(this, path, maxW, maxH, view, pauseLock, paused, loadSemaphore));//加入异步任务队列
			}
		} else {
			view.setImageBitmap(bitmap);//从 “内存缓存” 中获取到数据后直接显示,减少IO操作
		}
	}

	/**
	 * Resuming wakes every thread waiting on pauseLock; pausing only changes the flag.
	 */
	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!this.paused) {
				pauseLock.notifyAll();
			}
		}
	}

	public void postDisplay(String path, Bitmap bitmap, ImageView view) {
		// 如果处于非UI线程
		if (Looper.getMainLooper() != Looper.myLooper()) {
			Message msg = displayHandler.obtainMessage();
			LoadedImage hold = new LoadedImage();
			hold.key = path;
			hold.bitmap = bitmap;
			hold.view = view;
			msg.what = 11;
			msg.obj = hold;
			msg.sendToTarget();
		}
	}

	/**
	 * 获取采样压缩bitmap<br/>
	 *
	 * @param path   文件资源路径
	 * @param reqWpx 指定宽
	 * @param reqHpx 指定高
	 * @return 采样后的bitmap,失败时为null
	 */
	public Bitmap decodeSampledFile(String path, int reqWpx, int reqHpx) {
		// Any failure to open or decode gives null; the stream is closed in finally either way.
		Bitmap res = null;
		FileInputStream fis = null;
		try {
			File file = new File(path);
			fis = new FileInputStream(file);
			FileDescriptor fd = fis.getFD();
			if (fd != null) {
				res = BitmapDecoder.decodeSampledBitmap(fd, reqWpx, reqHpx);
			}
		} catch (Exception ex) {
			// 读取失败时返回null
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}

	/**
	 * 初始化磁盘缓存(线程安全)<br/> 创建的文件夹名为"thumbs"<br/>
	 */
	public void initDiskCache() {
		synchronized (diskInitLock) {
			cacheDir = FileUtils.getDiskCacheDir(LZApplication.getInstance().getApplicationContext(), LZApplication.IMAGE_DISKCACHE_FOLDER_NAME);
			// Opens a cache only when none exists or the existing one is closed.
			if (diskCache == null || diskCache.isClosed()) {
				if (cacheDir != null) {
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
					}
					//可用空间大于限制大小时才创建磁盘缓存
					if (FileUtils.getUsableSpace(cacheDir) > diskCacheSize) {
						try {
							diskCache = DiskLruCache.open(cacheDir, 1, 1, diskCacheSize);
						} catch (IOException e) {
							// On a failed open diskCache is left unchanged and cacheDir becomes
							// null.
							cacheDir = null;
						}
					}
				}
			}
			// Cleared whether or not a cache was opened, so callers checking the flag do not
			// depend on success.
			diskInitPending = false;
			diskInitLock.notifyAll();
			Log.d("ImageLoader", "磁盘缓存初始化成功");
		}
	}

	/**
	 * 加入任务队列<br/>
	 */
	private void addTask(Runnable runnable) {
		synchronized (queueLock) {
			taskQueue.add(runnable);
			Log.d("ImageLoader", "已加入队列的任务数量: " + taskQueue.size() + "个");
		}
		try {
			// Waits once for the loader thread's release of handlerReady, so the handler exists
			// before sending.
			if (loaderHandler == null) {
				handlerReady.acquire();
			}
		} catch (InterruptedException e) {
		}
		// One message per queued task, so each task gets one dispatch attempt on the loader
		// thread.
		loaderHandler.sendEmptyMessage(272);//开启异步处理
	}

	/**
	 * 轮询获取任务对象<br/>
	 *
	 * @return {@link Runnable }
	 */
	private Runnable pollTask() {
		synchronized (queueLock) {
			Runnable bitmapLoadTask = null;
			// With queue [a, b, c], FIFO returns a and LIFO returns c; an empty queue gives null.
			if (taskOrder == CacheOrder.FIFO) {
				bitmapLoadTask = taskQueue.pollFirst();
			} else if (taskOrder == CacheOrder.LIFO) {
				bitmapLoadTask = taskQueue.pollLast();
			}
			return bitmapLoadTask;
		}
	}

	/**
	 * 从内存缓存中获取数据<br/>
	 *
	 * @param key 唯一标识
	 * @return {@link Bitmap}
	 */
	private Bitmap getFromMemory(String key) {
		return memoryCache.get(key);
	}

	/**
	 * 缓存bitmap到内存和磁盘<br/>
	 *
	 * @param key    唯一标识
	 * @param bitmap 要缓存的bitmap
	 */
	public void cacheBitmap(String key, Bitmap bitmap) {
		// 内存缓存中没有时加入内存缓存
		if (bitmap != null) {
			// An existing memory entry is kept rather than replaced.
			if (getFromMemory(key) == null) {
				memoryCache.put(key, bitmap);
			}
		}
		if (bitmap != null) {
			synchronized (writeLock) {
				if (this.diskCache != null) {
					// Entries are stored under the hashed form of the key, matching loadFromDisk's
					// lookup.
					String file = FileUtils.hashKey(key);
					OutputStream outStream = null;
					try {
						DiskLruCache.Snapshot snapshot = this.diskCache.get(file);
						// Writes only when no entry exists: the bitmap is compressed as JPEG at
						// quality 80 into value index 0 and committed.
						if (snapshot == null) {
							DiskLruCache.Editor editor = this.diskCache.edit(file);
							if (editor != null) {
								outStream = editor.newOutputStream(0);
								bitmap.compress(this.compressFormat,
										this.quality, outStream);
								editor.commit();
								outStream.close();
							}
						} else {
							// cache entry exists
							snapshot.getInputStream(0).close();
						}
					} catch (IOException e) {
						// 写入磁盘缓存失败时忽略
					} catch (Exception e) {
						// 写入磁盘缓存失败时忽略
					} finally {
						try {
							if (outStream != null) {
								outStream.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	/**
	 * 从磁盘缓存中读取bitmap<br/>
	 *
	 * @param key 唯一标识
	 * @return 磁盘缓存中的bitmap,没有时为null
	 */
	public Bitmap loadFromDisk(String key) {
		Bitmap bitmap = null;
		InputStream in = null;
		String fileKey = FileUtils.hashKey(key);
		synchronized (readLock) {
			// 等待磁盘缓存初始化完成
			while (diskInitPending) {
				try {
					readLock.wait();
				} catch (InterruptedException e) {
				}
			}
			if (this.diskCache != null) {
				try {
					DiskLruCache.Snapshot snapshot = diskCache.get(fileKey);
					if (snapshot != null) {
						in = snapshot.getInputStream(0);
						if (in != null) {
							// Integer.MAX_VALUE bounds ask for no downscaling; the cast assumes
							// index 0's stream is a FileInputStream so its descriptor can be
							// decoded.
							bitmap = BitmapDecoder.decodeSampledBitmap(((FileInputStream) in).getFD(),
									Integer.MAX_VALUE, Integer.MAX_VALUE);
						}
					}
				} catch (IOException e) {
					// 读取失败时返回已获取的结果
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		// Null when the disk cache is absent, the entry is missing or reading fails.
		return bitmap;
	}

	/**
	 * 任务调度方式<br/>
	 */
	public enum CacheOrder {
		/**
		 * Read only by pollTask: FIFO serves the oldest queued task, LIFO the newest.
		 */
		FIFO, LIFO
	}


}
