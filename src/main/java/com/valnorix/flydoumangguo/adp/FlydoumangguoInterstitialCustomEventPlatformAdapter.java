/*
 * Abstract base for interstitial adapters whose real work lives in subclasses. handle() starts the
 * full timer and then calls startRequestInterstitialAd; showInterstitialAd and clearCache call
 * their base versions and then the matching subclass hooks. Subclasses report back through the
 * protected notify methods, which forward to the inherited send methods. A successful show arms a
 * 90-second close timer in closeTimer; an explicit close cancels it, and otherwise
 * InterstitialCloseTask reports the close when the timer fires. App IDs come from the ration's
 * key, read as a JSON object.
 */
package com.valnorix.flydoumangguo.adp;

import android.app.Activity;

import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public abstract class FlydoumangguoInterstitialCustomEventPlatformAdapter extends FlydoumangguoAdapter
{
  /**
   * Set only in notifyAdsmogoAdShowSuccess and cleared by stopCloseTimer, so it is non-null only
   * while a shown ad has not yet been closed.
   */
  private Timer closeTimer = null;
  
  public FlydoumangguoInterstitialCustomEventPlatformAdapter(FlydoumangguoConfigInterface configInterface, Ration ration) {
    super(configInterface, ration);
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform start,name:" + ration.name);
  }

  
  /**
   * Parses the ration key as JSON on every call. A key that is not JSON, a missing entry or a null
   * ration all end in the catch and give "". Example: key {"APPID-1":"a1"} gives "a1" for APPID-1
   * and "" for APPID-2.
   */
  private String getConfigValue(String key) {
    String value = "";
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getAPPID");
    try {
      value = (new JSONObject(getRation().key)).getString(key);
    }
    catch (Exception e) {
      L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + e.getMessage());
    } 
    return value;
  }

  
  /**
   * Cancelling discards the pending close task and ends the timer thread. With no timer pending
   * the call does nothing, so it can be repeated.
   */
  final void stopCloseTimer() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform shoutdownColseedTimer");
    if (this.closeTimer != null) {
      this.closeTimer.cancel();
      this.closeTimer = null;
    } 
  }
  
  @Override
  public void requestTimeOut() {
    // After the base timeout handling, a failed request is reported, the same result
    // notifyAdsmogoAdRequestAdFail sends.
    super.requestTimeOut();
    L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
    sendInterstitialRequestResult(false);
  }


  @Override
  public void showInterstitialAd() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform startShowInterstitialAd");
    super.showInterstitialAd();
    startShowInterstitialAd();
  }


  @Override
  public void finish() {}


  @Override
  public Ration click() {
    return null;
  }


  @Override
  public void handle() {
    startFullTimer();
    
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform startRequestInterstitialAd");
    startRequestInterstitialAd();
  }

  @Override
  public void clearCache() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform onFinishClearCache");
    super.clearCache();
    onFinishClearCache();
  }





  
  /**
   * Either weak reference may be cleared. This returns null when the config interface, its
   * activity reference or the activity itself is gone, so subclasses must check the result before
   * using it.
   */
  protected Activity getCurrActivity() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getFlydoumangguoActivity");
    FlydoumangguoConfigInterface flydoumangguoConfigInterface = this.adsMogoConfigInterfaceReference.get();
    if (flydoumangguoConfigInterface == null) {
      return null;
    }
    WeakReference<Activity> activityReference = flydoumangguoConfigInterface.getActivityReference();
    if (activityReference == null) {
      return null;
    }
    Activity activity = activityReference.get();
    return activity;
  }

  
  public String getAPPID_1() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getAPPID_1");
    return getConfigValue("APPID-1");
  }

  
  public String getAPPID_2() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getAPPID_2");
    return getConfigValue("APPID-2");
  }

  
  protected String getAdsPlatformName() {
    String name = "";
    if (getRation() != null) name = getRation().name; 
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getAdsPlatformName:" + name);
    return name;
  }







  
  public abstract void startRequestInterstitialAd();

  
  public abstract void startShowInterstitialAd();

  
  public abstract void onFinishClearCache();

  
  protected void notifyAdsmogoAdRequestAdSuccess() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
    sendInterstitialRequestResult(true);
  }

  
  protected void notifyAdsmogoAdRequestAdFail() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
    sendInterstitialRequestResult(false);
  }

  
  protected void notifyAdsmogoAdCloseed() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
    // Stopping the timer first keeps InterstitialCloseTask from reporting this close a second
    // time.
    stopCloseTimer();
    sendInterstitialCloseed(false);
  }

  
  protected void notifyAdsmogoAdClicked() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
    sendInterstitialClickCount();
  }

  
  protected void notifyAdsmogoAdShowSuccess() {
    sendInterstitialShowSucceed();
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform startColseedTimer");
    // Replaces any timer left by an earlier show so that only one close task is pending; 90000 ms
    // is 90 seconds.
    stopCloseTimer();
    this.closeTimer = new Timer();
    this.closeTimer.schedule(new InterstitialCloseTask(this), 90000L);
  }
}
