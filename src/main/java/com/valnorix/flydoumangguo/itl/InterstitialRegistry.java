package com.valnorix.flydoumangguo.itl;

import java.util.HashMap;

/**
 * Process-wide map keyed by an interstitial video screen's send count; FlydoumangguoWebView removes
 * the entry when that screen closes.
 */
public final class InterstitialRegistry {
	private static InterstitialRegistry instance;
	private final HashMap<String, Object> sendCountMap = new HashMap<String, Object>();

	private InterstitialRegistry() {
	}

	/**
	 * Synchronized, so threads asking at the same moment still get the one shared instance.
	 */
	public static synchronized InterstitialRegistry getInstance() {
		if (instance == null) {
			instance = new InterstitialRegistry();
		}
		return instance;
	}

	/**
	 * Hands out the map itself, not a copy, so every caller sees every change made through it.
	 */
	public static HashMap<String, Object> getSendCountMap() {
		return getInstance().sendCountMap;
	}
}
