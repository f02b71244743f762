/*
 * Runs the app end to end under Robolectric and prints what a user would see. It starts the local
 * server and the proxy settings, then builds the splash activity and catches the intent it starts.
 * That intent builds the main screen, whose four labels are printed once the banner layout has
 * views in it. It then clicks the first label, builds the list activity from the next started
 * intent, and prints each row's book name. Every wait goes through waitFor, which runs the paused
 * main looper and also sleeps in real time so that background threads can post their results.
 */
package com.valnorix.flydouhair;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.flydouimagedownload.BookModel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README): launches mainclass under Robolectric with the stand-in server behind the
 * proxy settings, lets the splash end, then prints the main screen and the first list's rows.
 * Run with -Dtest=Start; its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// This has to come before any activity is built, so that the app's first HTTP request
		// already goes through the proxy to the local server.
		StandIn.start();
		mainclass splash = Robolectric.buildActivity(mainclass.class).setup().get();
		// The splash hands over only by starting an activity. The captured intent is used to build
		// FlydouhairActivity, so the main screen gets whatever extras the splash put in it.
		Intent next = await(shadowOf(splash));
		System.out.println("splash closed, mainclass finishing: " + splash.isFinishing());

		FlydouhairActivity main = Robolectric.buildActivity(FlydouhairActivity.class, next).setup().get();
		System.out.println("== main screen ==");
		for (int id : new int[] { R.id.textview_jxjy, R.id.textview_zjrm, R.id.textview_djgxq, R.id.textview_setting }) {
			System.out.println("  " + ((TextView) main.findViewById(id)).getText());
		}
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.adsMogoView);
		// The banner fills asynchronously after its config and ad requests, so the child count is
		// polled rather than read at once.
		waitFor(() -> banner.getChildCount() > 0);
		System.out.println("  banner views in adsMogoView: " + banner.getChildCount());

		main.findViewById(R.id.textview_jxjy).performClick();
		// Under Robolectric the click only records a started activity on the shadow. await picks
		// up that intent, and jxjyclass is then built from it by hand.
		jxjyclass list = Robolectric.buildActivity(jxjyclass.class, await(shadowOf(main))).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview_jxjy);
		// The adapter is set and filled asynchronously, so both the null check and the count are
		// needed before rows are read.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		System.out.println("== " + list.getClass().getSimpleName() + ": " + rows.getAdapter().getCount() + " rows ==");
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each adapter item is expected to be a BookModel; any other item type would throw
			// ClassCastException here.
			System.out.println("  " + ((BookModel) rows.getAdapter().getItem(i)).book_name);
		}
	}

	private static Intent await(ShadowActivity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// A one-slot array holds the intent because a lambda cannot assign a local. The
		// short-circuit keeps the first intent caught: getNextStartedActivity takes the intent off
		// the queue, and waitFor calls the supplier once more after its loop, so a second call
		// would return null.
		waitFor(() -> next[0] != null || (next[0] = activity.getNextStartedActivity()) != null);
		return next[0];
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 300 rounds. Each round advances looper time by 100 ms and sleeps
		// 50 ms, so the wait gives up after 30 s of looper time and at least 15 s of real time.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// The condition is checked once more after the loop, so a result that arrives in the last
		// round still counts instead of throwing.
		if (!done.getAsBoolean()) {
			throw new IllegalStateException("timed out");
		}
	}
}
