/*
 * Builds the event address once, at construction, so run() only sends one GET on whatever thread
 * runs it. A failed send is logged and not retried.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.net.Uri;

import com.valnorix.flydoumangguo.util.L;

/**
 * Sends one event (type "2" = click) to APIAdapter.eventUrlFormat with a GET; sid names the ad.
 */
public final class EventReportTask implements Runnable {
	private final String url;

	EventReportTask(APIAdapter adapter, String type, String sessionId, String sid) {
		// The adapter's ration key serves as the appid.
		this(type, adapter.getRation().key, sessionId, sid);
	}

	public EventReportTask(String type, String appid, String sessionId, String sid) {
		this.url = String.format(APIAdapter.eventUrlFormat, encode(type), encode(appid), encode(sessionId))
				+ "&sid=" + encode(sid);
	}

	private static String encode(String value) {
		// Null becomes an empty value, so the text "null" never reaches the address.
		return value == null ? "" : Uri.encode(value);
	}

	@Override
	public void run() {
		// httpGet returning null counts as a failed report.
		if (AdRequestTask.httpGet(url) == null) {
			L.e("AdsMOGO SDK", "event report failed: " + url);
		} else {
			L.d("AdsMOGO SDK", "event reported: " + url);
		}
	}
}
