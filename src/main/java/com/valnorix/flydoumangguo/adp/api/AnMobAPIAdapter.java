/*
 * Fetches the AnMob ad page for the ration's key on the core's scheduler, then shows it in a
 * WebView on the core's handler thread. It reports to the core listener once, either as a 320x50
 * banner (type 39) or as a failure. handle() must run first, because it sets configInterface, host
 * and hostActivity, which showPage, sendFail and the action listeners read. The listener is set to
 * null after the first report, so a late page, a timeout or finish() adds no second report.
 * Finished ad actions reach the core as a counted click through onActionDone.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoScreenCalc;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * AnMob banner (type 39): the AnMob ad page for the ration's key, fetched and shown in a WebView
 * whose links go to an AdActionListener. A done action counts the click.
 */
public class AnMobAPIAdapter extends FlydoumangguoAdapter {
	/**
	 * The ration key is URL-encoded into the appid parameter.
	 */
	private static final String PAGE_URL_FORMAT = "http://api.adsmogo.net/anmob.mh?appid=%s";

	/** The host: AdActionListener asks it whether a download needs a confirmation. */
	FlydoumangguoConfigInterface host;
	/** The host: AdActionListener reads its country. */
	FlydoumangguoConfigInterface configInterface;
	/** The Activity that AdActionListener's dialogs, intents and services start from. */
	Activity hostActivity;
	private WebView adView;

	public AnMobAPIAdapter(FlydoumangguoConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		// The core is held weakly; once it is gone, the request ends with no report.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		host = configInterface;
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		hostActivity = activityReference == null ? null : activityReference.get();
		FlydoumangguoConfigCenter configCenter = configInterface.getFlydoumangguoConfigCenter();
		AdScheduler scheduler = configInterface.getScheduler();
		final Handler handler = configInterface.getHandler();
		// A missing activity, config center, scheduler or handler ends the request with no report;
		// sendFail could not report without the activity anyway.
		if (hostActivity == null || configCenter == null || scheduler == null || handler == null) {
			return;
		}
		// Only the banner core (ad type 2) is served; any other core gets an immediate failure.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendFail();
			return;
		}
		// The timer runs until shoutdownTimer in showPage or sendFail; if it fires first,
		// requestTimeOut reports the failure.
		startTimer();
		final String url = String.format(PAGE_URL_FORMAT, Uri.encode(getRation().key));
		// The page is fetched off the main thread and the result is posted to the core's handler,
		// so the WebView is built there. A true return means the task was not scheduled, and the
		// failure is reported at once.
		boolean notScheduled = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				final String html = AdRequestTask.httpGet(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showPage(url, html);
					}
				});
			}
		}, 0L, TimeUnit.SECONDS);
		if (notScheduled) {
			sendFail();
		}
	}

	private void showPage(String url, String html) {
		if (TextUtils.isEmpty(html)) {
			L.w("AdsMOGO SDK", "AnMob page is empty");
			sendFail();
			return;
		}
		// A null listener means a timeout or finish() has already settled this request, so the
		// late page is dropped.
		if (adsMogoCoreListener == null || hostActivity.isFinishing()) {
			return;
		}
		L.d("AdsMOGO SDK", "Serving AnMob banner");
		shoutdownTimer();
		adView = new WebView(hostActivity);
		adView.getSettings().setJavaScriptEnabled(true);
		adView.setHorizontalScrollBarEnabled(false);
		adView.setVerticalScrollBarEnabled(false);
		new AdActionListener(this, hostActivity, adView);
		// The page URL is the base, so relative links in the HTML resolve against the AnMob host.
		adView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
		double density = FlydoumangguoScreenCalc.getDensity(hostActivity);
		adsMogoCoreListener.requestAdSuccess(adView, 39, FlydoumangguoScreenCalc.convertToScreenPixels(320, density),
				FlydoumangguoScreenCalc.convertToScreenPixels(50, density));
		// Clearing the listener makes this the only report; a later sendFail returns early.
		adsMogoCoreListener = null;
	}

	private void sendFail() {
		shoutdownTimer();
		if (hostActivity == null || hostActivity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		// adView is still null for failures that come before a page is shown.
		adsMogoCoreListener.requestAdFail(adView);
		adsMogoCoreListener = null;
	}

	/** An ad action (call, download, browser, ...) is done: the click counts. */
	void onActionDone() {
		// The core is held weakly; if it is gone, the click is not counted.
		FlydoumangguoCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
	}

	/** The inner browser (openInnerBrowser) loaded the landing page: that action is done. */
	@Override
	public void onPageComplete() {
		onActionDone();
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AnMob time out");
		sendFail();
	}

	@Override
	public void clearCache() {
		super.clearCache();
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "AnMob finish");
		// Only detaches the listener; the WebView itself is destroyed by clearCache.
		adsMogoCoreListener = null;
	}
}
