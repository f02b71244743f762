package com.valnorix.flydoumangguo.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link goes to handleUrlScheme (tel:, market:, mp3/mp4) or else loads in the page. Page start
 * shows the pause button and the progress bar; page end updates the toolbar and reports the page
 * complete to the adapter that opened it.
 */
final class WebPageClient extends WebViewClient {
	private final FlydoumangguoWebView activity;

	WebPageClient(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// -1 means handleUrlScheme didn't take the link, so it loads here.
		if (activity.handleUrlScheme(url) == -1) {
			view.loadUrl(url);
		}
		// Always true, so no link leaves this WebView for another app on its own.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showPauseButton();
		if (activity.isShowProgress) {
			activity.progressView.setProgress(0);
			activity.progressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Hidden even when progress is off. reportPageComplete may also have run already from
		// StartDelayTask.
		activity.progressView.setVisibility(View.GONE);
		activity.updateNavigationButtons();
		activity.reportPageComplete();
	}
}
