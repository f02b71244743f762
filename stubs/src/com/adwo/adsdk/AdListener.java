/*
 * Stand-in for the Adwo ad SDK's banner listener (com.adwo.adsdk.AdListener). Not the real SDK:
 * only the callbacks the project's AdwoAdapter implements.
 */
package com.adwo.adsdk;

public interface AdListener {
	void onReceiveAd(AdwoAdView view);

	void onFailedToReceiveAd(AdwoAdView view, ErrorCode code);
}
