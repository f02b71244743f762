/*
 * Stand-in for the Domob ad SDK's interstitial listener
 * (cn.domob.android.ads.DomobInterstitialAdListener). Not the real SDK: only the callbacks the
 * project's DomobInterstitialAdapter implements.
 */
package cn.domob.android.ads;

public interface DomobInterstitialAdListener {
	void onInterstitialAdReady();

	void onInterstitialAdFailed(DomobAdManager.ErrorCode errorCode);

	void onInterstitialAdPresent();

	void onInterstitialAdLeaveApplication();

	void onInterstitialAdDismiss();

	void onInterstitialAdClicked(DomobInterstitialAd ad);

	void onLandingPageOpen();

	void onLandingPageClose();
}
