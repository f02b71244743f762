/*
 * Robolectric tests that drive the in-app browser activity and the update download service through
 * their shadows, with no real rendering or network. Each test opens the activity with a built
 * Intent and walks the view tree for its WebView or VideoPlayerView. It then calls the
 * WebViewClient, download listener or video listeners by hand and checks the shadows for loaded
 * URLs, started activities and services, and toasts. Toolbar buttons are pressed with synthetic
 * touches.
 */
package com.valnorix.flydoumangguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valnorix.flydouhair.StandIn;
import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.AdapterRegistry;
import com.valnorix.flydoumangguo.controller.service.UpdateService;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.model.obj.S2sEntity;
import com.valnorix.flydoumangguo.webview.FlydoumangguoWebView;
import com.valnorix.flydoumangguo.webview.VideoPlayerView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	static final String PAGE = "http://jingyan.baidu.com/article/1.html";
	static final String PAGE2 = "http://jingyan.baidu.com/article/2.html";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Raised by the adapter from register(); JUnit makes a new instance per test, so it starts at
	 * 0 in each.
	 */
	int completes;

	/**
	 * Resets the registry and stores an adapter under "k" whose only behaviour is counting
	 * onPageComplete; the returned key goes in the "sendClickSingleton" extra so the activity can
	 * reach it.
	 */
	String register() {
		AdapterRegistry.prepare();
		AdapterRegistry.getAdapterMap().put("k", new FlydoumangguoAdapter(null, new Ration()) {
			@Override public void handle() {}
			@Override public void finish() {}
			@Override public Ration click() { return null; }
			@Override public void onPageComplete() { completes++; }
		});
		return "k";
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and WebView exist
	 * on return.
	 */
	FlydoumangguoWebView open(Intent i) {
		return Robolectric.buildActivity(FlydoumangguoWebView.class, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void tap(View v) {
		// A down and an up at (1,1) with one timestamp; the toolbar buttons are driven through
		// their touch listeners, so performClick would not reach them.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static boolean enabled(View button) {
		// A button counts as enabled only while it has a touch listener, which the activity adds
		// or removes as history changes.
		return shadowOf(button).getOnTouchListener() != null;
	}

	@Test
	public void browserShowsLinkWithToolbarThatActs() {
		FlydoumangguoWebView a = open(new Intent(app, FlydoumangguoWebView.class).putExtra("link", PAGE)
				.putExtra("sendClickSingleton", register()).putExtra("durl", "http://t/done"));
		WebView web = find(a.findViewById(android.R.id.content), WebView.class);
		ShadowWebView sw = shadowOf(web);
		WebViewClient client = sw.getWebViewClient();
		assertEquals(PAGE, sw.getLastLoadedUrl());
		ViewGroup bar = a.findViewById(51);
		// Expected child ids of toolbar 51, left to right; the third child's id changes with page
		// state.
		int[] ids = {1, 2, 6, 4, 5};
		assertEquals(ids.length, bar.getChildCount());
		for (int i = 0; i < ids.length; i++) assertEquals(ids[i], bar.getChildAt(i).getId());
		View back = bar.getChildAt(0), next = bar.getChildAt(1), pause = bar.getChildAt(2);
		assertFalse(enabled(back));

		// History is pushed by hand because the shadow does not record loads; with one entry back
		// must stay disabled.
		sw.pushEntryToHistory(PAGE);
		// The first finish reports to the adapter once.
		client.onPageFinished(web, PAGE);
		assertEquals(1, completes);
		assertEquals(3, pause.getId()); // refresh
		assertFalse(enabled(back));

		// a page link loads in the page; a tel: link goes to the dialer
		assertTrue(client.shouldOverrideUrlLoading(web, PAGE2));
		assertEquals(PAGE2, sw.getLastLoadedUrl());
		// Starting a load turns the third button's id back to 6 until the next finish.
		client.onPageStarted(web, PAGE2, null);
		assertEquals(6, pause.getId());
		sw.pushEntryToHistory(PAGE2);
		client.onPageFinished(web, PAGE2);
		// With two history entries back is enabled; next stays disabled because nothing lies
		// ahead.
		assertTrue(enabled(back));
		assertFalse(enabled(next));
		// A tel: link is consumed: the dialer is started and the WebView's last loaded URL stays
		// PAGE2.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(PAGE2, sw.getLastLoadedUrl());

		// goBack on the shadow fires no callbacks, so the finish is sent by hand; completes stays
		// 1, so a later finish does not report again.
		tap(back);
		assertEquals(1, sw.getGoBackInvocations());
		client.onPageFinished(web, PAGE);
		assertFalse(enabled(back));
		assertTrue(enabled(next));
		assertEquals(1, completes);

		// Share wraps an ACTION_SEND in a chooser with the current page, PAGE after going back, as
		// its text.
		tap(bar.getChildAt(3));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

		sw.getDownloadListener().onDownloadStart("http://h/app.apk", "", "", "application/vnd.android.package-archive", 9);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://h/app.apk", service.getStringExtra("mogo_link"));
		assertEquals("app.apk", service.getStringExtra("mogo_title"));
		assertEquals("http://t/done", service.getStringExtra("durl"));

		assertFalse(a.isFinishing());
		tap(bar.getChildAt(4));
		assertTrue(a.isFinishing());
	}

	@Test
	public void schemeLinksGoToTheirHandlerNotThePage() {
		// A non-web first link is handed to its handler, nothing is loaded, the activity finishes
		// and the adapter still gets one completion.
		FlydoumangguoWebView a = open(new Intent(app, FlydoumangguoWebView.class).putExtra("link", "tel:10086")
				.putExtra("sendClickSingleton", register()));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		assertNull(shadowOf(find(a.findViewById(android.R.id.content), WebView.class)).getLastLoadedUrl());
		assertTrue(a.isFinishing());
		assertEquals(1, completes);

		// With no activity for market: the toast is shown and the activity closes.
		a = open(new Intent(app, FlydoumangguoWebView.class).putExtra("link", "market://details?id=x"));
		assertEquals("无可用市场", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoModePlaysPausesAndCloses() {
		String url = "http://jingyan.baidu.com/v/ad.mp4";
		// Video mode is chosen by isItl with an S2sEntity carrying the video URL.
		FlydoumangguoWebView a = open(new Intent(app, FlydoumangguoWebView.class).putExtra("isItl", true)
				.putExtra("s2s", new S2sEntity(url, 1, "")).putExtra("adsMogoInterstitialSendCount", "1"));
		VideoPlayerView video = find(a.findViewById(android.R.id.content), VideoPlayerView.class);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(url, sv.getVideoURIString());
		ImageView close = find(a.findViewById(android.R.id.content), ImageView.class);
		assertNotNull(close.getBackground());

		// Preparing starts playback and shows the close image; each tap toggles pause and start.
		sv.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		assertEquals(View.VISIBLE, close.getVisibility());
		tap(video);
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
		tap(video);
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		close.performClick();
		assertTrue(a.isFinishing());
		sv.getOnCompletionListener().onCompletion(null); // also ends the remaining-time thread
	}

	@Test
	public void updateServiceDownloadsAndOpensInstaller() throws Exception {
		StandInServer server = StandIn.start();
		// startCommand's start id 7 is what stopSelf must report once the download work ends.
		UpdateService s = Robolectric.buildService(UpdateService.class, new Intent()
				.putExtra("mogo_link", "http://jingyan.baidu.com/apk/game.apk").putExtra("mogo_title", "game")
				.putExtra("durl", "http://api.adsmogo.net/done?id=7")).create().startCommand(0, 7).get();
		waitStop(s, 7);
		List<String> requests = server.requests();
		// The completion URL must be requested after the APK.
		assertTrue(requests.indexOf("/done?id=7") > requests.indexOf("/apk/game.apk"));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] body = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// The saved file must start with the zip "PK" signature, as an APK does.
		assertTrue(body.length > 4 && body[0] == 'P' && body[1] == 'K');

		// A second command on the same service; none.txt yields no installer, only the failure
		// toast with the quoted title.
		s.onStartCommand(new Intent().putExtra("mogo_link", "http://jingyan.baidu.com/apk/none.txt")
				.putExtra("mogo_title", "none"), 0, 8);
		waitStop(s, 8);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("\"none\"下载失败", ShadowToast.getTextOfLatestToast());
	}

	static void waitStop(UpdateService s, int id) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, idling the main looper so work posted from
		// the download thread runs.
		for (int i = 0; i < 200 && shadowOf(s).getStopSelfId() != id; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(id, shadowOf(s).getStopSelfId());
	}
}
