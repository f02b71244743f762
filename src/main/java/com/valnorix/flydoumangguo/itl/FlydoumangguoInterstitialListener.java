package com.valnorix.flydoumangguo.itl;

import android.view.View;

import com.valnorix.flydoumangguo.adp.FlydoumangguoCustomEventPlatformEnum;
import com.valnorix.flydoumangguo.adp.FlydoumangguoInterstitialCustomEventPlatformAdapter;

/**
 * Callbacks of a FlydoumangguoInterstitial, all on the main thread.
 */
public interface FlydoumangguoInterstitialListener {
	/** A counted click on the shown ad. */
	void onInterstitialClickAd(String adName);

	/** The landing page of a click has loaded. */
	void onInterstitialRealClickAd(String adName);

	/** A view for an adapter that shows its ad in one (AdwoInterstitialAdapter); null: it can't show. */
	View onInterstitialGetView();

	/** The user pressed the shown ad's close control: false closes at once, true leaves it to closeFlydoumangguoInterstitial(). */
	boolean onInterstitialClickCloseButton();

	/**
	 * Called at most once per shown ad, with isAuto false after closeFlydoumangguoInterstitial();
	 * the next ad is requested right after it returns.
	 */
	void onInterstitialCloseAd(boolean isAuto);

	/** The adapter class for a custom-event ration's slot; null skips the ration. */
	Class<? extends FlydoumangguoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
			FlydoumangguoCustomEventPlatformEnum enumIndex);

	/**
	 * The ad is on screen, named by its ration.
	 */
	void onShowInterstitialScreen(String adName);

	/** A ready ad went stale: false requests a fresh one, true keeps it. */
	boolean onInterstitialStaleDated(String adName);
}
