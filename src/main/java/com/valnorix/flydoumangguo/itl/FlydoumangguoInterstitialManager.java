package com.valnorix.flydoumangguo.itl;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Owns the default interstitial, made once for the app key and activity set before.
 */
public class FlydoumangguoInterstitialManager {
	/**
	 * Created eagerly; the static app key and activity below are shared by every caller.
	 */
	private static final FlydoumangguoInterstitialManager instance = new FlydoumangguoInterstitialManager();
	private static String defaultAppKey;
	/**
	 * Weak, so setting it does not keep the activity alive; once it is collected, no interstitial
	 * is made.
	 */
	private static WeakReference<Activity> initActivity;
	private FlydoumangguoInterstitial defaultInterstitial;

	public static FlydoumangguoInterstitialManager shareInstance() {
		return instance;
	}

	public static void setDefaultInitAppKey(String appKey) {
		defaultAppKey = appKey;
	}

	public static void setInitActivity(Activity activity) {
		initActivity = new WeakReference<Activity>(activity);
	}

	/** The default interstitial, made on the first call; null while the app key or activity is missing. */
	public FlydoumangguoInterstitial defaultInterstitial() {
		Activity activity = initActivity == null ? null : initActivity.get();
		// Made only once: later changes to the app key or activity don't reach an existing
		// instance; use changeCurrentActivity, or remove it.
		if (defaultInterstitial == null && defaultAppKey != null && activity != null) {
			defaultInterstitial = new FlydoumangguoInterstitial(activity, defaultAppKey);
		}
		return defaultInterstitial;
	}

	public boolean containDefaultInterstitia() {
		return defaultInterstitial != null;
	}

	/**
	 * After removal, the next defaultInterstitial() call makes a new instance, which starts its
	 * own round.
	 */
	public void removeDefaultInterstitialInstance() {
		if (defaultInterstitial != null) {
			defaultInterstitial.destroy();
			defaultInterstitial = null;
		}
	}
}
