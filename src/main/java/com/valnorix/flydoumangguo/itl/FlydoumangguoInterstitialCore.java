package com.valnorix.flydoumangguo.itl;

import android.view.View;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.model.obj.Ration;

/**
 * The interstitial core as its adapters see it. FlydoumangguoAdapter calls these on the main thread.
 */
public interface FlydoumangguoInterstitialCore {
	void countClick(Ration ration);

	View onInterstitialGetView();

	/**
	 * false means either the request or a show failed; the core then asks the next ration.
	 */
	void onInterstitialRequestResult(FlydoumangguoAdapter adapter, boolean ready);

	void onInterstitialShowSucceed(FlydoumangguoAdapter adapter);

	void onInterstitialClosed(FlydoumangguoAdapter adapter, boolean isAuto);

	/**
	 * Counts only while the current adapter's ad is ready and not yet shown.
	 */
	void onInterstitialStaleDated(FlydoumangguoAdapter adapter);

	void onInterstitialRealClick(Ration ration);
}
