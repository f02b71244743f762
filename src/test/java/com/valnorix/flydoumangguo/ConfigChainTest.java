/*
 * Checks where FlydoumangguoConfigCenter.loadConfig takes its config from, in order: the static
 * RAM cache, then the stored copy with a server refresh queued behind it on the scheduler, then
 * the server, and finally the offline file when the server can't be reached. It also covers the
 * "rts" answer from ServiceConfigFetcher, how parseConfigData filters and orders rations, the
 * adapter's request timer, and the return value of AdScheduler.schedule. Host plays the core: it
 * holds the activity weakly, together with a config center, a scheduler and a main-looper handler.
 * waitFor polls in real time only, because config work runs on scheduler threads, not on the
 * looper.
 */
package com.valnorix.flydoumangguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.valnorix.flydouhair.StandIn;
import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.ServiceConfigFetcher;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The config chain RAM -> ROM -> service -> offline file, the config format, and the adapter timer. */
@RunWith(RobolectricTestRunner.class)
public class ConfigChainTest {
	private static final String APP = "YOUR_MOGO_APP_KEY"; // known to the stand-in, has an offline file
	/**
	 * The server's current config timestamp: asking with it gives "rts", and a refreshed config
	 * carries it.
	 */
	private static final String SERVICE_TS = "20240501-1"; // the stand-in's config version

	private Activity activity;

