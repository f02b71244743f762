package com.valnorix.flydoumangguo.controller.adsmogoconfigsource;

import java.util.ArrayList;
import java.util.List;

/**
 * The configs the chain delivered for one config center, oldest first. The first one is the
 * config in use; a later source (e.g. the service refreshing a stored config) queues a newer one
 * behind it, which the core takes with getConfigData(true). Thread-safe: sources add from the
 * scheduler thread while the core reads on the main thread.
 */
public class FlydoumangguoConfigDataList {
	/**
	 * Guarded by this object's lock; every access goes through a synchronized method.
	 */
	private final List<FlydoumangguoConfigData> list = new ArrayList<FlydoumangguoConfigData>();

	public synchronized int size() {
		return list.size();
	}

	/**
	 * The config in use. With takeNewest true, the newest queued config replaces the older ones
	 * first and becomes the one in use (the core calls this when it starts a new round); false
	 * just returns the config in use, like getCurConfigData(). Null when the list is empty.
	 */
	public synchronized FlydoumangguoConfigData getConfigData(boolean takeNewest) {
		if (list.isEmpty()) {
			return null;
		}
		// With a single entry there is nothing newer, so the list stays as it is.
		if (takeNewest && list.size() > 1) {
			// E.g. [stored, service] becomes [service]; any configs in between are dropped too.
			FlydoumangguoConfigData newest = list.get(list.size() - 1);
			list.clear();
			list.add(newest);
		}
		return list.get(0);
	}

	/** The config in use, or null. */
	public synchronized FlydoumangguoConfigData getCurConfigData() {
		// The lock is reentrant, so the nested synchronized call is fine.
		return getConfigData(false);
	}

	/** Queues data behind the configs already listed (the first one added is used at once). */
	public synchronized void addConfigData(FlydoumangguoConfigData data) {
		// Null is ignored, so a source that found nothing leaves the list unchanged.
		if (data != null) {
			list.add(data);
		}
	}

	/** Replaces every listed config with data, which is then the config in use. */
	public synchronized void updateConfigData(FlydoumangguoConfigData data) {
		if (data != null) {
			list.clear();
			list.add(data);
		}
	}
}
