/*
 * Runs one banner request for an APIAdapter off the main thread. run gives the adapter a fresh
 * session id and builds the address from APIAdapter.adUrlFormat through adUrl, using the ration
 * key, a fixed 320x50 size, and device, network, screen and app values. It fetches that address
 * with httpGet, then posts the body to the config interface's handler. There parseAdJson handles
 * the answer, and when that leaves an apiAd, showBanner gets the HTML that bannerHtml builds.
 */
package com.valnorix.flydoumangguo.adp.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.APIAD;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.FlydoumangguoScreenCalc;
import com.valnorix.flydoumangguo.util.GetUserInfo;
import com.valnorix.flydoumangguo.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

/**
 * The API banner request (AdScheduler thread): a GET of APIAdapter.adUrlFormat, then on the config
 * interface's handler parseAdJson (which reports a failure, e.g. for an empty answer) and showBanner
 * (whose page load reports the success).
 */
final class AdRequestTask implements Runnable {
	private final APIAdapter adapter;
	/** The same adapter seen as its base: its config interface gives the handler. */
	private final FlydoumangguoAdapter requester;
	private final Ration ration;

	AdRequestTask(APIAdapter adapter, FlydoumangguoAdapter requester, Ration ration) {
		this.adapter = adapter;
		this.requester = requester;
		this.ration = ration;
	}

	@Override
	public void run() {
		FlydoumangguoConfigInterface configInterface = requester.adsMogoConfigInterfaceReference.get();
		Handler handler = configInterface == null ? null : configInterface.getHandler();
		Activity activity = adapter.activity;
		// Without a handler or an activity the request ends here: no failure is reported and no
		// session id is set.
		if (handler == null || activity == null) {
			return;
		}
		adapter.sessionId = UUID.randomUUID().toString();
		String url = adUrl(activity);
		L.d("AdsMOGO SDK", "API request: " + url);
		final String json = httpGet(url);
		// Parsing and showing run on the handler's thread, and a null body is posted too, so
		// parseAdJson sees failed requests as well.
		handler.post(new Runnable() {
			@Override
			public void run() {
				APIAdapter.parseAdJson(adapter, json);
				// showBanner runs just when apiAd is non-null after parsing.
				if (adapter.apiAd != null) {
					APIAdapter.showBanner(adapter, bannerHtml(adapter.apiAd));
				}
			}
		});
	}

	/** The body of a 200 answer, or null. */
	static String httpGet(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// TIMEOUT_TIME, 15000 ms unless changed, bounds both the connect and each read, so a
			// stalled server ends in an IOException and a null result.
			connection.setConnectTimeout(FlydoumangguoAdapter.TIMEOUT_TIME);
			connection.setReadTimeout(FlydoumangguoAdapter.TIMEOUT_TIME);
			if (!TextUtils.isEmpty(APIAdapter.userAgent)) {
				connection.setRequestProperty("User-Agent", APIAdapter.userAgent);
			}
			int status = connection.getResponseCode();
			// Any status other than 200 gives null, and no body is read.
			if (status != HttpURLConnection.HTTP_OK) {
				L.e("AdsMOGO SDK", "request answered " + status + ": " + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream, and the > 0 test also stops on a zero-length
				// read; the collected bytes are decoded as UTF-8 once.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "request err: " + e);
			return null;
		} finally {
			// disconnect runs on every path, after the stream was closed on success.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private String adUrl(Activity activity) {
		// Every value starts empty, so anything that can't be read is sent as an empty parameter.
		String imei = "", imsi = "", mno = "", cell = "", lac = "", net = "";
		try {
			TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			mno = phone.getNetworkOperator();
			imei = phone.getDeviceId();
			imsi = phone.getSubscriberId();
			CellLocation location = phone.getCellLocation();
			if (location instanceof GsmCellLocation) {
				cell = String.valueOf(((GsmCellLocation) location).getCid());
				lac = String.valueOf(((GsmCellLocation) location).getLac());
			}
		} catch (RuntimeException e) {
			// no phone permission: the values read so far are sent, the others stay empty
			L.d("AdsMOGO SDK", "API request without phone info: " + e);
		}
		try {
			NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A Wi-Fi connection, for example, gives its type name lower-cased as "wifi"; with no
			// active network the value stays empty.
			net = info == null ? "" : info.getTypeName().toLowerCase(Locale.US);
		} catch (RuntimeException e) {
			L.d("AdsMOGO SDK", "API request without network type: " + e);
		}
		int[] screen = FlydoumangguoScreenCalc.getWidthAndHeight(activity);
		// The argument order must match the placeholders of adUrlFormat. Strings go through
		// encode, with null becoming empty, while screen width, height and density go in as they
		// are. The SD-card flag is "1" when getSDcardPath returns a non-empty path, else "0".
		return String.format(APIAdapter.adUrlFormat, encode(ration.key), "320", "50", encode(imei),
				encode(GetUserInfo.getIDByMAC(activity)), encode(adapter.version), encode(imsi), encode(net), encode(mno),
				encode(Build.MANUFACTURER), encode(Build.MODEL), encode(Build.VERSION.RELEASE), screen[0], screen[1],
				encode(Locale.getDefault().getLanguage()), encode(APIAdapter.userAgent), encode(cell), encode(lac),
				TextUtils.isEmpty(GetUserInfo.getSDcardPath()) ? "0" : "1", FlydoumangguoScreenCalc.getDensity(activity),
				encode(activity.getPackageName()),
				encode(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString()),
				encode(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
	}

	private static String encode(String value) {
		// Uri.encode percent-encodes all but unreserved characters, so spaces or & in a value stay
		// inside its query parameter.
		return value == null ? "" : Uri.encode(value);
	}

	/** A 320x50 banner: the ad's image (if any) and text, linking to the ad's link. */
	private static String bannerHtml(APIAD ad) {
		// Each ad field passes through htmlEncode before it goes into an attribute or the body, so
		// quotes and angle brackets show as text. An ad without an image leaves only the text,
		// centred in the 50 px line.
		String image = TextUtils.isEmpty(ad.adImg) ? ""
				: String.format("<img height='50' src='%s' style='vertical-align:middle'/>", TextUtils.htmlEncode(ad.adImg));
		return "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
				+ String.format("<a href='%s'><div style='width:320px;height:50px;line-height:50px;text-align:center'>%s%s</div></a>",
						TextUtils.htmlEncode(ad.linkUrl), image, TextUtils.htmlEncode(ad.adText));
	}
}
