package com.valnorix.flydoumangguo.webview;

import android.view.View;
import android.widget.VideoView;

/**
 * The interstitial's video: fills the whole screen instead of keeping the video's aspect ratio.
 */
public final class VideoPlayerView extends VideoView {

	public VideoPlayerView(FlydoumangguoWebView activity) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize(0, spec) takes the parent's size for EXACTLY and AT_MOST and 0 for
		// UNSPECIFIED, so the video stretches.
		setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec),
				View.getDefaultSize(0, heightMeasureSpec));
	}
}
