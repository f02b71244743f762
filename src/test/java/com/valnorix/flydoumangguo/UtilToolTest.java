/*
 * Tests the FlydoumangguoUtilTool helpers: the visit codes from resolveMarkStatus against a mark
 * stored in SharedPreferences, getPlatformInfo's adapter class names, the MD5 hex helpers, "rts"
 * detection, asset streams and hiding zoom controls. The mark test changes the default time zone,
 * and restoreZone puts it back after every test.
 */
package com.valnorix.flydoumangguo;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.PlatformInfo;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.GetUserInfo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: visit marks, platform lookup, digests, zoom hiding, asset streams. */
@RunWith(RobolectricTestRunner.class)
public class UtilToolTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void markIsNewDayThenSameHourThenNewHour() {
		// Local time around noon, so that an earlier hour of the same day exists.
		long off = 12 - System.currentTimeMillis() / 3_600_000L % 24; // UTC hour
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
		String name = "utilmark";
		// The preference file is named from the package, the mark name, and the MAC-based id
		// without colons. Its "mark" value is that name + "Delimiter" + yyMMddHH.
		String pref = app.getPackageName() + name + GetUserInfo.getIDByMAC(app).replaceAll(":", "");
		SharedPreferences sp = app.getSharedPreferences(pref, 0);
		String now = new SimpleDateFormat("yyMMddHH").format(new Date());
		String day = now.substring(0, 6), hour = now.substring(6);
		String yesterday = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() - 86_400_000L));
		// The mark starts at the same hour yesterday, so the first call reports 2 (a new day),
		// moves the mark to now, and a repeat in that hour reports 0.
		sp.edit().putString("mark", pref + "Delimiter" + yesterday + hour).commit();
		assertEquals("first visit of a new day", 2, FlydoumangguoUtilTool.resolveMarkStatus(app, name));
		assertEquals("the mark moves to now", pref + "Delimiter" + now, sp.getString("mark", ""));
		assertEquals("repeated in the same hour", 0, FlydoumangguoUtilTool.resolveMarkStatus(app, name));

		// At noon, the previous hour is "11"; a mark from an earlier hour of today reports 3.
		sp.edit().putString("mark", pref + "Delimiter" + day + String.format("%02d", Integer.parseInt(hour) - 1)).commit();
		assertEquals("new hour of the same day", 3, FlydoumangguoUtilTool.resolveMarkStatus(app, name));
		assertEquals(pref + "Delimiter" + now, sp.getString("mark", ""));

		// A stored day after today ("991231") reports 1, and the mark is still reset to now.
		sp.edit().putString("mark", pref + "Delimiter" + "991231" + hour).commit();
		assertEquals("a stored day later than today", 1, FlydoumangguoUtilTool.resolveMarkStatus(app, name));
		assertEquals(pref + "Delimiter" + now, sp.getString("mark", ""));
	}

	private static void assertAdapter(String name) throws Exception {
		Class<?> c = Class.forName(name);
		assertTrue(name, FlydoumangguoAdapter.class.isAssignableFrom(c));
		// getConstructor throws NoSuchMethodException when the (FlydoumangguoConfigInterface,
		// Ration) constructor is missing, and that fails the test.
		c.getConstructor(FlydoumangguoConfigInterface.class, Ration.class);
	}

	@Test
	public void platformLookupNamesRealAdapters() throws Exception {
		PlatformInfo adwo = FlydoumangguoUtilTool.getPlatformInfo(33);
		assertAdapter(adwo.bannerSdkAdapter);
		assertAdapter(adwo.interstitialSdkAdapter);
		assertAdapter(adwo.splashSdkAdapter);
		PlatformInfo domob = FlydoumangguoUtilTool.getPlatformInfo(29);
		assertAdapter(domob.interstitialSdkAdapter);
		assertAdapter(domob.splashSdkAdapter);
		PlatformInfo otomod = FlydoumangguoUtilTool.getPlatformInfo(104);
		assertAdapter(otomod.bannerSdkAdapter);
		assertAdapter(otomod.interstitialSdkAdapter);
		assertAdapter(FlydoumangguoUtilTool.getPlatformInfo(66).bannerApiAdapter);
		assertAdapter(FlydoumangguoUtilTool.getPlatformInfo(39).bannerApiAdapter);
		// An unknown type still returns a PlatformInfo, with every adapter name null and every
		// flag 0.
		PlatformInfo none = FlydoumangguoUtilTool.getPlatformInfo(9999);
		assertNull(none.bannerSdkAdapter);
		assertNull(none.interstitialSdkAdapter);
		assertNull(none.videoSdkAdapter);
		assertNull(none.splashSdkAdapter);
		assertEquals(0, none.bannerType + none.interstitialFlag + none.videoFlag + none.splashType);
	}

	@Test
	public void digests() {
		// This is the standard MD5 of "abc"; a hex helper that dropped a leading zero digit would
		// fail on its 0x01 byte.
		assertEquals("900150983cd24fb0d6963f7d28e17f72" /* has 0x01: padding */, FlydoumangguoUtilTool.getMd5Hash("abc"));
		assertEquals("0".repeat(32), FlydoumangguoUtilTool.convertToHex("000000000000000"));
		// the same digest written through encrypt's own digit table
		assertEquals("8990c983ea56d4295181e4b563f0b4b6", FlydoumangguoUtilTool.encrypt("abc"));
	}

	@Test
	public void rtsResponse() {
		assertTrue(FlydoumangguoUtilTool.isRtsResponse("{\"rts\":1}"));
		assertFalse(FlydoumangguoUtilTool.isRtsResponse("{\"x\":1}"));
		// Only a top-level object with rts counts: an array, a bare word and null are all false.
		assertFalse(FlydoumangguoUtilTool.isRtsResponse("[{\"rts\":1}]"));
		assertFalse(FlydoumangguoUtilTool.isRtsResponse("rts"));
		assertFalse(FlydoumangguoUtilTool.isRtsResponse(null));
	}

	@Test
	public void assetStream() throws Exception {
		try (InputStream in = FlydoumangguoUtilTool.openAssetStream(app, "webview_bar_back.png")) {
			assertNotNull(in);
			// The asset is a PNG, so the stream's first byte is the PNG signature's 0x89.
			assertEquals(0x89, in.read());
		}
		// A missing asset gives null rather than an exception.
		assertNull(FlydoumangguoUtilTool.openAssetStream(app, "no_such_asset.png"));
	}

	@Test
	public void zoomControlsHidden() {
		WebView view = new WebView(app);
		WebSettings settings = view.getSettings();
		// Zoom controls are turned on first, so the assertion shows that the call turns them off.
		settings.setDisplayZoomControls(true);
		FlydoumangguoUtilTool.hideZoomControls(settings, view);
		assertFalse(settings.getDisplayZoomControls());
	}
}
