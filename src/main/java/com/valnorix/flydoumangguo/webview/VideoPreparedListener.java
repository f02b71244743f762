/*
 * Hands over to the activity's startPlayback once the MediaPlayer has prepared the video, so
 * playback starts only when the player is ready.
 */
package com.valnorix.flydoumangguo.webview;

import android.media.MediaPlayer;

/**
 * Starts playback once the video is ready.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private final FlydoumangguoWebView activity;

	VideoPreparedListener(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.startPlayback();
	}
}
