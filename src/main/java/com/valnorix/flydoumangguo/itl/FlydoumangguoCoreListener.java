package com.valnorix.flydoumangguo.itl;

import android.view.ViewGroup;

/**
 * The core's callback for a banner or splash result (and an interstitial's failure), held by FlydoumangguoAdapter.adsMogoCoreListener.
 * Adapters call it on the main thread.
 */
public interface FlydoumangguoCoreListener {
	void requestAdSuccess(ViewGroup view, int platformTypeId);

	void requestAdSuccess(ViewGroup view, int platformTypeId, int widthPx, int heightPx);

	/**
	 * The interstitial core treats this as its current ration failing.
	 */
	void requestAdFail(ViewGroup view);

	void playEnd();

	void ErrorPlayEnd();
}
