/*
 * Stand-in for the Adwo ad SDK's banner status listener (com.adwo.adsdk.AdStatusListener). Not the
 * real SDK: only the callbacks the project's AdwoAdapter implements.
 */
package com.adwo.adsdk;

public interface AdStatusListener {
	void onAdResumeRequesting();

	void onAdStopRequesting();
}