	@Before
	public void setUp() {
		StandIn.start();
		Locale.setDefault(Locale.US); // country "us": the banner_en section of the offline file
		FlydoumangguoConfigCenter.configCache.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String config(String ts, String name) {
		// Builds a config with rotate 20 and a single type 104 ration. The given timestamp and
		// name let each test tell which source a config came from.
		return "{\"extra\":{\"timestamp\":\"" + ts + "\",\"rotate\":20},\"rations\":[{\"type\":104,\"name\":\"" + name
				+ "\",\"key\":\"{}\",\"priority\":1,\"testmodel\":false}]}";
	}

	private Host host(String appid, int adType) {
		// Each host gets a new center, but configCache is static, which is why setUp clears it.
		return new Host(activity, new FlydoumangguoConfigCenter(appid, adType));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void ramHitEndsTheChain() {
		Host h = host(APP, 2);
		FlydoumangguoConfigData ram = AdConfigHelper.parseConfigData(config("ram", "Ram"), "us");
		// A different config is stored as well, so the assertion shows that the RAM entry wins
		// over the stored one.
		AdConfigHelper.saveConfig(activity, APP, "2", "us", config("rom", "Rom"));
		FlydoumangguoConfigCenter.configCache.put(APP + 2 + "us", ram);

		assertSame(ram, h.center.loadConfig(h));
		// Only the RAM config is listed: a RAM hit queues no refresh behind it.
		assertEquals(1, h.center.adsMogoConfigDataList.size());
	}

	@Test
	public void romConfigIsUsedAndTheServiceRefreshesIt() throws Exception {
		Host h = host(APP, 2);
		AdConfigHelper.saveConfig(activity, APP, "2", "us", config("old", "Rom"));

		FlydoumangguoConfigData used = h.center.loadConfig(h);
		assertEquals("old", used.getExtra().timestamp);
		assertEquals("Rom", used.getRationList().get(0).name);

		// the refresh runs on the scheduler: the service's newer config queues behind the ROM one
		waitFor(() -> h.center.adsMogoConfigDataList.size() == 2);
		// The stored config stays current until getConfigData(true) moves on to the queued one.
		assertSame(used, h.center.adsMogoConfigDataList.getCurConfigData());
		// Moving on makes the fresh config current and drops the old one, leaving one entry. The
		// fresh config also replaces the cache entry and the stored copy.
		FlydoumangguoConfigData fresh = h.center.adsMogoConfigDataList.getConfigData(true);
		assertEquals(SERVICE_TS, fresh.getExtra().timestamp);
		assertSame(fresh, h.center.adsMogoConfigDataList.getCurConfigData());
		assertEquals(1, h.center.adsMogoConfigDataList.size());
		assertSame(fresh, FlydoumangguoConfigCenter.configCache.get(APP + 2 + "us"));
		assertEquals(SERVICE_TS, AdConfigHelper.loadConfig(activity, APP, "2", "us").getExtra().timestamp);
	}

	@Test
	public void serviceAnswersRtsForTheCurrentTimestamp() {
		Host h = host(APP, 2);
		// Asking with the server's own timestamp gets "rts": fetchConfig returns null and stores
		// nothing. An older timestamp gets the full config, and an app the server doesn't know
		// gets null.
		assertNull(new ServiceConfigFetcher(h, SERVICE_TS).fetchConfig());
		assertNull(AdConfigHelper.loadConfig(activity, APP, "2", "us"));
		FlydoumangguoConfigData data = new ServiceConfigFetcher(h, "older").fetchConfig();
		assertEquals(SERVICE_TS, data.getExtra().timestamp);
		assertNull(new ServiceConfigFetcher(host("unknown-app", 2), "").fetchConfig());
	}

	@Test
	public void splashAlwaysSendsTimestampZero() throws Exception {
		// Ad type 32 is the splash case; its center asks with timestamp "0" whatever is stored.
		Host h = host(APP, 32);
		// a banner with this stored version would get "rts"; the splash asks with "0" and gets the config
		AdConfigHelper.saveConfig(activity, APP, "32", "us", config(SERVICE_TS, "Rom"));
		h.center.loadConfig(h);
		waitFor(() -> h.center.adsMogoConfigDataList.size() == 2);
		// The refreshed splash config is the server's, whose first ration is Adwo, not the stored
		// "Rom".
		assertEquals("Adwo", h.center.adsMogoConfigDataList.getConfigData(true).getRationList().get(0).name);
	}

	@Test
	public void offlineFileIsUsedWhenNoOtherSourceHasAConfig() throws Exception {
		String port = System.getProperty("http.proxyPort");
		int closed;
		// Takes a free port and closes it, so nothing listens there and every request through the
		// proxy fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", "" + closed); // the service can't be reached
		try {
			Host h = host(APP, 2);
			FlydoumangguoConfigData data = h.center.loadConfig(h);
			// The timestamp "0" comes from the offline file, which also puts the config into the
			// cache and into storage.
			assertEquals("0", data.getExtra().timestamp); // the file's version, not the service's
			assertEquals("Adwo", data.getRationList().get(0).name);
			assertSame(data, FlydoumangguoConfigCenter.configCache.get(APP + 2 + "us"));
			assertNotNull(AdConfigHelper.loadConfig(activity, APP, "2", "us"));
		} finally {
			// The proxy port is restored even if an assertion fails, so that later tests reach the
			// server.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void parseRejectsBadInputAndOrdersRations() {
		assertNull(AdConfigHelper.parseConfigData("not json", "cn"));
		// Input that isn't JSON, has no rations, or is null is rejected with null.
		assertNull(AdConfigHelper.parseConfigData("{\"extra\":{}}", "cn"));
		assertNull(AdConfigHelper.parseConfigData(null, "cn"));
		// The ration without a type is dropped, and the rest are ordered by priority, so type 33
		// (priority 1) comes first. An object key is kept as its JSON text, and a missing
		// timestamp becomes "".
		FlydoumangguoConfigData d = AdConfigHelper.parseConfigData("{\"rations\":[{\"type\":29,\"priority\":2,"
				+ "\"key\":{\"PublisherId\":\"p\"}},{\"name\":\"no type\"},{\"type\":33,\"priority\":1,\"testmodel\":true}]}", "cn");
		assertEquals(2, d.getRationList().size());
		assertEquals(33, d.getRationList().get(0).type);
		assertTrue(d.getRationList().get(0).testmodel);
		assertEquals("{\"PublisherId\":\"p\"}", d.getRationList().get(1).key);
		assertEquals("", d.getExtra().timestamp);
	}

	@Test
	public void requestTimerFiresRequestTimeOutOnTheMainThread() throws Exception {
		TimedAdapter a = new TimedAdapter(host(APP, 2));
		// The timer is set to 30 ms. The 300 ms sleep lets the timer thread fire, but the timeout
		// waits in the paused main looper until it is idled.
		a.startTimer(30);
		Thread.sleep(300);
		assertEquals(0, a.timeouts.get()); // delivered to the paused main looper, not run on the Timer thread
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.timeouts.get());
		assertTrue(a.onMain);
	}

	@Test
	public void shoutdownTimerCancelsEvenAnAlreadyDeliveredTimeout() throws Exception {
		TimedAdapter a = new TimedAdapter(host(APP, 2));
		a.startTimer(30);
		// The timer is shut down, started again, and after its timeout has already been posted,
		// shut down once more; no requestTimeOut may run even when the looper is idled afterwards.
		a.shoutdownTimer();
		a.startTimer(30);
		Thread.sleep(300);
		a.shoutdownTimer();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, a.timeouts.get());
	}

	@Test
	public void schedulerReturnsTrueOnlyWhenItCannotSchedule() throws Exception {
		AdScheduler s = new AdScheduler();
		// schedule returns true only when it cannot schedule, as with a null task. A real task
		// returns false and runs on the scheduler's thread.
		assertTrue(s.schedule(null, 0, TimeUnit.SECONDS));
		AtomicInteger ran = new AtomicInteger();
		assertFalse(s.schedule(ran::incrementAndGet, 0, TimeUnit.SECONDS));
		waitFor(() -> ran.get() == 1);
	}

	/**
	 * A minimal adapter: handle starts the timer, finish shuts it, and requestTimeOut records how
	 * often it ran and whether that was on the main thread.
	 */
	private static final class TimedAdapter extends FlydoumangguoAdapter {
		final AtomicInteger timeouts = new AtomicInteger();
		/**
		 * The flag is volatile because it is written on the looper thread and read by the test.
		 */
		volatile boolean onMain;

		TimedAdapter(FlydoumangguoConfigInterface ci) {
			// An empty Ration is enough here, because the timer tests never read the ration's
			// fields.
			super(ci, new Ration());
		}

		@Override
		public void requestTimeOut() {
			super.requestTimeOut();
			onMain = Looper.myLooper() == Looper.getMainLooper();
			timeouts.incrementAndGet();
		}

		@Override
		public void handle() {
			startTimer();
		}

		@Override
		public void finish() {
			shoutdownTimer();
		}

		@Override
		public Ration click() {
			return getRation();
		}
	}

	/** The host a core would be. */
	private static final class Host implements FlydoumangguoConfigInterface {
		/**
		 * The interface hands out a WeakReference, so the activity is held weakly here too.
		 */
		final WeakReference<Activity> activity;
		final FlydoumangguoConfigCenter center;
		final AdScheduler scheduler = new AdScheduler();
		final Handler handler = new Handler(Looper.getMainLooper());

		Host(Activity activity, FlydoumangguoConfigCenter center) {
			this.activity = new WeakReference<>(activity);
			this.center = center;
		}

		@Override public WeakReference<Activity> getActivityReference() { return activity; }
		@Override public AdScheduler getScheduler() { return scheduler; }
		@Override public FlydoumangguoConfigCenter getFlydoumangguoConfigCenter() { return center; }
		@Override public Handler getHandler() { return handler; }
		/**
		 * Views are ignored: no test in this class checks layout.
		 */
		@Override public void addMogoView(View view, RelativeLayout.LayoutParams params) { }
		@Override public boolean getIsOtherSizes() { return false; }
		@Override public String getCountryCode() { return center.getCountryCode(); }
		@Override public boolean getDownloadIsShowDialog() { return false; }
	}
}
