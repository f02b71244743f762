/*
 * Drives an Adwo full-screen interstitial through request, readiness and show. For ad type 128,
 * handle() starts a timer and asks an AdDisplayer for a full-screen ad, optionally narrowing form
 * and type from the static settings. The SDK then calls onReceiveAd, which preloads the ad, and
 * onLoadAdComplete, which reports the request as successful; a failure or a timeout reports it as
 * failed. showInterstitialAd relies on the config interface and displayer that handle() stored. It
 * asks the interstitial core for a host view and displays the ad in it, and onAdDismiss later
 * reports the close.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;
import android.view.View;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialCore;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;

public class AdwoInterstitialAdapter extends FlydoumangguoAdapter implements
		FullScreenAdListener {

	final int SPLASH_AD_REQUEST = 10;
	
	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private FlydoumangguoConfigCenter configCenter;

	/**
	 * Static, so a value chosen through the setters applies to every later request from any
	 * instance until it is set again; null means the matching displayer setter is never called.
	 */
	private static ADWODesireAdForm adwoDisplayerForm;
	private static ADWODesireAdTYPE adwoDisplayerType;
	private AdDisplayer displayer;

	/**
	 * Read on the next handle(), so set it before the request it should affect.
	 */
	public static void setAdwoDisplayerType(ADWODesireAdTYPE adwoDisplayerTypes) {
		adwoDisplayerType = adwoDisplayerTypes;
	}

	public static void setAdwoDisplayerForm(ADWODesireAdForm adwoDisplayerForms) {
		adwoDisplayerForm = adwoDisplayerForms;
	}

	public AdwoInterstitialAdapter(
			FlydoumangguoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {

		// Only the core listener is dropped, whereas the banner and splash adapters also drop
		// their view or displayer.
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "AdWo finish");
	}

	@Override
	public void handle() {
		// If any weak reference has been cleared, handle returns without starting a timer or
		// reporting.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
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
		if (configCenter == null) {
			return;
		}

		try {
			AdwoAdView.setAggChannelId((byte) 3);

			// Only ad type 128 is served; every other type reports a failed request at once.
			if (configCenter.getAdType() == 128) {
				// If startFullTimer throws, startTimer is used instead, so a timer runs either
				// way.
				try{
					startFullTimer();
				}catch (Exception e) {
					startTimer();
				}
				displayer = AdDisplayer.getInstance(activity);
				// This adapter is the FullScreenAdListener, so the SDK callbacks below drive the
				// rest of the flow.
				displayer.initParems(getRation().key, getRation().testmodel, this);
				if (adwoDisplayerForm != null) {
					// Each form becomes the byte matching its position in the enum: INTERCEPT 0,
					// ENTRY 1, TRANSPOSITION 2. For example, ADWO_FS_ENTRY sends 1.
					byte adwoForm = 0;
					if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_INTERCEPT)
						adwoForm = 0;
					else if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_ENTRY)
						adwoForm = 1;
					else if (adwoDisplayerForm == ADWODesireAdForm.ADWO_FS_TRANSPOSITION)
						adwoForm = 2;
					displayer.setDesireAdForm(adwoForm);
				}

				if (adwoDisplayerType != null) {
					// The same positional mapping applies here: ALL 0, APP_FUN 1, NO_APP_FUN 2.
					byte adwoType = 0;
					if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_ALL)
						adwoType = 0;
					else if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_APP_FUN)
						adwoType = 1;
					else if (adwoDisplayerType == ADWODesireAdTYPE.ADWO_FS_TYPE_NO_APP_FUN)
						adwoType = 2;
					displayer.setDesireAdType(adwoType);
				}

				// Issued only after both optional settings have been applied to the displayer.
				displayer.requestFullScreenAd();

				L.d("FullScreenActivity", "onCreate");
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
			}

		} catch (Exception e) {
			// Any exception during setup or the request is reported as a failed request.
			sendInterstitialRequestResult(false);
		}
	}

	@Override
	public void onAdDismiss() {
		L.i("AdsMOGO SDK", "adwo onAdDismiss");
		sendInterstitialCloseed(false);

	}

	@Override
	public void onFailedToReceiveAd(ErrorCode code) {
		L.d("AdsMOGO SDK", "AdWo failure, code is " + code.getErrorString());
		sendInterstitialRequestResult(false);

	}

	@Override
	public void onLoadAdComplete() {
		L.i("AdsMOGO SDK", "adwo onLoadAdComplete");
		// Success is reported only once loading completes, not when the ad is first received.
		sendReadyed();
	}

	@Override
	public void onReceiveAd() {
		L.d_developer("AdsMOGO SDK", "AdWo onReceiveAd");
		// Receiving is not yet success: the ad is preloaded here, and readiness is reported from
		// onLoadAdComplete.
		displayer.preLoadFullScreenAd();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "AdWo Time out");
		sendInterstitialRequestResult(false);

	}

	@Override
	public void showInterstitialAd() {
		// Uses the config interface stored by handle(), so handle() must have run first.
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null){
			return;
		}
		
		Activity activity = activityReference.get();
		// A missing or finishing activity ends the call without reporting anything.
		if(activity == null || activity.isFinishing()){
			return;
		}
		
		// The superclass step runs only after the activity checks pass.
		super.showInterstitialAd();
		
		FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if(core != null){
			// The core supplies the view that hosts the ad; the show counts as succeeded only if
			// such a view exists.
			View view = core.onInterstitialGetView();
			if(view != null){
				displayer.displayFullScreenAd(view);
				sendInterstitialShowSucceed();
				return;
			}
		}
		
		// A missing core or view is reported as a failed request rather than a failed show.
		sendInterstitialRequestResult(false);

	}

	private void sendReadyed() {
		sendInterstitialRequestResult(true);
	}

	public enum ADWODesireAdTYPE {
		ADWO_FS_TYPE_ALL, ADWO_FS_TYPE_APP_FUN, ADWO_FS_TYPE_NO_APP_FUN
	}

	public enum ADWODesireAdForm {
		ADWO_FS_INTERCEPT, ADWO_FS_ENTRY, ADWO_FS_TRANSPOSITION
	}

}
