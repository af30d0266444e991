/*
 * Runs image-loading tasks on a pool sized by ThreadPoolConfig. Because the work queue is
 * unbounded, extra tasks wait in the queue instead of adding threads beyond the core size.
 */
package dradalio.mobile.image.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dradalio.mobile.thread.ThreadPoolConfig;

/**
 * ImageLoader加载图片的线程池，大小见ThreadPoolConfig
 */
public class TaskExecutor extends ThreadPoolExecutor {

	public TaskExecutor() {
		super(ThreadPoolConfig.corePoolSize, ThreadPoolConfig.maxPoolSize, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}
}
