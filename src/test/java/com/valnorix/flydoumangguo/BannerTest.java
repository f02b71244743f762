/*
 * Checks the banner that the core places inside adsMogoView on FlydouhairActivity. The served
 * config shows Adwo first and, after 30 s, swaps to Otomod with a FlipAnimation. Failing rations
 * give way to later ones. AnMob page links dial, or start a download after a confirm dialog. An
 * API ad shows only once its off-screen WebView reports that it has loaded. Every test except the
 * first puts its own config into the static configCache through ramConfig, so no config request is
 * made; setUp clears the cache so that configs don't carry over between tests. Clicks are counted
 * from the server's recorded events.
 */
package com.valnorix.flydoumangguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adwo.adsdk.AdwoAdView;
import com.valnorix.flydouhair.FlydouhairActivity;
import com.valnorix.flydouhair.R;
import com.valnorix.flydouhair.StandIn;
import com.valnorix.flydoumangguo.adp.AdConfigHelper;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.service.UpdateService;
import com.valnorix.flydoumangguo.flip.FlipAnimation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The banner in the main screen's adsMogoView: show, fall through failures, rotate, count clicks. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * The app key appears both in the configCache key and in the appid of the recorded click
	 * events, so both must use the same value.
	 */
	private static final String APP = "YOUR_MOGO_APP_KEY";
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.start();
		// The cache key ends with the country code, and the US locale gives "us", which matches
		// the keys that ramConfig writes.
		Locale.setDefault(Locale.US);
		FlydoumangguoConfigCenter.configCache.clear();
	}

	/**
	 * Unlike a plain poll, each round advances the main looper by 100 ms, so the core's posted
	 * work and delayed rotations run. Real sleeps let network threads finish, and the test fails
	 * after 15 s of wall time.
	 */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The banner config in RAM (rations as JSON), so the service isn't asked. */
	private static void ramConfig(String rations) {
		// The key is app key + ad type 2 + country, for example "YOUR_MOGO_APP_KEY2us". The config
		// carries timestamp "t", a rotate value of 30, and the given rations.
		FlydoumangguoConfigCenter.configCache.put(APP + 2 + "us",
				AdConfigHelper.parseConfigData("{\"extra\":{\"timestamp\":\"t\",\"rotate\":30},\"rations\":[" + rations + "]}", "us"));
	}

	private static String ration(int type, String name, String key, int priority) {
		// Quotes inside the key are escaped, so a JSON-object key such as {"appKey":"oto"} travels
		// as a JSON string. For example, ration(33, "Adwo", "k", 1) gives
		// {"type":33,"name":"Adwo","key":"k","priority":1,"testmodel":false}.
		return "{\"type\":" + type + ",\"name\":\"" + name + "\",\"key\":\"" + key.replace("\"", "\\\"")
				+ "\",\"priority\":" + priority + ",\"testmodel\":false}";
	}

	/** The core's layout inside adsMogoView: it holds the shown ad. */
	private static ViewGroup banner(FlydouhairActivity main) {
		// The core's layout is taken to be the first child of adsMogoView; a different layout
		// order would make every lookup in this class wrong.
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.adsMogoView)).getChildAt(0);
	}

	private static boolean shows(ViewGroup banner, String adClass) {
		// A layout counts as showing an ad only when it has exactly one child, so an empty layout,
		// or one holding more than one view, reports false.
		if (banner.getChildCount() != 1) {
			return false;
		}
		View ad = banner.getChildAt(0);
		// Otomod's banner sits in the adapter's LinearLayout
		View inner = ad instanceof android.widget.LinearLayout && ((ViewGroup) ad).getChildCount() > 0 ? ((ViewGroup) ad).getChildAt(0) : ad;
		return inner.getClass().getName().equals(adClass);
	}

	private long events(String sid) {
		// A click for an ad is a recorded event that starts with type=2 and this appid and ends
		// with the ration's type as sid, for example "104" for Otomod.
		return server.events().stream().filter(e -> e.startsWith("type=2&appid=" + APP + "&") && e.endsWith("&sid=" + sid)).count();
	}

	@Test
	public void servedConfigShowsAnAdThenRotatesWithAFlipAndCountsOneClick() throws Exception {
		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class).setup().get();
		ViewGroup banner = banner(main);
		// With nothing in the cache, the config comes from the server, and its first ad is Adwo.
		// The first ad appears without any animation.
		runUntil(() -> shows(banner, AdwoAdView.class.getName()));
		assertTrue(shadowOf(banner).getAnimations().isEmpty());

		// After 29 s of looper time the rotation has not fired. One more second reaches the 30 s
		// mark, and the next ration, Otomod, replaces Adwo with a flip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertTrue(shows(banner, AdwoAdView.class.getName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		runUntil(() -> shows(banner, "com.otomod.ad.AdView"));
		assertTrue(shadowOf(banner).getAnimations().get(0) instanceof FlipAnimation);

		long before = events("104");
		// The Otomod view sits inside the adapter's LinearLayout, so the clickable view is one
		// level further down than the ad layout.
		ViewGroup otomod = (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		// Two clicks on the same shown ad must record only one click event.
		otomod.getChildAt(0).performClick();
		otomod.getChildAt(0).performClick();
		runUntil(() -> events("104") > before);
		// The short sleep and the idle give a late second event time to arrive, so the exact count
		// below is meaningful.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, events("104"));
	}

	@Test
	public void tapOnAnAdwoBannerCountsOneClick() throws Exception {
		ramConfig(ration(33, "Adwo", "k", 1));
		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class).setup().get();
		ViewGroup banner = banner(main);
		runUntil(() -> shows(banner, AdwoAdView.class.getName()));
		long before = events("33");
		View adsMogoView = main.findViewById(R.id.adsMogoView);
		// The midpoint of the core's layout is computed in adsMogoView's coordinates. The DOWN/UP
		// pair is sent through adsMogoView, so the tap goes down the normal touch path instead of
		// calling a click on the ad view.
		float x = banner.getLeft() + banner.getWidth() / 2f, y = banner.getTop() + banner.getHeight() / 2f;
		adsMogoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		adsMogoView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		runUntil(() -> events("33") > before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, events("33"));
	}

	@Test
	public void failingRationsFallToTheNext() throws Exception {
		// Adwo has an empty key, and API asks the server for an app it doesn't know; both fail, so
		// the round reaches Otomod at priority 3.
		ramConfig(ration(33, "Adwo", "", 1) + "," + ration(66, "API", "unknown-app", 2) + ","
				+ ration(104, "Otomod", "{\"appKey\":\"oto\"}", 3));
		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class).setup().get();
		ViewGroup banner = banner(main);
		runUntil(() -> shows(banner, "com.otomod.ad.AdView"));
		// This shows that the API ration really made its request before the round moved on.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/ad.mh?appid=unknown-app&")));
		// No flip is expected, because Otomod is the first ad ever shown in this layout.
		assertTrue(shadowOf(banner).getAnimations().isEmpty());
	}

	@Test
	public void anMobPageActionsCountOneClickAndDownloadAfterConfirming() throws Exception {
		ramConfig(ration(39, "AnMob", "anmob-key", 1));
		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class).setup().get();
		ViewGroup banner = banner(main);
		runUntil(() -> shows(banner, WebView.class.getName()));
		WebView page = (WebView) banner.getChildAt(0);
		// The AnMob page goes in through loadDataWithBaseURL, so its HTML is read from the shadow,
		// and it must contain the download link.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("anmob-download"));
		assertTrue(server.requests().contains("/anmob.mh?appid=anmob-key"));

		long before = events("39");
		// Robolectric's WebView loads nothing, so the page's link handling is driven by calling
		// the client directly. A tel: link must start ACTION_DIAL.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234");
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"admore://download?url=http%3A%2F%2Fapi.adsmogo.net%2Fapk%2Fa.apk&name=a.apk&pkg=p");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The admore download link only opens a confirm dialog; no service may start before the
		// positive button is pressed.
		assertNull(shadowOf(main).getNextStartedService());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's click reaches its listener through the main looper, so the looper is idled
		// before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The url parameter of the admore link arrives percent-decoded in the mogo_link extra.
		assertEquals("http://api.adsmogo.net/apk/a.apk", download.getStringExtra("mogo_link"));

		runUntil(() -> events("39") > before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, events("39"));
	}
	@Test
	public void apiAdShowsTheServedAdWhenItsPageLoadsAndOpensItsLink() throws Exception {
		ramConfig(ration(66, "API", APP, 1));
		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class).setup().get();
		ViewGroup banner = banner(main);
		// the page is loaded off screen; it shows when the WebView reports it loaded
		Field requesting = banner.getTag().getClass().getDeclaredField("requestingAdapter");
		requesting.setAccessible(true);
		runUntil(() -> get(requesting, banner.getTag()) != null);
		Object adapter = get(requesting, banner.getTag());
		Field webView = adapter.getClass().getDeclaredField("webView");
		webView.setAccessible(true);
		runUntil(() -> get(webView, adapter) != null);
		WebView page = (WebView) get(webView, adapter);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.matches("(?s).*<a href='http://api\\.adsmogo\\.net/(article|apk)/[^']+'>.*"));
		// The ad must not be in the layout while its page is still loading.
		assertEquals(0, banner.getChildCount());

		// Calling onPageFinished stands for the page finishing its load, which is what moves the
		// WebView into the layout.
		shadowOf(page).getWebViewClient().onPageFinished(page, null);
		runUntil(() -> shows(banner, WebView.class.getName()));
		assertSame(page, banner.getChildAt(0));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://api.adsmogo.net/article/5.html");
		Intent open = shadowOf(main).getNextStartedActivity();
		// An http link from the API ad starts an activity, with the URL in its "link" extra.
		assertEquals("http://api.adsmogo.net/article/5.html", open.getStringExtra("link"));
	}

	/**
	 * Wraps the reflective read so the runUntil lambdas can call it; an access failure becomes a
	 * test error.
	 */
	private static Object get(Field field, Object owner) {
		try {
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
