/*
 * Robolectric tests that drive the app's screens against the pages StandIn.start() serves: the
 * menu entries, paging through the three article lists, an article's step view, full page, share
 * and image saving, search, the tips list, and the network dialog on failed fetches. Page fetches
 * run on worker threads, so the helpers poll by idling the main looper and sleeping in real time.
 * Failures are produced by setting http.proxyPort to the port of a socket that was just closed,
 * and the changed port is put back afterward.
 */
package com.valnorix.flydouhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's screens (jobs 2 to 6) against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Every expected article, search and page URL is checked against this prefix.
	 */
	private static final String SITE = "http://jingyan.baidu.com";

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the same StandIn.start() setup.
		StandIn.start();
	}

	@Test
	public void mainScreenEntriesAndSearchKeyOpenTheirScreens() {
		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class).setup().get();
		// entries and screens are parallel arrays: clicking entries[i] must start screens[i].
		// assertStarted consumes that start, so each check sees only its own.
		int[] entries = {R.id.textview_jxjy, R.id.textview_zjrm, R.id.textview_djgxq, R.id.textview_setting};
		Class<?>[] screens = {jxjyclass.class, zjrmclass.class, djgxqclass.class, changshiclass.class};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertStarted(screens[i]);
		}
		// The search key goes straight to onKeyDown, not through key dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertStarted(searchclass.class);
		assertNotNull(main.findViewById(R.id.adsMogoView));
	}

	@Test
	public void jxjyListShowsCoversPagesAndOpensArticle() {
		jxjyclass list = Robolectric.buildActivity(jxjyclass.class).setup().get();
		ListView rows = list.findViewById(R.id.listview_jxjy);
		checkList(list, rows, R.id.button_jxjyxml_next, R.id.button_jxjyxml_previous, "头发干枯毛躁怎么办", 2);
		File cover = new File(Environment.getExternalStorageDirectory(), "fei-dou-hair-img/cover-2.png");
		// The cover of row 0 is checked in two places: the file cover-2.png on external storage,
		// and a bitmap in the row's imgzt view. Both come from a background fetch, hence the
		// waitFor.
		waitFor(() -> cover.isFile() && hasImage(rows.getAdapter().getView(0, null, rows), R.id.imgzt));
	}

	@Test
	public void zjrmListPagesAndOpensArticle() {
		zjrmclass list = Robolectric.buildActivity(zjrmclass.class).setup().get();
		checkList(list, list.findViewById(R.id.listview_zjrm), R.id.button_zjrmxml_next,
				R.id.button_zjrmxml_previous, "如何正确洗头", 1);
	}

	@Test
	public void zjrmPageWithoutTheListGivesNoRowsAndNoCrash() throws Exception {
		// Port 0 lets the system pick a free port. The server answers every path with a page that
		// has no list in it.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html><body><p>error</p></body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on the fetch thread would otherwise go to the previous handler. Collecting
		// them lets the test assert that nothing was thrown.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// With the proxy port pointing at this server, the list's fetch receives the page without
		// a list.
		System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
		try {
			zjrmclass list = Robolectric.buildActivity(zjrmclass.class).setup().get();
			// Waits up to 15 s for the fetch thread, then idles the main looper so any result it
			// posted is applied before the checks.
			join(worker(list));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[]", crashes.toString());
			assertEquals(0, ((ListView) list.findViewById(R.id.listview_zjrm)).getAdapter().getCount());
		} finally {
			// Restores the handler and stops the server. StandIn.start() then resets the proxy
			// setting that the other tests rely on.
			Thread.setDefaultUncaughtExceptionHandler(before);
			page.stop(0);
			StandIn.start();
		}
	}

	@Test
	public void djgxqListPagesAndOpensArticle() {
		djgxqclass list = Robolectric.buildActivity(djgxqclass.class).setup().get();
		checkList(list, list.findViewById(R.id.listview_djgxq), R.id.button_djgxqxml_next,
				R.id.button_djgxqxml_previous, "如何正确洗头", 1);
	}

	@Test
	public void articleListsStepsTogglesSharesAndDownloads() {
		// External storage reported as mounted, so saving takes the write path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		secondclass article = openArticle(SITE + "/article/1.html");
		ListView steps = article.findViewById(R.id.list_step_small);
		// The three step rows and the last row's image must be loaded before anything is checked.
		waitForStepImages(steps);
		assertEquals("如何正确洗头", ((TextView) article.findViewById(R.id.textview_second_title)).getText().toString());
		assertEquals("用38度左右的温水把头发完全打湿", ((TextView) steps.getAdapter().getView(0, null, steps)
				.findViewById(R.id.text_step_small)).getText().toString());

		WebView page = article.findViewById(R.id.web_quan);
		// button_quanye switches to the whole page: the WebView is shown and loaded with the
		// article URL, and the step list is hidden. button_fenye switches back.
		article.findViewById(R.id.button_quanye).performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, steps.getVisibility());
		assertEquals(SITE + "/article/1.html", shadowOf(page).getLastLoadedUrl());
		article.findViewById(R.id.button_fenye).performClick();
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.VISIBLE, steps.getVisibility());

		article.findViewById(R.id.button_share).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND intent whose text contains the
		// article link.
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(SITE + "/article/1.html"));

		// Saving writes one file per step image, a1-s1.png to a1-s3.png, under fei-dou-hair-img,
		// and toasts the count.
		article.findViewById(R.id.button_second_download).performClick();
		assertEquals("已保存3张图片到 fei-dou-hair-img", ShadowToast.getTextOfLatestToast());
		for (String name : new String[] {"a1-s1.png", "a1-s2.png", "a1-s3.png"}) {
			assertTrue(name, new File(Environment.getExternalStorageDirectory(), "fei-dou-hair-img/" + name).length() > 0);
		}
	}

	@Test
	public void downloadWithoutStorageSaysSo() {
		// With storage reported as removed, saving must stop at the toast and write no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		secondclass article = openArticle(SITE + "/article/1.html");
		waitForStepImages(article.findViewById(R.id.list_step_small));
		article.findViewById(R.id.button_second_download).performClick();
		assertEquals("没有SD卡，无法保存图片！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "fei-dou-hair-img/a1-s1.png").exists());
	}

	@Test
	public void searchToastsOnEmptyTextAndShowsResultsPage() {
		searchclass search = Robolectric.buildActivity(searchclass.class).setup().get();
		// With the search field empty, the click only toasts and starts no screen.
		search.findViewById(R.id.button_search_dialog_search).performClick();
		assertEquals("请输入内容后再搜索！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.edittext_search_dialog)).setText("洗发");
		search.findViewById(R.id.button_search_dialog_search).performClick();
		Intent intent = assertStarted(secondclass.class);
		// Here pd is "search", whereas list rows send "pt". With "search", secondclass shows the
		// results in the WebView and hides the step list.
		assertEquals("search", intent.getStringExtra("pd"));
		secondclass results = Robolectric.buildActivity(secondclass.class, intent).setup().get();
		WebView page = results.findViewById(R.id.web_quan);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(SITE + "/search?word=%E6%B4%97%E5%8F%91", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, results.findViewById(R.id.list_step_small).getVisibility());
	}

	@Test
	public void tipsScreenShowsTipsAndCloses() {
		changshiclass tips = Robolectric.buildActivity(changshiclass.class).setup().get();
		ListAdapter rows = ((ListView) tips.findViewById(R.id.listview_know)).getAdapter();
		assertEquals(23, rows.getCount());
		assertEquals("日常护理", ((TextView) rows.getView(0, null, null)).getText().toString());
		tips.findViewById(R.id.button_know_close).performClick();
		assertTrue(tips.isFinishing());
	}

	@Test
	public void failedFetchesOpenNetworkDialog() throws Exception {
		// The fetch of article 99999 fails, and the failure opens webclass.
		openArticle(SITE + "/article/99999.html");
		waitForStarted(webclass.class);

		String port = System.getProperty("http.proxyPort");
		// The socket closes when the try ends, so the port refuses connections and every fetch
		// through the proxy fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			Robolectric.buildActivity(zjrmclass.class).setup();
			waitForStarted(webclass.class);
		} finally {
			// The port is restored before the next-page checks, because each of them needs its
			// first page to load.
			System.setProperty("http.proxyPort", port);
		}

		checkFailedNextPage(Robolectric.buildActivity(jxjyclass.class).setup().get(), R.id.listview_jxjy, R.id.button_jxjyxml_next);
		checkFailedNextPage(Robolectric.buildActivity(zjrmclass.class).setup().get(), R.id.listview_zjrm, R.id.button_zjrmxml_next);
		checkFailedNextPage(Robolectric.buildActivity(djgxqclass.class).setup().get(), R.id.listview_djgxq, R.id.button_djgxqxml_next);

		webclass dialog = Robolectric.buildActivity(webclass.class).setup().get();
		// The dialog's settings button opens the wireless settings screen and finishes the dialog.
		dialog.findViewById(R.id.button_dialog_set).performClick();
		assertEquals("com.android.settings.WirelessSettings",
				shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	/** First page of 18 rows, a row click, then pages pn=18 (2 rows) and pn=36 (the last) and back. */
	private void checkList(Activity list, ListView rows, int nextId, int previousId, String firstTitle, int firstId) {
		// Walks one list through its pages. See the doc comment for the page sizes.
		View next = list.findViewById(nextId);
		View previous = list.findViewById(previousId);
		waitForRows(rows, 18);
		assertEquals(View.GONE, previous.getVisibility());
		// A row click with a null view on row 0 must start secondclass with the row's title, its
		// href and pd "pt".
		rows.performItemClick(null, 0, 0);
		Intent intent = assertStarted(secondclass.class);
		assertEquals(firstTitle, intent.getStringExtra("posttitle"));
		// The regex accepts one or more slashes before article.
		assertTrue(intent.getStringExtra("posthref").matches(SITE + "/+article/" + firstId + "\\.html"));
		assertEquals("pt", intent.getStringExtra("pd"));

		// The first next loads 2 rows and shows previous. A second next reaches the last page and
		// hides next. Two presses of previous return to 2 rows, then to 18 rows.
		next.performClick();
		waitForRows(rows, 2);
		assertEquals(View.VISIBLE, previous.getVisibility());
		next.performClick();
		assertEquals(View.GONE, next.getVisibility());
		previous.performClick();
		waitForRows(rows, 2);
		assertEquals(View.VISIBLE, next.getVisibility());
		previous.performClick();
		waitForRows(rows, 18);
		assertEquals(View.GONE, previous.getVisibility());

		// Two quick presses: the rows are the last pressed page's alone.
		next.performClick();
		// The field is read right after the first press, so first is the next-page thread. The
		// second press replaces the field with the previous-page thread.
		Thread first = worker(list);
		previous.performClick();
		join(first);
		join(worker(list));
		// Both threads have ended and the looper is idled, so a late result from the first fetch
		// would show up as 2 rows instead of 18.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(18, rows.getAdapter().getCount());
	}

	/** A next page that fails after the first page loaded: the network dialog, and a list that scrolls empty. */
	private static void checkFailedNextPage(Activity list, int rowsId, int nextId) throws Exception {
		ListView rows = list.findViewById(rowsId);
		// The first page loads through the normal port before that port is swapped for a closed
		// one.
		waitForRows(rows, 18);
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			list.findViewById(nextId).performClick();
			waitForStarted(webclass.class);
			// Scrolling the emptied list by one height must not throw, and the list stays at 0
			// rows.
			rows.scrollListBy(rows.getHeight());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, rows.getAdapter().getCount());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The list screen's latest fetch thread. */
	private static Thread worker(Activity list) {
		try {
			// Reads the screen's private field named thread by reflection. A screen without that
			// field fails the test with an AssertionError.
			Field field = list.getClass().getDeclaredField("thread");
			field.setAccessible(true);
			return (Thread) field.get(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void join(Thread thread) {
		try {
			// Waits at most 15 s and does not fail if the thread is still running. The assertions
			// that follow catch that case.
			thread.join(15000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static secondclass openArticle(String href) {
		// Sends the same three extras a list row click sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), secondclass.class);
		intent.putExtra("posttitle", "title");
		intent.putExtra("posthref", href);
		intent.putExtra("pd", "pt");
		return Robolectric.buildActivity(secondclass.class, intent).setup().get();
	}

	private static void waitForRows(ListView rows, int count) {
		// The adapter can be null until the first fetch has set one.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
	}

	private static void waitForStepImages(ListView steps) {
		// Ready means 3 step rows and a bitmap in the third row's image. The rows are built fresh
		// with getView on each poll.
		waitFor(() -> steps.getAdapter().getCount() == 3
				&& hasImage(steps.getAdapter().getView(2, null, steps), R.id.image_step_small));
	}

	private static boolean hasImage(View row, int id) {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable();
		return image != null && image.getBitmap() != null;
	}

	private static Intent assertStarted(Class<?> screen) {
		// Reads the next start recorded by the application, from any activity. Each call consumes
		// one start, so a stale start left by an earlier step would be read here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void waitForStarted(Class<?> screen) {
		Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda. Polling is needed because
		// these starts follow a worker thread posting back.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	private static void waitFor(BooleanSupplier condition) {
		// The deadline is 15 s of real time. Each round idles the looper, tests the condition,
		// then sleeps 50 ms, so a timeout is noticed within about one round.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
