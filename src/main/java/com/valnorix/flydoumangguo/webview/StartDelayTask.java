package com.valnorix.flydoumangguo.webview;

import java.util.TimerTask;

/**
 * The 2 s timeout after a click-tracked page opens: the page counts as complete even if it has
 * not finished loading.
 */
final class StartDelayTask extends TimerTask {
	private final FlydoumangguoWebView activity;

	StartDelayTask(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A TimerTask runs on the Timer's own thread, so the call moves to the UI thread.
		// onPageFinished may report the page as well.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.reportPageComplete();
			}
		});
	}
}
