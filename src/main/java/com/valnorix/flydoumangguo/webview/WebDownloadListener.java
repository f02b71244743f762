/*
 * Hands a download link from the page to FlydoumangguoUtilTool.startDownloadService, passing a
 * guessed file name and the activity's package and tracking fields.
 */
package com.valnorix.flydoumangguo.webview;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;

/**
 * A download link in the page starts UpdateService with the tracking addresses the activity got.
 */
final class WebDownloadListener implements DownloadListener {
	private final FlydoumangguoWebView activity;

	WebDownloadListener(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// guessFileName builds the name from Content-Disposition, the URL or the MIME type. The
		// result becomes the download's title.
		String title = URLUtil.guessFileName(url, contentDisposition, mimetype);
		// packageName, imageUrl, redirectUrl and downloadUrl are read from the activity at click
		// time, so they hold whatever values the activity set before this point.
		FlydoumangguoUtilTool.startDownloadService(url, title, activity, activity.packageName,
				activity.imageUrl, activity.redirectUrl, activity.downloadUrl);
	}
}
