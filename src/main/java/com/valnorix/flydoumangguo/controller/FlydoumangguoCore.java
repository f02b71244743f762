package com.valnorix.flydoumangguo.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.adp.api.EventReportTask;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.flip.FlipAnimation;
import com.valnorix.flydoumangguo.flip.FlipListener;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoCoreListener;
import com.valnorix.flydoumangguo.model.PlatformInfo;
import com.valnorix.flydoumangguo.model.obj.Extra;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The banner core (ad type 2) in a container. Each round loads the config, then asks the rations
 * one at a time, in priority order starting after the shown one, through their banner adapters;
 * the first success replaces the shown ad with a flip. The next round starts after the rotation
 * interval (the config's extra.rotate seconds).
 */
public class FlydoumangguoCore implements FlydoumangguoConfigInterface, FlydoumangguoCoreListener, FlipListener {
	private static final int AD_TYPE_BANNER = 2;
	private static final int DEFAULT_ROTATE_SECONDS = 30;

	private final WeakReference<Activity> activityReference;
	private final String appKey;
	/**
	 * A random id for each core, sent with every click event.
	 */
	private final String sessionId = UUID.randomUUID().toString();
	private final FlydoumangguoConfigCenter configCenter;
	/**
	 * All round state is changed only in tasks posted to this main-thread handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AdScheduler scheduler = new AdScheduler();
	/** Holds the shown ad and, behind it, the views of the ad being requested. */
	private final RelativeLayout mogoLayout;
	private final Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			// A round that is already running reschedules the rotation itself when it ends.
			if (!requesting) {
				requestRound();
			}
		}
	};

	/**
	 * The default is 30 s, which is 30000 ms.
	 */
	private long rotateMillis = DEFAULT_ROTATE_SECONDS * 1000L;
	private boolean rotatePaused;
	/** A round is running: from the config load to its success or the last ration's failure. */
	private boolean requesting;
	private List<Ration> rations;
	private int roundStart;
	private int tried;
	private FlydoumangguoAdapter requestingAdapter;
	private int requestingIndex;
	private final List<View> pendingViews = new ArrayList<View>();
	/** The replaced ad's views, removed at the flip's midpoint. */
	private final List<View> oldViews = new ArrayList<View>();
	private FlydoumangguoAdapter shownAdapter;
	/**
	 * -1 makes the first round start at ration 0.
	 */
	private int shownIndex = -1;
	private boolean clickCounted;

	public FlydoumangguoCore(Activity activity, String appKey, ViewGroup container) {
		this.activityReference = new WeakReference<Activity>(activity);
		this.appKey = appKey;
		configCenter = new FlydoumangguoConfigCenter(appKey, AD_TYPE_BANNER);
		configCenter.setView(container);
		mogoLayout = new RelativeLayout(activity) {
			/** A touch down on the shown ad counts the ration its adapter's click() gives; the touch goes on to the ad. */
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				Ration clicked = event.getAction() == MotionEvent.ACTION_DOWN && shownAdapter != null ? shownAdapter.click() : null;
				if (clicked != null) {
					countClick(clicked);
				}
				return super.dispatchTouchEvent(event);
			}
		};
		// adapters hold the core weakly: the banner's layout keeps it alive
		mogoLayout.setTag(this);
		container.addView(mogoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The first round starts at once, from the constructor.
		requestRound();
	}

	private boolean isActivityGone() {
		Activity activity = activityReference.get();
		return activity == null || activity.isFinishing();
	}

	private void requestRound() {
		requesting = true;
		boolean notScheduled = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				final FlydoumangguoConfigData data = configCenter.loadConfig(FlydoumangguoCore.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						startRound(data);
					}
				});
			}
		}, 0L, TimeUnit.SECONDS);
		// If the load was not scheduled, the round ends and the next try comes after the rotation
		// interval.
		if (notScheduled) {
			endRound();
		}
	}

	private void startRound(FlydoumangguoConfigData data) {
		// The activity is gone, so no rotation is scheduled and the banner stops.
		if (isActivityGone()) {
			requesting = false;
			return;
		}
		rations = data == null ? null : data.getRationList();
		if (rations == null || rations.isEmpty()) {
			L.e("AdsMOGO SDK", "banner: no config");
			// With no rations, the next round is tried after the interval.
			endRound();
			return;
		}
		Extra extra = data.getExtra();
		// For example, extra.rotate 45 gives 45000 ms. A missing, zero or negative value gives
		// 30000 ms.
		rotateMillis = 1000L * (extra != null && extra.rotate > 0 ? extra.rotate : DEFAULT_ROTATE_SECONDS);
		// Rations after the shown one come first, and the shown one comes last. With 4 rations and
		// shownIndex 2, the order is 3, 0, 1, 2.
		roundStart = shownIndex + 1;
		tried = 0;
		nextRation();
	}

	private void nextRation() {
		while (tried < rations.size()) {
			int index = (roundStart + tried) % rations.size();
			// This is counted before handle(), so a failure resumes at the following ration.
			tried++;
			FlydoumangguoAdapter adapter = createAdapter(rations.get(index));
			// A ration with no usable adapter is skipped without a request.
			if (adapter != null) {
				requestingAdapter = adapter;
				requestingIndex = index;
				adapter.handle();
				return;
			}
		}
		L.w("AdsMOGO SDK", "banner: every ration failed");
		endRound();
	}

	/** The ration's banner adapter (SDK name, API name, or the SDK then the API name), or null. */
	private FlydoumangguoAdapter createAdapter(Ration ration) {
		PlatformInfo info = FlydoumangguoUtilTool.getPlatformInfo(ration.type);
		String[] names;
		// Only bannerType 0, 1 and 2 give adapter names. Any other value gives none.
		if (info.bannerType == 0) {
			names = new String[] { info.bannerSdkAdapter };
		} else if (info.bannerType == 1) {
			names = new String[] { info.bannerApiAdapter };
		} else if (info.bannerType == 2) {
			// The API adapter is tried only if the SDK class is missing or cannot be constructed.
			names = new String[] { info.bannerSdkAdapter, info.bannerApiAdapter };
		} else {
			names = new String[0];
		}
		for (String name : names) {
			if (TextUtils.isEmpty(name)) {
				continue;
			}
			try {
				// Each adapter needs a public (FlydoumangguoConfigInterface, Ration) constructor.
				return (FlydoumangguoAdapter) Class.forName(name)
						.getConstructor(FlydoumangguoConfigInterface.class, Ration.class).newInstance(this, ration);
			} catch (ClassNotFoundException e) {
				L.d("AdsMOGO SDK", "banner: no adapter " + name);
			} catch (ReflectiveOperationException | ClassCastException e) {
				L.e("AdsMOGO SDK", "banner: can't create " + name + ": " + e);
			}
		}
		return null;
	}

	private void endRound() {
		requesting = false;
		requestingAdapter = null;
		scheduleRotate();
	}

	private void scheduleRotate() {
		// Callbacks are removed first, so at most one rotateTask is ever pending.
		handler.removeCallbacks(rotateTask);
		// While paused, running a round, or with the activity gone, nothing is scheduled.
		// startRotate or endRound schedules again.
		if (!rotatePaused && !requesting && !isActivityGone()) {
			handler.postDelayed(rotateTask, rotateMillis);
		}
	}

	private void showAd(ViewGroup view, int widthPx, int heightPx) {
		FlydoumangguoAdapter adapter = requestingAdapter;
		// A success after the adapter failed, or after another ad was shown, is ignored.
		if (adapter == null) {
			return;
		}
		if (isActivityGone()) {
			requesting = false;
			requestingAdapter = null;
			return;
		}
		// finished before its view goes, so a detached view's callbacks are ignored
		if (shownAdapter != null) {
			shownAdapter.finish();
		}
		// A view the adapter already added with addMogoView stays where it is. Otherwise it moves
		// here, and sizes of 0 mean WRAP_CONTENT.
		if (view != null && view.getParent() != mogoLayout) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					widthPx > 0 ? widthPx : ViewGroup.LayoutParams.WRAP_CONTENT,
					heightPx > 0 ? heightPx : ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mogoLayout.addView(view, params);
		}
		oldViews.clear();
		for (int i = mogoLayout.getChildCount() - 1; i >= 0; i--) {
			View child = mogoLayout.getChildAt(i);
			// With a view, every other child goes. With no view, the adapter's pending views are
			// the new ad and stay.
			if (view != null ? child != view : !pendingViews.contains(child)) {
				oldViews.add(child);
			}
		}
		pendingViews.clear();
		if (shownAdapter != null) {
			shownAdapter.clearCache();
			// the old ad stays until the flip's midpoint (onProgress)
			FlipAnimation flip = new FlipAnimation(mogoLayout.getWidth() / 2f, mogoLayout.getHeight() / 2f, true, true);
			flip.setListener(this);
			mogoLayout.startAnimation(flip);
		} else {
			// With no previous ad there is no flip, so old views go at once.
			onProgress(1f);
		}
		// The new adapter is recorded after the old one is finished and cleared.
		shownAdapter = adapter;
		shownIndex = requestingIndex;
		clickCounted = false;
		L.d("AdsMOGO SDK", "banner: showing " + adapter.getRation().name);
		endRound();
	}

	/** Half-way through the flip the new ad faces forward: the old one goes. */
	@Override
	public void onProgress(float interpolatedTime) {
		// This runs on every frame after the midpoint, but the list is empty after the first
		// removal.
		if (interpolatedTime >= 0.5f) {
			for (View old : oldViews) {
				mogoLayout.removeView(old);
			}
			oldViews.clear();
		}
	}

	private void onAdFailed() {
		FlydoumangguoAdapter adapter = requestingAdapter;
		if (adapter == null) {
			// A failure from an adapter that is no longer requesting is ignored.
			return;
		}
		L.d("AdsMOGO SDK", "banner: " + adapter.getRation().name + " failed");
		requestingAdapter = null;
		// The adapter is finished before its views go, then cleared. The next ration follows in
		// the same round.
		adapter.finish();
		for (View view : pendingViews) {
			mogoLayout.removeView(view);
		}
		pendingViews.clear();
		adapter.clearCache();
		if (isActivityGone()) {
			requesting = false;
			return;
		}
		nextRation();
	}

	/** Counts the click once per shown ad: an event to APIAdapter's event address. */
	public void countClick(final Ration ration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A click for a ration no longer shown, or already counted, is dropped. Rations
				// are compared by identity.
				if (shownAdapter == null || shownAdapter.getRation() != ration || clickCounted) {
					return;
				}
				clickCounted = true;
				L.d("AdsMOGO SDK", "banner: click on " + ration.name);
				// "2" is the click event and sid is the ration's type. A true result means the
				// task was not scheduled.
				if (scheduler.schedule(new EventReportTask("2", appKey, sessionId, String.valueOf(ration.type)), 0L,
						TimeUnit.MILLISECONDS)) {
					L.e("AdsMOGO SDK", "banner: click not reported");
				}
			}
		});
	}

	/** Resumes the rotation: now, or after a full interval. */
	public void startRotate(boolean now) {
		rotatePaused = false;
		// When idle, rotateTask is posted now. During a round, the round's end schedules the next
		// one.
		if (now && !requesting) {
			handler.removeCallbacks(rotateTask);
			handler.post(rotateTask);
		} else {
			scheduleRotate();
		}
	}

	/** Pauses the rotation (the Adwo view stopped requesting) until startRotate. */
	public void adwoPuseRotate() {
		rotatePaused = true;
		handler.removeCallbacks(rotateTask);
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformTypeId) {
		// Sizes of 0 make showAd use WRAP_CONTENT.
		requestAdSuccess(view, platformTypeId, 0, 0);
	}

	@Override
	public void requestAdSuccess(final ViewGroup view, int platformTypeId, final int widthPx, final int heightPx) {
		// Results are posted to the handler, so adapters may report from any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showAd(view, widthPx, heightPx);
			}
		});
	}

	@Override
	public void requestAdFail(ViewGroup view) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onAdFailed();
			}
		});
	}

	/** The shown ad ended: the next one comes now. */
	@Override
	public void playEnd() {
		startRotate(true);
	}

	/** The shown ad broke off: the next one comes now. */
	@Override
	public void ErrorPlayEnd() {
		startRotate(true);
	}

	@Override
	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	@Override
	public AdScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public FlydoumangguoConfigCenter getFlydoumangguoConfigCenter() {
		return configCenter;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/** An adapter's view goes behind the shown ad until its request succeeds. */
	@Override
	public void addMogoView(View view, RelativeLayout.LayoutParams params) {
		// Index 0 puts the view behind the shown ad, which stays on top until the flip.
		mogoLayout.addView(view, 0, params);
		pendingViews.add(view);
	}

	/** This core takes every platform's banner size. */
	@Override
	public boolean getIsOtherSizes() {
		return true;
	}

	@Override
	public String getCountryCode() {
		return configCenter.getCountryCode();
	}

	/** Ad downloads ask the user first. */
	@Override
	public boolean getDownloadIsShowDialog() {
		return true;
	}
}
