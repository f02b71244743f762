package com.valnorix.flydoumangguo.itl;

import java.util.HashMap;

/**
 * Process-wide map of the interstitial landing pages still open, keyed by their send count.
 */
public final class InterstitialRegistry {
	private static InterstitialRegistry instance;
	private final HashMap<String, Object> sendCountMap = new HashMap<String, Object>();

	private InterstitialRegistry() {
	}

	public static synchronized InterstitialRegistry getInstance() {
		if (instance == null) {
			instance = new InterstitialRegistry();
		}
		return instance;
	}

	public static HashMap<String, Object> getSendCountMap() {
		return getInstance().sendCountMap;
	}
}
