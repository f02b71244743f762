package com.valnorix.flydoumangguo.adp.api;

import android.content.DialogInterface;

/**
 * The download prompt's Cancel: nothing is downloaded; the ad action (the click) is done.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {
	private final AdActionListener listener;

	DownloadCancelListener(AdActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling still runs onActionDone, so the click counts without a download.
		listener.adapter.onActionDone();
	}
}
