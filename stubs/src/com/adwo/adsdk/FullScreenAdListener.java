/*
 * Stand-in for the Adwo ad SDK's full-screen listener (com.adwo.adsdk.FullScreenAdListener). Not
 * the real SDK: only the callbacks the project's Adwo interstitial and splash adapters implement.
 */
package com.adwo.adsdk;

public interface FullScreenAdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(ErrorCode code);

	void onLoadAdComplete();

	void onAdDismiss();
}
