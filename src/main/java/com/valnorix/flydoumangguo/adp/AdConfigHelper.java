package com.valnorix.flydoumangguo.adp;

import android.app.Activity;
import android.content.Context;

import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.model.obj.Extra;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the ad config and keeps it on the device (the ROM source). The config JSON (also each
 * section of assets/<appid>.config and the config service's body):
 * {"extra":{"timestamp":"<version>","rotate":<seconds>},
 *  "rations":[{"type":104,"name":"Otomod","key":"{\"appKey\":\"...\"}","priority":1,"testmodel":false},...]}
 * "rations" is required; a ration without "type" is skipped; "key" may also be a JSON object;
 * missing extra gives timestamp "" and rotate 30.
 */
public class AdConfigHelper {
	private static final String PREFS = "flydoumangguo_config";
	private static final int DEFAULT_ROTATE = 30;

	/** The config in json, or null when json is not a config. country doesn't change the rations. */
	public static FlydoumangguoConfigData parseConfigData(String json, String country) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json);
			// A missing or non-array "rations" throws, so the whole config is null.
			JSONArray rations = root.getJSONArray("rations");
			Extra extra = new Extra();
			JSONObject extraJson = root.optJSONObject("extra");
			extra.timestamp = extraJson == null ? "" : extraJson.optString("timestamp", "");
			extra.rotate = extraJson == null ? DEFAULT_ROTATE : extraJson.optInt("rotate", DEFAULT_ROTATE);
			List<Ration> list = new ArrayList<Ration>();
			for (int i = 0; i < rations.length(); i++) {
				JSONObject r = rations.optJSONObject(i);
				// Entries that aren't objects are skipped as well.
				if (r == null || !r.has("type")) {
					continue;
				}
				Ration ration = new Ration();
				// A "type" that isn't a number throws and discards the whole config, not just this
				// ration.
				ration.type = r.getInt("type");
				ration.name = r.optString("name", "");
				// For an object value optString gives its JSON text, so "key" is always kept as a
				// string.
				ration.key = r.optString("key", "");
				ration.priority = r.optInt("priority", 0);
				ration.testmodel = r.optBoolean("testmodel", false);
				list.add(ration);
			}
			return new FlydoumangguoConfigData(extra, list);
		} catch (JSONException e) {
			// This log line is the only use of country.
			L.e("AdsMOGO SDK", "bad config (" + country + "): " + e.getMessage());
			return null;
		}
	}

	/** Stores json for this app id, ad type and country (replacing what was stored). */
	public static void saveConfig(Activity activity, String appid, String adType, String country, String json) {
		// apply() writes to disk later, but a loadConfig in the same process sees the new value at
		// once.
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(prefKey(appid, adType, country), json).apply();
	}

	/** The stored config, or null when none is stored or it doesn't parse. */
	public static FlydoumangguoConfigData loadConfig(Activity activity, String appid, String adType, String country) {
		String json = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(prefKey(appid, adType, country), null);
		return json == null ? null : parseConfigData(json, country);
	}

	private static String prefKey(String appid, String adType, String country) {
		// e.g. appid "abc", adType "1", country "CN" gives "abc_1_CN"; parts containing '_' can
		// produce the same key from different triples.
		return appid + "_" + adType + "_" + country;
	}
}
