/*
 * Background loop that startPlayback starts once. While mediaThreadIsRun stays true and the video
 * is playing and not user-paused, it posts a RemainingTimeUpdater to mHandler and sleeps one
 * second; any exception ends the loop.
 */
package com.valnorix.flydoumangguo.webview;

public final class ProgressUpdater extends Thread {
	private FlydoumangguoWebView activity;

	public ProgressUpdater(FlydoumangguoWebView s2sIns) {
		this.activity = s2sIns;
	}

	/** 使用异步方式更新播放剩余时间 */
	@Override
	public final void run() {
		try {
			while (activity.mediaThreadIsRun==true) {

				if (!activity.isUserPaused && activity.videoView.isPlaying()) {
					try {

						activity.mHandler.post(new RemainingTimeUpdater(activity));
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
		}

	}
}
