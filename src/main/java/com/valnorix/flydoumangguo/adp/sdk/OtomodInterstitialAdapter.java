/*
 * Splits an Otomod interstitial into two phases. handle() only reads the appKey from the ration's
 * JSON key and, for ad type 128, reports readiness at once without contacting the SDK.
 * showInterstitialAd() then starts a timer and requests a popup or full-screen ad, according to a
 * static mode shared by all instances. OtomodAdListenerImpl turns the SDK's success, failure,
 * click and close callbacks into the base class's interstitial reports, reading the config center
 * and config interface cached in handle(), so handle() must run before showing.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;
import com.otomod.ad.AdView;
import com.otomod.ad.listener.O2OAdListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OtomodInterstitialAdapter extends FlydoumangguoAdapter {

	public enum ADOtomodTYPE {
		OTOMOD_FULL, OTOMOD_INTERSTITIAL
	}

	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private FlydoumangguoConfigCenter configCenter;
	private String appKey = "";

	/**
	 * Static, so setADOtomodTYPE() changes the mode for every instance of this adapter.
	 */
	private static ADOtomodTYPE adOtomodAdTYPE = ADOtomodTYPE.OTOMOD_INTERSTITIAL;

	public OtomodInterstitialAdapter(
			FlydoumangguoConfigInterface adsMogoConfigInterface,
			Ration adsMogoInfoParent) {
		super(adsMogoConfigInterface, adsMogoInfoParent);
	}

	private void sendReadyed() {
		sendInterstitialRequestResult(true);
	}

	public static void setADOtomodTYPE(ADOtomodTYPE adotype) {
		adOtomodAdTYPE = adotype;
	}

	@Override
	public Ration click() {

		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "otomod finish");
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getFlydoumangguoConfigCenter();
		if (configCenter == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(this.getRation().key);
			// The ration key must be a JSON object with an "appKey" string; otherwise the request
			// is reported as failed.
			appKey = json.getString("appKey");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "OtomodAdapter get key err:" + e);
			sendInterstitialRequestResult(false);
			return;
		}
		// 128: interstitial ad type; the ad itself is requested on show
		if (configCenter.getAdType() == 128) {
			// Readiness is reported without any network request, so a load failure can surface
			// only after showInterstitialAd() has requested the ad.
			sendReadyed();
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Otomod Time out");
		// After the base timeout handling, a timeout is reported as a failed interstitial request.
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		// Uses the config interface stored by handle(). If the activity is gone or finishing,
		// nothing is shown or reported.
		WeakReference<Activity> activityReference = adsMogoConfigInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();
		try {
			// Falls back to the ordinary timer if starting the full-screen timer throws.
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (adOtomodAdTYPE == ADOtomodTYPE.OTOMOD_INTERSTITIAL) {
			AdView adView = AdView.createPopup(activity, appKey);
			adView.setAdListener(new OtomodAdListenerImpl());
			adView.request();
		} else if (adOtomodAdTYPE == ADOtomodTYPE.OTOMOD_FULL) {
			AdView adView = AdView.createFullScreen(activity, appKey);
			adView.setAdListener(new OtomodAdListenerImpl());
			adView.request();
		}
	}

	public class OtomodAdListenerImpl implements O2OAdListener {

		@Override
		public void onAdFailed() {
			L.e("AdsMOGO SDK", "otomod onAdFailed ");
			if (configCenter.getAdType() == 128) {
				sendInterstitialRequestResult(false);
			}
		}

		@Override
		public void onAdSuccess() {
			L.d_developer("AdsMOGO SDK", "otomod onAdSuccess");
			if (configCenter.getAdType() == 128) {
				// Show success is reported only once the SDK confirms the ad loaded, unlike the
				// early readiness report from handle().
				sendInterstitialShowSucceed();
			}

		}

		@Override
		public void onClick() {
			L.d("AdsMOGO SDK", "otomod onClick");
			// Clicks are reported for any ad type, while the other callbacks act only for type
			// 128.
			sendInterstitialClickCount();
		}

		@Override
		public void onClose() {
			L.d("AdsMOGO SDK", "otomod onClose");
			if (configCenter.getAdType() == 128) {
				sendInterstitialCloseed(false);
			}
		}

	};

}
