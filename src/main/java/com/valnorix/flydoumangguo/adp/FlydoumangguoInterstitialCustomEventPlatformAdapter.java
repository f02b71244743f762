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
  private Timer closeTimer = null;
  
  public FlydoumangguoInterstitialCustomEventPlatformAdapter(FlydoumangguoConfigInterface paramFlydoumangguoConfigInterface, Ration paramRation) {
    super(paramFlydoumangguoConfigInterface, paramRation);
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform start,name:" + paramRation.name);
  }

  
  private String getConfigValue(String paramString) {
    String str1 = "";
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getAPPID");
    try {
      str1 = (new JSONObject(getRation().key)).getString(paramString);
    }
    catch (Exception localException) {
      L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + localException.getMessage());
    } 
    return str1;
  }

  
  final void stopCloseTimer() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform shoutdownColseedTimer");
    if (this.closeTimer != null) {
      this.closeTimer.cancel();
      this.closeTimer = null;
    } 
  }
  
  @Override
  public void requestTimeOut() {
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





  
  protected Activity getCurrActivity() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getFlydoumangguoActivity");
    FlydoumangguoConfigInterface flydoumangguoConfigInterface = (FlydoumangguoConfigInterface)this.adsMogoConfigInterfaceReference.get();
    if (flydoumangguoConfigInterface == null) {
      return null;
    }
    WeakReference weakReference = flydoumangguoConfigInterface.getActivityReference();
    if (weakReference == null) {
      return null;
    }
    Activity activity = (Activity)weakReference.get();
    if (activity == null) {
      return null;
    }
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
    String str1 = "";
    if (getRation() != null) str1 = getRation().name; 
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform getAdsPlatformName:" + str1);
    return str1;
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
    stopCloseTimer();
    this.closeTimer = new Timer();
    this.closeTimer.schedule(new InterstitialCloseTask(this), 90000L);
  }
}
