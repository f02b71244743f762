package com.valnorix.flydoumangguo.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the activity's progress bar, and hides the bar at 100%.
 */
final class WebChromeHandler extends WebChromeClient {
	private final FlydoumangguoWebView activity;

	WebChromeHandler(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// With progress off, the bar is left alone, so it stays hidden.
		if (!activity.isShowProgress) {
			return;
		}
		activity.progressView.setProgress(newProgress);
		// Hidden at 100, so a finished page isn't covered.
		activity.progressView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
