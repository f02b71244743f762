/*
 * Plays an Adwo full-screen ad as a splash screen. handle() resolves its dependencies, starts the
 * splash timer and requests an ad with form 1 and type 2, the bytes the interstitial adapter sends
 * for ADWO_FS_ENTRY and ADWO_FS_TYPE_NO_APP_FUN. onReceiveAd preloads the ad, onLoadAdComplete
 * displays it in the config center's view, and onAdDismiss signals playEnd. Failures and timeouts
 * report through the core listener instead. A successful sendResult keeps the listener alive so
 * the later playEnd can still reach it.
 */
package com.valnorix.flydoumangguo.adp.sdk;

import android.app.Activity;

import com.adwo.adsdk.AdDisplayer;
import com.adwo.adsdk.ErrorCode;
import com.adwo.adsdk.FullScreenAdListener;
import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtil;
import com.valnorix.flydoumangguo.util.L;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdwoSplashAdapter extends FlydoumangguoAdapter implements FullScreenAdListener {
	
	private FlydoumangguoConfigInterface adsMogoConfigInterface;
	private AdDisplayer displayer;
	private FlydoumangguoConfigCenter configCenter;
	private Activity activity;
	/**
	 * Set after onFailedToReceiveAd reports or after a successful display in onLoadAdComplete,
	 * whether the outcome was success or failure; reset at the start of each handle().
	 */
	boolean isSucces=false;
	
	
	public AdwoSplashAdapter(FlydoumangguoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public Ration click() {
		// Splash clicks report no ration.
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "adwoSplash finish");
		// Dismisses the displayer before dropping it; requestTimeOut tears it down the same way.
		if (displayer != null) {
			displayer.dismissDisplayer();
			displayer = null;
		}
		if(adsMogoCoreListener!=null)
		{
			adsMogoCoreListener=null;
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "adwo splash handle");
		try{
			// Cleared so a new request can report its own result.
			isSucces=false;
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
			// Started before the request; the catch below stops it if setup throws.
			startSplashTimer();
			displayer=AdDisplayer.getInstance(activity);
			displayer.initParems(getRation().key, getRation().testmodel, this);
			displayer.setDesireAdForm((byte) 1);
			displayer.setDesireAdType((byte) 2);
			displayer.requestFullScreenAd();
		}catch (Exception e) {
			L.e("AdsMOGO SDK", "adwo splash err" + e);
			shoutdownTimer();
			// A setup exception fails with a null view, and the listener is dropped so nothing
			// reports afterwards.
			if(adsMogoCoreListener!=null){
			adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener=null;
		}
		
	}

	@Override
	public void onAdDismiss() {
		L.d("AdsMOGO SDK", "adwo splash onSplashDismiss");
		// Reached only if the listener survived, which happens after a successful sendResult
		// because success does not clear it.
		if(adsMogoCoreListener!=null){
			adsMogoCoreListener.playEnd();
		adsMogoCoreListener=null;
		}
	}

	@Override
	public void onFailedToReceiveAd(ErrorCode code) {
		L.e("AdsMOGO SDK", "adwo splash onFailedToReceiveAd: " + code);
		// Only the first outcome is reported; a failure following a displayed ad sends nothing.
		if (!isSucces) {
			sendResult(false);
			isSucces = true;
		}
		
		// For error code 35 with FlydoumangguoUtil.isAdwoSplashSD set, the /sdcard/adwo/entryad
		// directory is removed recursively on a new thread, keeping file I/O off the callback.
		if (code.getErrorCode() == 35 && FlydoumangguoUtil.isAdwoSplashSD) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					L.d("AdsMOGO SDK", "delete  adwo splash  ad");
					DeleteFile(new File("/sdcard/adwo/entryad"));

				}
			}).start();

		}

	}

	@Override
	public void onLoadAdComplete() {
		
		L.d_developer("AdsMOGO SDK", "adwo splash onLoadAdComplete");
		shoutdownTimer();	
		// The ad needs the config center's view to display in; without one, the load counts as a
		// failure.
		if(configCenter.getView()!=null){
			displayer.displayFullScreenAd(configCenter.getView());
			if (!isSucces) {
				sendResult(true);
				isSucces = true;
			}
			
		}else{
			if (!isSucces) {
				sendResult(false);
			}
		}
		
		
	}

	@Override
	public void onReceiveAd() {
		L.i("AdsMOGO SDK", "adwo splash onReceiveAd");
		displayer.preLoadFullScreenAd();
	}
	
	/**
	 * Success keeps the listener so onAdDismiss can still send playEnd, while failure clears it.
	 * For example, a success then a dismiss sends requestAdSuccess followed by playEnd.
	 */
	public void sendResult(boolean isSucceed){
		shoutdownTimer();
		if(adsMogoCoreListener!=null){
			if(isSucceed){
				adsMogoCoreListener.requestAdSuccess(null, 33);
			}else{
				adsMogoCoreListener.requestAdFail(null);
				adsMogoCoreListener=null;
			}
		}
	}
	
	@Override
	public void requestTimeOut() {
		// Ends the splash with ErrorPlayEnd. A listener exception is only logged, and the listener
		// is cleared either way.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdWo splash Time out");
		if (displayer != null) {
			displayer.dismissDisplayer();
			displayer = null;
		}
		try {
			if(adsMogoCoreListener!=null){
				adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AdWo splash "+e.getMessage());
		}
		adsMogoCoreListener=null;
	}

	
	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory. A missing path does nothing, and when listFiles returns null only the
	 * directory itself is tried.
	 */
	public void DeleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
			else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (File child : files) {
					DeleteFile(child);
				}
				file.delete();
			}
		}
	}

}
