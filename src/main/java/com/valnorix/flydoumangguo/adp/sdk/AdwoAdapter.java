/*
 * Connects the Adwo banner SDK to the ad-rotation core. handle() reads the config interface,
 * activity and config center from weak references. For ad type 2 with other sizes enabled, it
 * creates an AdwoAdView, registers this adapter on it and adds it to the container. The load
 * outcome arrives through onReceiveAd, onFailedToReceiveAd or requestTimeOut, and all three go
 * through sendResult, which reports once and then clears adsMogoCoreListener. The status callbacks
 * resume or pause the core's rotation, and pausing stops once finish() has set isClear.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwo.adsdk.AdListener;
import com.adwo.adsdk.AdStatusListener;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.ErrorCode;
import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;

public class AdwoAdapter extends FlydoumangguoAdapter implements AdListener, AdStatusListener{
	final int SPLASH_AD_REQUEST = 10;
	private Activity activity;
	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private FlydoumangguoConfigCenter configCenter;
	private AdwoAdView adView;
	/**
	 * Set only by finish(), after which onAdStopRequesting no longer pauses the core's rotation.
	 */
	private boolean isClear = false;
	

	public AdwoAdapter(FlydoumangguoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	
	/**
	 * The timer is stopped even when nothing is reported. Clearing the listener means the first
	 * outcome wins: a timeout after a success finds a null listener and reports nothing.
	 */
	private void sendResult(boolean isSucceed, ViewGroup adsMogoView){
		shoutdownTimer();
		if(activity != null && !activity.isFinishing() && adsMogoCoreListener != null){
			if(!isSucceed){
				adsMogoCoreListener.requestAdFail(adsMogoView);
			}else{
				adsMogoCoreListener.requestAdSuccess(adsMogoView, 33);
			}
			adsMogoCoreListener = null;
		}
	}
	
	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// With the listener gone, any SDK callback arriving after finish ends in a sendResult that
		// reports nothing.
		adsMogoCoreListener = null;
		adView = null;
		isClear = true;
		L.d("AdsMOGO SDK", "AdWo finish");
	}

	@Override
	public void handle() {
		// Each dependency comes fresh from a weak reference; if one is gone, handle returns
		// without starting a timer or reporting a result.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}

		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null){
			return;
		}
		
		activity = activityReference.get();
		if(activity == null){
			return;
		}
		
		configCenter = adsMogoConfigInterface.getFlydoumangguoConfigCenter();
		if (configCenter == null) {
			return;
		}
		try{
			AdwoAdView.setAggChannelId((byte) 3);
		  // Only ad type 2 is served; any other type fails at once with a null view.
		  if (configCenter.getAdType() == 2) {
			// The timer starts before the branch, and every path below ends in sendResult, which
			// stops it again.
			startTimer();
			
			// When other sizes are off, no banner is requested. adView is still null here unless
			// an earlier handle() created one.
			if (!adsMogoConfigInterface.getIsOtherSizes()) {
				sendResult(false, adView);
			} else {
				adView = new AdwoAdView(activity, getRation().key, getRation().testmodel,0);
				// Registered both as ad listener and as status listener, so this adapter receives
				// the load outcome and the pause/resume requesting callbacks.
				adView.setListener(this);
				adView.setStatusListener(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Wrap-content sizing centered in the parent keeps the banner at its own
				// dimensions.
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,  RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, lp);
			}
			
		  } else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendResult(false, null);
		  }
		}catch(Exception e){
			// An exception anywhere in setup is reported as failure, with whatever adView exists
			// so far.
			sendResult(false, adView);
		}
	}
	
	@Override
	public void onAdResumeRequesting() {
		L.d("AdsMOGO SDK", "adwo onAdResumeRequesting");
    	FlydoumangguoCore core = adsMogoCoreReference.get();
    	if(core != null){
    		core.startRotate(false);
    	}

	}

	@Override
	public void onAdStopRequesting() {
		
		// After finish() this is skipped, so a finished banner no longer pauses rotation.
		if(!isClear){
			L.d("AdsMOGO SDK", "adwo onAdStopRequesting");
	    	FlydoumangguoCore core = adsMogoCoreReference.get();
	    	if(core != null){
	    		core.adwoPuseRotate();
	    	}
		}
		
	}
	@Override
	public void onFailedToReceiveAd(AdwoAdView view, ErrorCode code) {
		
		L.d("AdsMOGO SDK", "AdWo failure, code is " + code.getErrorString());
		shoutdownTimer();
		if(!activity.isFinishing()){
			sendResult(false, adView);
		}
		
	}
	@Override
	public void onReceiveAd(AdwoAdView view) {
		L.d_developer("AdsMOGO SDK", "AdWo onReceiveAd Success");
		shoutdownTimer();
		if(!activity.isFinishing()){
			// Reports the view handed in by the SDK rather than the field.
			sendResult(true, view);
		}
	}
	
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "AdWo Time out");
		// A timeout counts as failure; once a result has been sent, the cleared listener makes
		// this report nothing.
		sendResult(false, adView);
	}

}
