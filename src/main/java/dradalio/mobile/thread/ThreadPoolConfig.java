/*
 * Sizes thread pools from the CPU count: the core size equals it and the maximum is twice it.
 */
package dradalio.mobile.thread;

public class ThreadPoolConfig {
	public static final int processorCount = Runtime.getRuntime()
			.availableProcessors();

	public static int corePoolSize = processorCount;
	public static int maxPoolSize = processorCount * 2;
}
