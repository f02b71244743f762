/*
 * Ends the interstitial when the video cannot play: it logs what and extra, clears
 * mediaThreadIsRun and finishes the activity.
 */
package com.valnorix.flydoumangguo.webview;

import android.media.MediaPlayer;

import com.valnorix.flydoumangguo.util.L;

/**
 * A video that can't play closes the interstitial.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	private final FlydoumangguoWebView activity;

	VideoErrorListener(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		L.e("AdsMOGO SDK", "s2s video error what:" + what + " extra:" + extra);
		activity.mediaThreadIsRun = false;
		activity.finish();
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	}
}
