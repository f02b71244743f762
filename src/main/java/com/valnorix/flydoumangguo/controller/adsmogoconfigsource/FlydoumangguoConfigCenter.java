package com.valnorix.flydoumangguo.controller.adsmogoconfigsource;

import android.view.ViewGroup;

import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources.RamConfigSource;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources.RomConfigSource;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.sources.ServiceConfigSource;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configuration of one app id and ad type (2 banner, 32 splash, 128 interstitial, 6 full
 * screen) in the device's country, with the splash view.
 */
public class FlydoumangguoConfigCenter {
	/** Configs already loaded in this process, keyed by appid + adType + country. */
	public static Map<String, FlydoumangguoConfigData> configCache = new ConcurrentHashMap<String, FlydoumangguoConfigData>();

	/**
	 * Shared with the core: sources fill it on the scheduler thread while the core reads it on the
	 * main thread.
	 */
	public FlydoumangguoConfigDataList adsMogoConfigDataList;

	private final String appid;
	private final int adType;
	private ViewGroup view;

	public FlydoumangguoConfigCenter(String appid, int adType) {
		this.appid = appid;
		this.adType = adType;
		this.adsMogoConfigDataList = new FlydoumangguoConfigDataList();
	}

	/**
	 * Runs the chain RAM -> ROM -> service -> offline file on the calling thread and returns the
	 * newest config, which replaces the older ones (null when no source had one). Call it on the
	 * core's AdScheduler, never on the main thread: the service source does network I/O.
	 */
	public FlydoumangguoConfigData loadConfig(FlydoumangguoConfigInterface ci) {
		// A fresh chain on every call, so each load runs again from RAM onwards.
		ConfigSourceBase ram = new RamConfigSource(ci);
		ConfigSourceBase rom = new RomConfigSource(ci);
		ConfigSourceBase service = new ServiceConfigSource(ci);
		ram.nextSource = rom;
		rom.nextSource = service;
		service.nextSource = new OfflineFileConfigSource(ci);
		ram.refreshConfig();
		// true: the newest config a source delivered replaces any older ones before it is
		// returned.
		return adsMogoConfigDataList.getConfigData(true);
	}

	public String getAppid() {
		return appid;
	}

	public int getAdType() {
		return adType;
	}

	/** "cn" in China, else the default locale's country in lower case. */
	public String getCountryCode() {
		String country = Locale.getDefault().getCountry();
		if ("CN".equalsIgnoreCase(country)) {
			return "cn";
		}
		// Locale.US keeps the lower-casing free of the default locale's rules, e.g. the Turkish
		// dotless i.
		return country.toLowerCase(Locale.US);
	}

	/** "lat,lon"; the SDK has no location source, so it is always "" (no position is sent). */
	public String getLatitudeAndlongitude() {
		return "";
	}

	/** The splash container. */
	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}

	/** Banner size 0..3: always 0, as no host picks another. */
	public int getAdSize() {
		return 0;
	}
}
