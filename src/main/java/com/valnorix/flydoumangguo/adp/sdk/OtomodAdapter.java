/*
 * Adapts the Otomod SDK to two paths chosen by the config center's ad type. For type 2, handle()
 * builds a centered LinearLayout host, adds it to the host view, maps the configured size to a
 * banner size and requests a banner. For type 128, showInterstitialAd() requests a popup or
 * full-screen ad according to a static mode shared by every instance. Both paths report through
 * OtomodAdListenerImpl into sendResult(). The activity, config center and appKey cached by
 * handle() are read later by the listener and by the show path.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialCore;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;
import com.otomod.ad.AdView;
import com.otomod.ad.listener.O2OAdListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OtomodAdapter extends FlydoumangguoAdapter {

	/**
	 * Selects which ad form showInterstitialAd() requests: a full-screen ad or a popup.
	 */
	public enum ADOtomodTYPE {
		OTOMOD_FULL, OTOMOD_INTERSTITIAL
	}
	private Activity activity;
	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private FlydoumangguoConfigCenter configCenter;
	/**
	 * Banner host container, built only on the type 2 path; it is also passed as the ad view for
	 * banner results and timeouts.
	 */
	LinearLayout linearLayout;
	private String appKey = "";

	/**
	 * Static, so setADOtomodTYPE() changes the mode for all OtomodAdapter instances, including
	 * ones already created.
	 */
	private static ADOtomodTYPE adOtomodAdTYPE = ADOtomodTYPE.OTOMOD_INTERSTITIAL;
	
	public OtomodAdapter(FlydoumangguoConfigInterface adsMogoConfigInterface,
			Ration adsMogoInfoParent) {
		super(adsMogoConfigInterface, adsMogoInfoParent);
	}

	// ad types: 2 = banner, 128 = interstitial
	private void sendResult(boolean success , ViewGroup adView) {
		// Stops the timer, then reports unless the activity is gone or finishing or the listener
		// was already cleared. The listener is cleared after this, so later callbacks for the same
		// request are ignored.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			// Both recognized types report success with the same code 104; any other type reports
			// nothing but still clears the listener.
			if (configCenter.getAdType() == 2) {
				adsMogoCoreListener.requestAdSuccess(adView, 104);
			} else if (configCenter.getAdType() == 128 ) {
				adsMogoCoreListener.requestAdSuccess(adView,
						104);
			}
		}
		adsMogoCoreListener = null;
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
		try {
			// A malformed key or missing "appKey" fails the request at once; this report still
			// needs a live, non-finishing activity and a listener to reach the core.
			JSONObject json = new JSONObject(this.getRation().key);
			appKey = json.getString("appKey");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "OtomodAdapter get key err:" + e);
			sendResult(false,null);
			return;
		}
		// Only the banner type is requested here; for type 128, handle() just stores the appKey
		// and leaves the request to showInterstitialAd().
		if (configCenter.getAdType() == 2) {
			startTimer();
			linearLayout = new LinearLayout(activity);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			adsMogoConfigInterface.addMogoView(linearLayout,lp);
			// map the configured ad size to the Otomod banner size
			int adSize = 4;
			if (configCenter.getAdSize() == 0) {
				adSize = 1;
			}else if (configCenter.getAdSize() == 1) {
				adSize = 2;
			}else if (configCenter.getAdSize() == 2) {
				adSize = 3;
			}else if (configCenter.getAdSize() == 3) {
				adSize = 4;
			}
			AdView adView = AdView.createBanner(
					activity, linearLayout,
					adSize, appKey);
			adView.isCraousel(false);
			adView.setAdListener(new OtomodAdListenerImpl());
			adView.request();
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Otomod Time out");
		// linearLayout is null unless the banner path has built it, so an interstitial timeout
		// reports a null view.
		sendResult(false
				,linearLayout);
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// Relies on the activity cached by handle(); nothing is requested when it is null or
		// finishing.
		if (activity==null||activity.isFinishing()) {
			return;
		}
		try {
			// Falls back to the ordinary timer if starting the full-screen timer throws.
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (adOtomodAdTYPE == ADOtomodTYPE.OTOMOD_INTERSTITIAL) {
			AdView adView = AdView.createPopup(activity,appKey);
			adView.setAdListener(new OtomodAdListenerImpl());
			adView.request();
		} else if (adOtomodAdTYPE == ADOtomodTYPE.OTOMOD_FULL) {
			AdView adView = AdView.createFullScreen(activity, appKey);
			adView.setAdListener(new OtomodAdListenerImpl());
			adView.request();
		}
	}

	 /**
	  * A new instance is created per request. Each callback branches on the config center's ad
	  * type, so the same class serves both banners and interstitials.
	  */
	 public class OtomodAdListenerImpl implements O2OAdListener{

		@Override
		public void onAdFailed() {
			L.e("AdsMOGO SDK", "otomod onAdFailed ");
			// Ad types other than 2 and 128 produce no failure report.
			if (configCenter.getAdType() == 128) {
				sendResult(false,null);
			} else if (configCenter.getAdType() == 2) {
				sendResult(false,linearLayout);
			} 
		}

		@Override
		public void onAdSuccess() {
			L.d_developer("AdsMOGO SDK",
					"otomod onAdSuccess");
			if (configCenter.getAdType() == 128) {
				sendResult(true,null);
			} else if (configCenter.getAdType() == 2) {
				sendResult(true,linearLayout);
			} 

		}

		@Override
		public void onClick() {
			L.d("AdsMOGO SDK", "otomod onClick");
			// Clicks on interstitials are counted on the interstitial core, and clicks on banners
			// on the main core.
			if (configCenter != null) {
				if (configCenter.getAdType() == 128) {
					FlydoumangguoInterstitialCore adsMogoInterstitialCore = adsMogoInterstitialCoreReference.get();
					if (adsMogoInterstitialCore != null) {
						adsMogoInterstitialCore.countClick(getRation());
					}
				} else if (configCenter.getAdType() == 2) {
					if (adsMogoCoreReference != null) {
						FlydoumangguoCore adsMogoCore = adsMogoCoreReference.get();
						if (adsMogoCore != null) {
							adsMogoCore.countClick(getRation());
						}
					}
				} 
			}
		}

		@Override
		public void onClose() {
			L.d("AdsMOGO SDK", "otomod onClose");
		}
		
	};

}
