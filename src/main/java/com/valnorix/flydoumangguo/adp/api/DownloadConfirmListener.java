/*
 * On the download prompt's OK, starts UpdateService with the URL as "mogo_link" and "APK" as the
 * title, then counts the click through the adapter. The adapter's hostActivity is the context, so
 * its handle() must already have set it.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valnorix.flydoumangguo.controller.service.UpdateService;

/**
 * The download prompt's OK: UpdateService downloads the URL, and the ad action is done.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private final AdActionListener listener;
	private final String url;

	DownloadConfirmListener(AdActionListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Context context = listener.adapter.hostActivity;
		Intent serviceIntent = new Intent(context, UpdateService.class);
		serviceIntent.putExtra("mogo_title", "APK");
		serviceIntent.putExtra("mogo_link", url);
		context.startService(serviceIntent);
		// The click counts as soon as the service is started, without waiting for the download.
		listener.adapter.onActionDone();
	}
}
