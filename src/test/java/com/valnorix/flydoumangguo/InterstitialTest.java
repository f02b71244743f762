/*
 * Exercises interstitials in two ways. One goes through jxjyclass's back press and watches the
 * SDK's log lines under the tag "AdsMOGO SDK" (with L.debug on) together with views found in the
 * window. The other drives FlydoumangguoInterstitialManager directly, with the Good and Failing
 * custom-event adapters, which record their requests in the static list requested. setUp and
 * tearDown remove the default interstitial so that one test's round can't leak into the next.
 * tearDown calls StandIn.start again to reset the proxy port, which a test may have pointed at a
 * closed socket.
 */
package com.valnorix.flydoumangguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnorix.flydouhair.StandIn;
import com.valnorix.flydouhair.jxjyclass;
import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.adp.FlydoumangguoCustomEventPlatformEnum;
import com.valnorix.flydoumangguo.adp.FlydoumangguoInterstitialCustomEventPlatformAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitial;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialListener;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialManager;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The interstitial through jxjyclass's back press, and how a round goes through the rations. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	/**
	 * This list is static because the SDK builds Good and Failing from the classes the listener
	 * returns, so they can't be handed a per-test list.
	 */
	static final List<String> requested = new ArrayList<>();

	@Before
	public void setUp() {
		StandIn.start();
		Locale.setDefault(Locale.US);
		FlydoumangguoConfigCenter.configCache.clear();
		FlydoumangguoInterstitialManager.shareInstance().removeDefaultInterstitialInstance();
		requested.clear();
		L.debug = true;
	}

	@After
	public void tearDown() {
		FlydoumangguoInterstitialManager.shareInstance().removeDefaultInterstitialInstance();
		StandIn.start(); // undoes a dead proxy port
	}

	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/**
	 * A depth-first search through the view tree that returns the first view matching p, or null
	 * if none does.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Predicate<View> text(String s) {
		// contentEquals is used because getText returns a CharSequence, which need not be a
		// String.
		return v -> v instanceof TextView && s.contentEquals(((TextView) v).getText());
	}

	private static List<String> sdkLog() {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsMOGO SDK")) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	@Test
	public void firstBackPressShowsTheAdAndTheAppClosesIt() throws Exception {
		// The port is closed again before any use, so the config server is unreachable and the
		// offline file supplies the interstitial config.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort())); // no config service: the offline file
		}
		jxjyclass list = Robolectric.buildActivity(jxjyclass.class).setup().get();
		View root = list.getWindow().getDecorView();

		// The first back press returns false and shows the toast instead of exiting; it also
		// starts the interstitial round.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
		// Adwo (first ration) needs the app's view, which jxjyclass doesn't give: Otomod shows instead.
		runUntil(() -> sdkLog().contains("======onShowInterstitialScreen====="));
		assertTrue(sdkLog().contains("=====onInterstitialGetView====="));

		// The Otomod ad is found by its "AD\nOtomod" text; clicking it must reach the listener
		// with the ad's name.
		find(root, text("AD\nOtomod")).performClick();
		runUntil(() -> sdkLog().contains("=====onInterstitialClickAd=====:Otomod"));

		// The close mark only opens a confirm dialog. The SDK logs the manual close only after the
		// positive button is pressed.
		find(root, text("×")).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否关闭广告？", shadowOf(dialog).getMessage().toString());
		assertFalse(sdkLog().contains("=====手动关闭=====  "));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog delivers its clicks through the looper
		assertTrue(sdkLog().contains("=====手动关闭=====  "));
		// Once closed, the Otomod view is gone from the window.
		assertNull(find(root, text("AD\nOtomod")));

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press ends the app, which ShadowProcess records as a killed process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void rationFailingThroughTheCoreListenerHandsTheRoundOn() throws Exception {
		// The key follows the banner pattern, with 128 in the type place. Domob's key isn't JSON,
		// so that ration fails through the core listener, and Otomod next in priority shows.
		FlydoumangguoConfigCenter.configCache.put("YOUR_MOGO_APP_KEY128us", AdConfigHelper.parseConfigData("{\"rations\":["
				+ "{\"type\":29,\"name\":\"Domob\",\"key\":\"notjson\",\"priority\":1},"
				+ "{\"type\":104,\"name\":\"Otomod\",\"key\":{\"appKey\":\"oto\"},\"priority\":2}]}", "us"));
		jxjyclass list = Robolectric.buildActivity(jxjyclass.class).setup().get();
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runUntil(() -> find(list.getWindow().getDecorView(), text("AD\nOtomod")) != null);
	}

	@Test
	public void roundSkipsRationsWithoutClassAndFailedOnes() throws Exception {
		// 66 has no interstitial adapter; 45 and 48 are custom events, named by the listener.
		FlydoumangguoConfigCenter.configCache.put("itl-test128us", AdConfigHelper.parseConfigData("{\"rations\":["
				+ "{\"type\":66,\"name\":\"API\",\"priority\":1},{\"type\":45,\"name\":\"Failing\",\"priority\":2},"
				+ "{\"type\":48,\"name\":\"Good\",\"priority\":3}]}", "us"));
		List<String> events = new ArrayList<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The app key and the activity must be set before defaultInterstitial() creates the
		// instance that uses them.
		FlydoumangguoInterstitialManager.setDefaultInitAppKey("itl-test");
		FlydoumangguoInterstitialManager.setInitActivity(activity);
		FlydoumangguoInterstitial itl = FlydoumangguoInterstitialManager.shareInstance().defaultInterstitial();
		itl.setFlydoumangguoInterstitialListener(new Recorder(events));

		itl.interstitialShow(true);
		runUntil(() -> events.contains("show Good"));
		// API (66) has no interstitial adapter class and is skipped without a request. Failing is
		// requested and fails, and Good is requested and shown.
		assertEquals(List.of("Failing", "Good"), requested);

		// Because onInterstitialClickCloseButton returns false, the SDK closes the ad at once and
		// reports it as not automatic.
		Good.last.userCloses(); // the listener returns false: it closes at once
		assertEquals(List.of("show Good", "closeButton", "close false"), events);
	}

	public static class Good extends FlydoumangguoInterstitialCustomEventPlatformAdapter {
		static Good last;

		public Good(FlydoumangguoConfigInterface ci, Ration ration) {
			super(ci, ration);
			last = this;
		}

		@Override
		public void startRequestInterstitialAd() {
			// getAdsPlatformName gives the ration's name, so requested lists names such as
			// "Failing" and "Good".
			requested.add(getAdsPlatformName());
			notifyAdsmogoAdRequestAdSuccess();
		}

		@Override
		public void startShowInterstitialAd() {
			notifyAdsmogoAdShowSuccess();
		}

		@Override
		public void onFinishClearCache() {
		}

		void userCloses() {
			notifyAdsmogoAdCloseed();
		}
	}

	public static class Failing extends Good {
		public Failing(FlydoumangguoConfigInterface ci, Ration ration) {
			super(ci, ration);
		}

		@Override
		public void startRequestInterstitialAd() {
			requested.add(getAdsPlatformName());
			notifyAdsmogoAdRequestAdFail();
		}
	}

	private static class Recorder implements FlydoumangguoInterstitialListener {
		private final List<String> events;

		Recorder(List<String> events) {
			this.events = events;
		}

		@Override
		public Class<? extends FlydoumangguoInterstitialCustomEventPlatformAdapter> getCustomEvemtPlatformAdapterClass(
				FlydoumangguoCustomEventPlatformEnum slot) {
			// The slot for type 45 gets Failing, and every other slot gets Good.
			return slot == FlydoumangguoCustomEventPlatformEnum.forRationType(45) ? Failing.class : Good.class;
		}

		@Override
		public void onShowInterstitialScreen(String adName) {
			events.add("show " + adName);
		}

		@Override
		public boolean onInterstitialClickCloseButton() {
			events.add("closeButton");
			return false;
		}

		@Override
		public void onInterstitialCloseAd(boolean isAuto) {
			events.add("close " + isAuto);
		}

		@Override
		public void onInterstitialClickAd(String adName) {
			events.add("click " + adName);
		}

		@Override
		public void onInterstitialRealClickAd(String adName) {
			events.add("realClick " + adName);
		}

		@Override
		public View onInterstitialGetView() {
			return null;
		}

		@Override
		public boolean onInterstitialStaleDated(String adName) {
			return true;
		}
	}
}
