package com.valnorix.flydoumangguo.controller.adsmogoconfigsource;

import android.app.Activity;

import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.L;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the config from the config service. The caller's timestamp tells the service which
 * version it holds; the answer {"rts":1} means that version is current.
 */
public class ServiceConfigFetcher {
	/**
	 * Appid, ad type, country and timestamp, in that order; every value but the int ad type is
	 * URL-encoded.
	 */
	static String configUrlFormat = "http://api.adsmogo.net/config.mh?appid=%s&adtype=%s&country=%s&timestamp=%s";
	/**
	 * Milliseconds; a timeout ends in the catch block and returns null.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	private final FlydoumangguoConfigInterface configInterface;
	private final String timestamp;

	public ServiceConfigFetcher(FlydoumangguoConfigInterface configInterface, String timestamp) {
		this.configInterface = configInterface;
		this.timestamp = timestamp;
	}

	/**
	 * The service's new config, also stored on the device for the ROM source; null when the
	 * service answers "unchanged" (rts), fails, or sends something unparsable. Network I/O: never
	 * call it on the main thread.
	 */
	public FlydoumangguoConfigData fetchConfig() {
		FlydoumangguoConfigCenter c = configInterface.getFlydoumangguoConfigCenter();
		String country = c.getCountryCode();
		HttpURLConnection conn = null;
		try {
			// Encoding keeps reserved characters in the values from splitting the query.
			String url = String.format(configUrlFormat, URLEncoder.encode(c.getAppid(), "UTF-8"), c.getAdType(),
					URLEncoder.encode(country, "UTF-8"), URLEncoder.encode(timestamp, "UTF-8"));
			L.d("AdsMOGO SDK", "config url: " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status but 200 counts as a failure, and no body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.e("AdsMOGO SDK", "config service answered " + conn.getResponseCode());
				return null;
			}
			String body = readAll(conn.getInputStream());
			// Checked before parsing: the rts answer is not a config and must not overwrite the
			// stored one.
			if (FlydoumangguoUtilTool.isRtsResponse(body)) {
				L.i("AdsMOGO SDK", "config unchanged (rts)");
				return null;
			}
			FlydoumangguoConfigData data = AdConfigHelper.parseConfigData(body, country);
			if (data != null) {
				// Saving needs the Activity; once it is gone the parsed config is still returned,
				// just not stored.
				WeakReference<Activity> ref = configInterface.getActivityReference();
				Activity activity = ref == null ? null : ref.get();
				if (activity != null) {
					AdConfigHelper.saveConfig(activity, c.getAppid(), "" + c.getAdType(), country, body);
				}
			}
			return data;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "config service failed: " + e);
			return null;
		} finally {
			// Runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoded only after the whole body is read, so a multi-byte character split across
			// buffers stays intact.
			return out.toString("UTF-8");
		} finally {
			// Closed even when reading throws.
			in.close();
		}
	}
}
