/*
 * Fires 90 seconds after an interstitial show succeeds if no close was reported in the meantime.
 * It stops the adapter's close timer and then reports the close with the same false argument that
 * notifyAdsmogoAdCloseed uses.
 */
package com.valnorix.flydoumangguo.adp;

import com.valnorix.flydoumangguo.util.L;

import java.util.TimerTask;

final class InterstitialCloseTask
  extends TimerTask
{
  private FlydoumangguoInterstitialCustomEventPlatformAdapter adapter;
  
  InterstitialCloseTask(FlydoumangguoInterstitialCustomEventPlatformAdapter adapter) {
    this.adapter = adapter;
  }
  
  @Override
  public final void run() {
    L.d("AdsMOGO SDK", "FlydoumangguoInterstitialCustomEventPlatform colseedTimeOut");
    this.adapter.stopCloseTimer();
    this.adapter.sendInterstitialCloseed(false);
  }
}
