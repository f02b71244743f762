package com.valnorix.flydoumangguo.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a core's network and config work on one background (daemon) thread.
 */
public class AdScheduler {
	private final ScheduledThreadPoolExecutor executor;

	public AdScheduler() {
		// One thread, so tasks never overlap and run in the order they fall due. It is a daemon,
		// so a pending task never keeps the process from exiting.
		executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AdScheduler");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Runs task after delay. Returns TRUE when the task could NOT be scheduled (callers then report
	 * failure), false when it was.
	 */
	public boolean schedule(Runnable task, long delay, TimeUnit unit) {
		try {
			executor.schedule(task, delay, unit);
			return false;
		} catch (RuntimeException e) {
			L.e("AdsMOGO SDK", "AdScheduler can't schedule: " + e);
			return true;
		}
	}
}
