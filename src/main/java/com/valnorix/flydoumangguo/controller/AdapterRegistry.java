package com.valnorix.flydoumangguo.controller;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide map from adapter.toString() to the adapter that opened a landing page, so that
 * FlydoumangguoWebView can call onPageComplete() on it.
 */
public final class AdapterRegistry {
	private static AdapterRegistry instance;
	/**
	 * Single calls are synchronized. Iterating over the map still needs a lock on the map itself.
	 */
	private final Map<String, FlydoumangguoAdapter> adapterMap =
			Collections.synchronizedMap(new HashMap<String, FlydoumangguoAdapter>());

	private AdapterRegistry() {
	}

	/**
	 * The instance is created lazily under the class lock. getInstance goes through here on every
	 * call.
	 */
	public static synchronized void prepare() {
		if (instance == null) {
			instance = new AdapterRegistry();
		}
	}

	public static AdapterRegistry getInstance() {
		prepare();
		return instance;
	}

	public static Map<String, FlydoumangguoAdapter> getAdapterMap() {
		// Entries stay, holding their adapters strongly, until a caller removes them.
		return getInstance().adapterMap;
	}
}
