/*
 * Wraps a Domob interstitial ad in the adapter contract. handle() resolves the activity and config
 * center through weak references, reads publisher and placement ids from the ration's JSON key,
 * starts a timer and begins loading. SDK callbacks then report readiness, failure, dismissal and
 * clicks back through the base class's interstitial helpers. showInterstitialAd() displays the
 * intAD built in handle() and reuses the config interface cached there, so it expects handle() to
 * have run first.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialCore;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DomobInterstitialAdapter extends FlydoumangguoAdapter {

	private String PublisherID;
	private String PlacementId;
	/**
	 * Created on the first handle() call with ad type 128 and reused on later calls; only its
	 * listener is replaced each time.
	 */
	private DomobInterstitialAd intAD = null;
	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private FlydoumangguoConfigCenter configCenter;

	public DomobInterstitialAdapter(FlydoumangguoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * Reports a successful load (true) through the base class so the core can later call
	 * showInterstitialAd().
	 */
	private void sendReadyed() {
		sendInterstitialRequestResult(true);
		
	}

	
	@Override
	public Ration click() {
		
		// Returns the ration behind this ad so the caller can attribute the click to it.
		return getRation();
	}

	@Override
	public void finish() {
		// Drops the core listener reference so this adapter no longer reports to it after
		// finishing.
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Domob Finished");
	}

	@Override
	public void handle() {
		try {
			adsMogoConfigInterface = adsMogoConfigInterfaceReference
					.get();
			// These early returns happen before any timer starts, so a missing config interface,
			// activity or config center ends the request with no result sent.
			if (adsMogoConfigInterface == null) {
				return;
			}
			WeakReference<Activity> activityReference = adsMogoConfigInterface
					.getActivityReference();
			if (activityReference == null) {
				return;
			}
			Activity activity = activityReference.get();
			if (activity == null) {
				return;
			}
			configCenter = adsMogoConfigInterface.getFlydoumangguoConfigCenter();
			if (configCenter==null) {
				return;
			}
			// The ration key must be a JSON object holding both "PublisherId" and "PlacementId";
			// malformed JSON or a missing field throws, and the outer catch turns that into
			// requestAdFail(null).
			JSONObject json = new JSONObject(this.getRation().key);
			PublisherID = json.getString("PublisherId");
			PlacementId = json.getString("PlacementId");
			// 128: interstitial ad type
			if (configCenter.getAdType() == 128) {
				try {
					// Falls back to the ordinary timer if starting the full-screen timer throws.
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				/* 生成插屏广告控件 */
				if (intAD==null) {
					intAD = new DomobInterstitialAd(
							activity, PublisherID, PlacementId,
							"300x250");
				}
				
				/* 设置间广告回调事件接口 */
				intAD.setInterstitialAdListener(new DomobInterstitialAdListener() {

					/* 当插屏广告准备就绪时会回调此方法 */
					@Override
					public void onInterstitialAdReady() {
						sendReadyed();
					}

					/* 当插屏广告请求失败时会回调此方法 */
					@Override
					public void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode) {
						L.d("AdsMOGO SDK"
								, "Domob InterstitialAd Failed :" + errorCode);
						sendInterstitialRequestResult(false);
					}

					@Override
					public void onInterstitialAdPresent() {
						L.d_developer("AdsMOGO SDK", "DomobSDK onInterstitialAdPresent");
					}

					@Override
					public void onInterstitialAdLeaveApplication() {
						L.i("AdsMOGO SDK", "DomobSDK onInterstitialAdLeaveApplication");
					}

					/* 插屏广告关闭时回调此方法 */
					@Override
					public void onInterstitialAdDismiss() {
						L.i("AdsMOGO SDK", "DomobSDK onInterstitialAdDismiss");
						sendInterstitialCloseed(false);
					}

					/* 当插屏广告被点击时会回调此方法 */
					@Override
					public void onInterstitialAdClicked(DomobInterstitialAd ad) {
						L.i("AdsMOGO SDK", "DomobSDK onInterstitialAdClicked");
						// Counts the click on the interstitial core only when both the reference
						// and its target still exist; otherwise the click is dropped silently.
						WeakReference<FlydoumangguoInterstitialCore> reference = getFlydoumangguoInterstitialCore();
						if (reference!=null) {
							FlydoumangguoInterstitialCore core = reference.get();
							if (core!=null) {
								core.countClick(getRation());
							}
						}
					}

					@Override
					public void onLandingPageOpen() {
						L.i("AdsMOGO SDK", "DomobSDK onLandingPageOpen");

					}

					@Override
					public void onLandingPageClose() {
						L.i("AdsMOGO SDK", "DomobSDK onLandingPageClose");

					}
				});
				/* 请求插屏广告 */
				intAD.loadInterstitialAd();
			}else {
				L.e("AdsMOGO SDK", "nonsupport type");
				// Any ad type other than 128 gets an immediate failure report, and no SDK request
				// is made.
				sendInterstitialRequestResult(false);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob err" + e);
			// On any exception the listener, if present, receives requestAdFail(null) and is then
			// cleared, so later callbacks cannot report to it.
			if (adsMogoCoreListener!=null) {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "domob time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		// Uses the config interface cached by handle(), so handle() must have resolved it before
		// this is called.
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		// Showing is skipped silently when the activity has been collected or is finishing, and no
		// success is reported.
		if (activity==null||activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();
		L.d("AdsMOGO SDK","Domob InterstitialAd Success");
		intAD.showInterstitialAd(activity);
		// Success is reported right after asking the SDK to show, not from
		// onInterstitialAdPresent(), which only logs.
		sendInterstitialShowSucceed();
	}

}
