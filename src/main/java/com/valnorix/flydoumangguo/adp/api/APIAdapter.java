/*
 * Serves banner ads through an HTTP API. handle() walks from the config interface to the activity,
 * scheduler and config center, and accepts only ad type 2. It then starts the request timer, sizes
 * a 320 by 50 dp banner in pixels, reads the WebView user agent and schedules an AdRequestTask.
 * parseAdJson reads response JSON into an APIAD. showBanner loads HTML into a WebView whose client
 * reports success when the page finishes and sends link taps to openLink. notifyResult hands one
 * result to the core listener and then drops the listener.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.webview.FlydoumangguoWebView;
import com.valnorix.flydoumangguo.controller.AdapterRegistry;
import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.APIAD;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoScreenCalc;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends FlydoumangguoAdapter {
	/**
	 * One background thread shared by all instances; reportClick uses it for the click event
	 * report.
	 */
	public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	private static WebView sharedWebView;

	/**
	 * Expects 23 arguments in the order of the query names.
	 */
	static String adUrlFormat = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&manu=%s&device=%s&os=%s&screen_w=%s&screen_h=%s&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s&pkg=%s&pn=%s&androidid=%s";
	/**
	 * Takes the event type, app id and session id; reportClick passes type "2".
	 */
	static String eventUrlFormat = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";
	String version = "1.0.1";
	/**
	 * Static, so it holds the user agent read by the most recent handle() of any instance.
	 */
	static String userAgent = "";
	String sessionId;
	Activity activity;
	FlydoumangguoConfigInterface configInterface;
	FlydoumangguoConfigCenter configCenter;
	APIAD apiAd;

	private double bannerHeight;

	private double bannerWidth;

	private double density;

	WebView webView;

	// the click event is reported only once per adapter
	private boolean clickReported = false;

	/**
	 * Stops the timer first. Delivery is skipped when the activity is missing or finishing, or
	 * when the listener is gone after an earlier result or finish(). Nulling the listener turns
	 * any later success, failure or timeout into a no-op. The success call passes the pixel size
	 * from handle, truncated to int.
	 */
	private void notifyResult(boolean success, ViewGroup view) {
		shoutdownTimer();
		if ((this.activity == null) || (this.activity.isFinishing()) || (this.adsMogoCoreListener == null))
			return;
		if (!success) {
			this.adsMogoCoreListener.requestAdFail(view);
		} else {
			this.adsMogoCoreListener.requestAdSuccess(view, 66, (int) this.bannerWidth, (int) this.bannerHeight);
		}

		this.adsMogoCoreListener = null;
	}

	/**
	 * The core click count goes up on every call while the core is alive. The event report is sent
	 * once, scheduled on the shared executor with no delay, so this call does not wait for it.
	 */
	public final void reportClick() {
		FlydoumangguoCore adsMogoCore = this.adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}

		if (!this.clickReported) {
			this.clickReported = true;
			executor.schedule(new EventReportTask(this, "2", this.sessionId, this.apiAd.sid), 0L, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Returns 0 when the key is missing or its value cannot be read as an int, so callers cannot
	 * tell an absent field from a zero.
	 */
	static int getJsonInt(JSONObject jsonObject, String key) {
		int result = 0;
		try {
			if (jsonObject.has(key)) {
				result = jsonObject.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same rule as getJsonInt, with "" as the default.
	 */
	private static String getJsonString(JSONObject jsonObject, String key) {
		String result = "";
		try {
			if (jsonObject.has(key)) {
				result = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Stores the adapter in AdapterRegistry under its toString() key and passes that key as the
	 * sendClickSingleton extra, so the in-app web view can find the adapter. If starting that
	 * activity throws, the entry is removed, the link goes to a system VIEW intent and the click
	 * is reported here instead.
	 */
	static void openLink(APIAdapter adapter, Context context, String url) {
		AdapterRegistry.prepare();
		String singleton = adapter.toString();
		try {
			AdapterRegistry.getAdapterMap().put(singleton, adapter);
			Intent intent = new Intent(context, FlydoumangguoWebView.class);
			Bundle extras = new Bundle();
			extras.putString("link", url);
			extras.putString("sendClickSingleton", singleton);
			intent.putExtras(extras);
			context.startActivity(intent);
		} catch (Exception e) {
			AdapterRegistry.getAdapterMap().remove(singleton);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
			adapter.reportClick();
		}
	}

	/**
	 * An empty or null string and malformed JSON both report failure. Otherwise a fresh APIAD is
	 * assigned, and missing fields fall back to "" or 0 through the helpers.
	 */
	static void parseAdJson(APIAdapter adapter, String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			adapter.notifyResult(false, null);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				adapter.apiAd = new APIAD();
				adapter.apiAd.setSid(getJsonString(jsonObject, "sid"));
				adapter.apiAd.setAdText(getJsonString(jsonObject, "ad_text"));
				adapter.apiAd.setAdImg(getJsonString(jsonObject, "ad_img"));
				adapter.apiAd.setLinkUrl(getJsonString(jsonObject, "link_url"));
				adapter.apiAd.setApk(getJsonString(jsonObject, "apk"));
				adapter.apiAd.setAdType(getJsonInt(jsonObject, "ad_type"));
				adapter.apiAd.setLinkType(getJsonInt(jsonObject, "link_type"));
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				adapter.notifyResult(false, null);
			}
		}
	}

	/**
	 * Does nothing without an activity. The HTML is loaded with a null base URL, and
	 * BannerWebViewClient reports success once the page finishes.
	 */
	static void showBanner(APIAdapter adapter, String html) {
		if (adapter.activity != null) {
			L.d("AdsMOGO SDK", "Serving API type: banner");
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adapter.webView.setWebViewClient(new BannerWebViewClient(adapter));
		}
	}

	@Override
	public void clearCache() {
		if (this.webView != null) {
			this.webView.clearView();
			this.webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "API Finished");
		// Dropping the listener makes any later notifyResult return early.
		this.adsMogoCoreListener = null;
	}

	public APIAdapter(FlydoumangguoConfigInterface mogoConfigInterface, Ration ration) {
		super(mogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		// Each missing link in this chain returns without reporting anything. A config center
		// whose ad type is not 2 gets an immediate failure instead.
		this.configInterface = this.adsMogoConfigInterfaceReference.get();
		if (this.configInterface == null) {
			return;
		}
		WeakReference<Activity> activityRef = this.configInterface.getActivityReference();

		if (activityRef == null) {
			return;
		}
		this.activity = activityRef.get();
		if (this.activity == null) {
			return;
		}
		AdScheduler adsscheduler = this.configInterface.getScheduler();
		if (adsscheduler == null) {
			return;
		}
		this.configCenter = this.configInterface.getFlydoumangguoConfigCenter();

		if (this.configCenter == null) {
			return;
		}
		if (this.configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");

			notifyResult(false, null);
			return;

		} else {

			// The request gets 8000 ms beyond the base TIMEOUT_TIME.
			startTimer(TIMEOUT_TIME + 8000);

			this.density = FlydoumangguoScreenCalc.getDensity(this.activity);

			// 50 by 320 dp are converted to pixels with the screen density; notifyResult reports
			// this size.
			this.bannerHeight = FlydoumangguoScreenCalc.convertToScreenPixels(50, this.density);

			this.bannerWidth = FlydoumangguoScreenCalc.convertToScreenPixels(320, this.density);

			this.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();

			// A WebView is built only to read its user agent string and is released right after.
			// The activity was checked non-null above, so the read always happens.
			sharedWebView = new WebView(this.activity);

			userAgent = this.activity == null ? "" : sharedWebView.getSettings().getUserAgentString();

			sharedWebView = null;

			// A true return from schedule is treated as failure and reported at once.
			if (adsscheduler.schedule(new AdRequestTask(this, this, getRation()), 0L, TimeUnit.SECONDS)) {
				notifyResult(false, null);
				return;
			}

		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "API time out");
		// The current banner view is passed along; it is null if showBanner has not run.
		notifyResult(false, this.webView);
	}

	/** The banner page: loaded means the ad is shown (success); a link click opens the ad's link. */
	static final class BannerWebViewClient extends android.webkit.WebViewClient {
		private final APIAdapter adapter;

		BannerWebViewClient(APIAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Repeated page finishes also reach notifyResult, but only the first one is delivered.
			adapter.notifyResult(true, view);
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the banner WebView from navigating by itself; the link opens
			// through openLink instead.
			openLink(adapter, view.getContext(), url);
			return true;
		}
	}
}
