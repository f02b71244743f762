package com.valnorix.flydoumangguo.webview;

import android.media.MediaPlayer;

import com.valnorix.flydoumangguo.util.L;

/**
 * The end of the video ends the interstitial: the remaining-time thread stops and the activity
 * closes (a video without a close control has no other way out, as back is swallowed).
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private final FlydoumangguoWebView activity;

	VideoCompletionListener(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		L.d("AdsMOGO SDK", "s2s video completed");
		// Cleared before finish(), so the remaining-time thread stops at once, not when the
		// activity is torn down.
		activity.mediaThreadIsRun = false;
		activity.finish();
	}
}
