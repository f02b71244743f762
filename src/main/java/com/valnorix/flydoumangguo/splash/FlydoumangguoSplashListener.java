package com.valnorix.flydoumangguo.splash;

/**
 * Callbacks of a FlydoumangguoSplash. onSplashClose() comes exactly once, after the ad played or
 * after onSplashError.
 */
public interface FlydoumangguoSplashListener {
	/**
	 * Always followed by onSplashClose; error is a short reason such as "splash timeout".
	 */
	void onSplashError(String error);

	void onSplashClose();

	void onSplashSucceed();

	void onSplashClickAd(String adName);

	void onSplashRealClickAd(String adName);
}
