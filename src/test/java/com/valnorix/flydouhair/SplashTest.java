package com.valnorix.flydouhair;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The launcher's splash: it always ends with one onSplashClose, which opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Cache keys are this key, the ad type and the country run together: APP + 32 + "us" gives
	 * "YOUR_MOGO_APP_KEY32us", and 32 is the splash type.
	 */
	private static final String APP = "YOUR_MOGO_APP_KEY";

	@Before
	public void setUp() {
		// Runs before every test because a test may point http.proxyPort at a dead port.
		StandIn.start();
		Locale.setDefault(Locale.US);
		// The cache is static and outlives each test, so a config put here by one test would
		// answer the next one.
		FlydoumangguoConfigCenter.configCache.clear();
	}

	@After
	public void tearDown() {
		StandIn.start(); // undoes a dead proxy port
	}

	/** Runs the main looper (its clock too) while real time passes for the scheduler and timers. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// The limit is 15 s of real time. Looper time runs ahead of it, by 100 ms per round.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// This moves the paused main looper's clock forward so its delayed messages run. The
			// sleep gives the scheduler and timer threads real time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private static List<String> sdkLog() {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsMOGO SDK")) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	/** The splash is answered from this config in RAM (rations as JSON). */
	private static void ramConfig(String rations) {
		// The splash key is the app key, then 32, then "us". AdConfigHelper parses the string,
		// with "us" passed as the country.
		FlydoumangguoConfigCenter.configCache.put(APP + 32 + "us",
				AdConfigHelper.parseConfigData("{\"rations\":[" + rations + "]}", "us"));
	}

	private static void assertMainScreenOpened(mainclass splash) {
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FlydouhairActivity.class.getName(), next.getComponent().getClassName());
		// The count must be exactly one: the close is logged once even when an error or the timer
		// ended the splash.
		assertEquals(1, sdkLog().stream().filter("splash ad Close"::equals).count());
	}

	@Test
	public void shippedOfflineConfigShowsTheAdThenOpensTheMainScreen() throws Exception {
		// Port 0 picks a free port. After the socket closes nothing listens there, so every
		// request through the proxy is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort())); // closed below: no config service
		}
		mainclass splash = Robolectric.buildActivity(mainclass.class).setup().get();
		ViewGroup area = splash.findViewById(R.id.splash_liner);

		runUntil(() -> area.getChildCount() > 0); // the stand-in Adwo splash (first ration)
		assertFalse(splash.isFinishing());
		assertTrue(sdkLog().contains("splash ad Succeed"));

		runUntil(splash::isFinishing); // it closes itself after three seconds
		assertMainScreenOpened(splash);
		assertEquals(0, area.getChildCount());
		assertFalse(sdkLog().stream().anyMatch(m -> m.startsWith("splash ad error")));
	}

	@Test
	public void storedConfigGivesWayToTheServiceAnsweringWithinTheWait() throws Exception {
		// Stored: only the silent adapter. The stand-in service answers with Adwo and Domob.
		AdConfigHelper.saveConfig(Robolectric.buildActivity(Activity.class).get(), APP, "32", "us",
				"{\"extra\":{\"timestamp\":\"old\"},\"rations\":[{\"type\":108,\"name\":\"Silent\",\"priority\":1}]}");
		mainclass splash = Robolectric.buildActivity(mainclass.class).setup().get();
		ViewGroup area = splash.findViewById(R.id.splash_liner);

		runUntil(() -> area.getChildCount() > 0);
		runUntil(splash::isFinishing);
		assertMainScreenOpened(splash);
		assertFalse(sdkLog().stream().anyMatch(m -> m.startsWith("splash ad error")));
	}

	@Test
	public void emptyConfigStillMovesOnAfterAnError() throws Exception {
		ramConfig("");
		mainclass splash = Robolectric.buildActivity(mainclass.class).setup().get();

		runUntil(splash::isFinishing);
		assertMainScreenOpened(splash);
		List<String> log = sdkLog();
		// The error must be logged before the close, not after it.
		int error = log.indexOf("splash ad error: no splash config");
		assertTrue(error >= 0);
		assertTrue(error < log.indexOf("splash ad Close"));
	}

	@Test
	public void silentAdapterEndsThroughTheSplashTimer() throws Exception {
		// 66 has no splash adapter (next ration); 108 is the test's AdsameSplashAdapter, which never answers.
		ramConfig("{\"type\":66,\"name\":\"API\",\"priority\":1},{\"type\":108,\"name\":\"Silent\",\"priority\":2}");
		mainclass splash = Robolectric.buildActivity(mainclass.class).setup().get();
		long start = System.currentTimeMillis();

		runUntil(splash::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 4000); // the 5 s splash timer
		assertMainScreenOpened(splash);
		List<String> log = sdkLog();
		assertTrue(log.indexOf("splash ad error: splash timeout") >= 0);
		assertTrue(log.indexOf("splash ad error: splash timeout") < log.indexOf("splash ad Close"));
	}
}
