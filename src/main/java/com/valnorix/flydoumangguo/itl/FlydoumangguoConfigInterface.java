package com.valnorix.flydoumangguo.itl;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.util.AdScheduler;

import java.lang.ref.WeakReference;

/**
 * The host seen by adapters and config sources: implemented by the banner, splash and interstitial cores.
 */
public interface FlydoumangguoConfigInterface {
	/**
	 * Weak, so the core does not keep a finished activity alive; callers must expect get() to
	 * return null.
	 */
	WeakReference<Activity> getActivityReference();

	/**
	 * Runs work off the main thread, such as the interstitial's config load.
	 */
	AdScheduler getScheduler();

	FlydoumangguoConfigCenter getFlydoumangguoConfigCenter();

	/** A Handler on the main looper. */
	Handler getHandler();

	void addMogoView(View view, RelativeLayout.LayoutParams params);

	boolean getIsOtherSizes();

	String getCountryCode();

	boolean getDownloadIsShowDialog();
}
