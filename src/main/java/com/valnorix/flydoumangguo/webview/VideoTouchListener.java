/*
 * Toggles the interstitial's video between paused and playing on each tap, keeping the state in
 * the activity's isUserPaused flag.
 */
package com.valnorix.flydoumangguo.webview;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the video pauses it, the next one resumes it.
 */
final class VideoTouchListener implements View.OnTouchListener {
	private final FlydoumangguoWebView activity;

	VideoTouchListener(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN toggles, so one tap flips the state once. Ignored events still return
		// true, so the rest of the gesture keeps coming here.
		if (event.getAction() != MotionEvent.ACTION_DOWN || activity.videoView == null) {
			return true;
		}
		if (activity.isUserPaused) {
			activity.videoView.start();
			activity.isUserPaused = false;
		} else {
			activity.videoView.pause();
			activity.isUserPaused = true;
		}
		return true;
	}
}
