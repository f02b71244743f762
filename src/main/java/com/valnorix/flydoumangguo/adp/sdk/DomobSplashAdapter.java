/*
 * Runs a full-screen Domob splash ad. handle() resolves the activity and config center, reads
 * publisher and placement ids from the ration's JSON key, starts the splash timer, builds the ad
 * and shows it in the config center's view only if the SDK already reports it ready. Load results
 * go through sendResult(), which stops the timer and reports to the core listener. Dismissal ends
 * playback and a timeout ends it as an error. The listener is cleared after a failure, timeout or
 * dismissal, which stops any further reports to it.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;

import cn.domob.android.ads.DomobSplashAd;
import cn.domob.android.ads.DomobSplashAdListener;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DomobSplashAdapter extends FlydoumangguoAdapter {

	private DomobSplashAd splashAd;
	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private FlydoumangguoConfigCenter configCenter;
	private Activity activity;
	public DomobSplashAdapter(
			FlydoumangguoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public Ration click() {

		// Returns null rather than a ration, so clicks are not attributed through this method.
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "DomobSplash finish");
		if (adsMogoCoreListener!=null) {
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "domob splash handle");
		try {
			adsMogoConfigInterface = adsMogoConfigInterfaceReference
					.get();
			if (adsMogoConfigInterface == null) {
				return;
			}
			WeakReference<Activity> activityReference = adsMogoConfigInterface
					.getActivityReference();
			if (activityReference == null) {
				return;
			}
			activity = activityReference.get();
			if (activity == null) {
				return;
			}
			configCenter = adsMogoConfigInterface.getFlydoumangguoConfigCenter();
			if (configCenter == null) {
				return;
			}
			JSONObject json = new JSONObject(this.getRation().key);
			String PublisherID = json.getString("PublisherId");
			String PlacementId = json.getString("PlacementId");
			// The timer starts before the ad is built, so a stall inside the SDK still ends in
			// requestTimeOut().
			startSplashTimer();
			splashAd = new DomobSplashAd(activity, PublisherID, PlacementId,DomobSplashAd.DomobSplashMode.DomobSplashModeFullScreen);
			splashAd.setSplashAdListener(new DomobSplashAdListener() {

				@Override
				public void onSplashDismiss() {
					L.d("AdsMOGO SDK", "domob splash onSplashDismiss");
					if (adsMogoCoreListener!=null) {
						adsMogoCoreListener.playEnd();
						adsMogoCoreListener = null;
					}
				}

				@Override
				public void onSplashLoadFailed() {
					L.e("AdsMOGO SDK", "domob splash onSplashLoadFailed");
					sendResult(false);
				}

				@Override
				public void onSplashPresent() {
					L.d_developer("AdsMOGO SDK", "domob splash onSplashPresent");
					sendResult(true);
				}
			});
			// Readiness is checked once, right after construction; if the ad is not ready the
			// request fails at once instead of waiting for a later load.
			if (splashAd.isSplashAdReady()) {
				splashAd.splash(activity,configCenter.getView());
			}else {
				L.e("AdsMOGO SDK", "domob isSplashAdReady == false");
				sendResult(false);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob splash err" + e);
			// The timer is stopped here because exceptions bypass sendResult(), which would
			// otherwise stop it.
			shoutdownTimer();
			if (adsMogoCoreListener != null)
				adsMogoCoreListener.requestAdFail(null);
			adsMogoCoreListener = null;
		}
	}
	public void sendResult(boolean success){
		// Stops the splash timer, then reports to the core listener if one remains. Success keeps
		// the listener so onSplashDismiss() can still call playEnd(), while failure clears it.
		shoutdownTimer();
		if (adsMogoCoreListener==null) {
			return;
		}
		if (success) {
			// 29: splash ad type reported to the core listener
			adsMogoCoreListener.requestAdSuccess(null,29);
		}else {
			adsMogoCoreListener.requestAdFail(null);
			adsMogoCoreListener = null;
		}
	}
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "domob splash Time out");
		try {
			if (adsMogoCoreListener!=null) {
				adsMogoCoreListener.ErrorPlayEnd();
			}
			if (splashAd!=null) {
				// Detaching the listener keeps later SDK callbacks (present, dismiss, load
				// failure) from reaching this adapter after the timeout.
				splashAd.setSplashAdListener(null);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "domob splash "+e.getMessage());
		}
		// Cleared even when the calls above threw.
		adsMogoCoreListener = null;
	}

}
