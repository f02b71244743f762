package com.valnorix.flydoumangguo.itl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.adp.FlydoumangguoCustomEventPlatformEnum;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.model.PlatformInfo;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Interstitial ad (ad type 128). A round asks the config's rations in priority order, each through
 * its interstitial adapter (or, for a custom-event type, the class the listener names), until one
 * is ready; the ready ad shows on interstitialShow(). After a close, a new round prepares the next
 * ad. Everything runs on the main thread except the config load.
 */
public class FlydoumangguoInterstitial implements FlydoumangguoConfigInterface, FlydoumangguoInterstitialCore,
		FlydoumangguoCoreListener {
	/**
	 * Replaced by changeCurrentActivity; adapters read it through getActivityReference.
	 */
	private WeakReference<Activity> activityReference;
	private final FlydoumangguoConfigCenter configCenter;
	private final AdScheduler scheduler = new AdScheduler();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FlydoumangguoInterstitialListener listener;
	/**
	 * The current round's rations in priority order; nextRation is the index of the next one to
	 * ask.
	 */
	private List<Ration> rations;
	private int nextRation;
	private FlydoumangguoAdapter current;
	/**
	 * A config load is scheduled and has not reported back yet; this blocks a second load.
	 */
	private boolean loading;
	/** current's ad is ready to show. */
	private boolean ready;
	/** Show as soon as an ad is ready. */
	private boolean showPending;
	/** current's ad is on screen. */
	private boolean showing;
	private boolean destroyed;

	FlydoumangguoInterstitial(Activity activity, String appKey) {
		activityReference = new WeakReference<Activity>(activity);
		// 128 is the interstitial ad type.
		configCenter = new FlydoumangguoConfigCenter(appKey, 128);
		// Prepares an ad at once, so a later interstitialShow need not wait.
		startRound();
	}

	public void setFlydoumangguoInterstitialListener(FlydoumangguoInterstitialListener listener) {
		this.listener = listener;
	}

	/** Shows the ready ad; when none is ready yet and isWait, shows the next one that gets ready. */
	public void interstitialShow(boolean isWait) {
		// A show while an ad is on screen, or after destroy, is ignored.
		if (showing || destroyed) {
			return;
		}
		if (ready) {
			// Stays set until the show succeeds, so if this show fails, the next ration that gets
			// ready shows instead.
			showPending = true;
			current.showInterstitialAd();
		} else if (isWait) {
			showPending = true;
			// Restarts only an idle core, e.g. after a round that found no ad. A running round or
			// load honours showPending by itself.
			if (current == null && !loading) {
				startRound();
			}
		}
	}

	/** Closes the shown ad (the app's answer after onInterstitialClickCloseButton() returned true). */
	public void closeFlydoumangguoInterstitial() {
		if (showing) {
			closeAd(false);
		}
	}

	/** The activity the adapters show in from now on. */
	public void changeCurrentActivity(Activity activity) {
		activityReference = new WeakReference<Activity>(activity);
	}

	/** Stops everything; the manager drops this instance. */
	void destroy() {
		destroyed = true;
		showPending = false;
		// With current null, late callbacks from the dropped adapter no longer match and are
		// ignored.
		dropCurrent();
		rations = null;
	}

	/** Starts a round with the newest config, loading the config first when there is none. */
	private void startRound() {
		// true: a config the service delivered since the last round is used from now on.
		FlydoumangguoConfigData data = configCenter.adsMogoConfigDataList.getConfigData(true);
		if (data == null) {
			// No config yet: the load starts the round once it finds one.
			loadConfig();
			return;
		}
		rations = data.getRationList();
		nextRation = 0;
		tryNextRation();
	}

	private void loadConfig() {
		if (loading) {
			return;
		}
		loading = true;
		// The load runs on the scheduler. Its result is handled back on the main thread, where
		// loading and the round state are kept.
		boolean refused = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				final boolean found = configCenter.loadConfig(FlydoumangguoInterstitial.this) != null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						// A load that found nothing leaves the core idle until
						// interstitialShow(true) asks again.
						if (found && !destroyed) {
							startRound();
						}
					}
				});
			}
		}, 0, TimeUnit.SECONDS);
		// When schedule returns true, loading is cleared at once so a later call can start a load
		// again.
		if (refused) {
			loading = false;
		}
	}

	/** Drops the current adapter and starts the next ration that has an adapter class. */
	private void tryNextRation() {
		// Finishes any previous adapter first, so at most one adapter is alive.
		dropCurrent();
		while (rations != null && nextRation < rations.size()) {
			// The index advances before handle(), so a failure reported from inside it moves on to
			// the next ration.
			Ration ration = rations.get(nextRation++);
			FlydoumangguoAdapter adapter = createAdapter(ration);
			if (adapter == null) {
				continue;
			}
			current = adapter;
			adapter.handle();
			return;
		}
		// The core stays idle until interstitialShow(true), a close or a stale ad starts a new
		// round.
		L.e("AdsMOGO SDK", "interstitial: no ad in this round");
	}

	/** Ends the current ration and asks the next one (posted: adapters may fail inside handle() or show). */
	private void failCurrent() {
		// Dropped now so its later callbacks no longer match current.
		dropCurrent();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skipped if a new adapter was set in the meantime, e.g. by a round that
				// interstitialShow started.
				if (current == null && !destroyed) {
					tryNextRation();
				}
			}
		});
	}

	/**
	 * The class the listener names for a custom-event type, else the interstitial adapter
	 * getPlatformInfo names (SDK, API, or SDK then API); null when there is no class.
	 */
	private FlydoumangguoAdapter createAdapter(Ration ration) {
		FlydoumangguoCustomEventPlatformEnum slot = FlydoumangguoCustomEventPlatformEnum.forRationType(ration.type);
		if (slot != null) {
			Class<?> c = listener == null ? null : listener.getCustomEvemtPlatformAdapterClass(slot);
			if (c == null) {
				L.d("AdsMOGO SDK", "no custom event adapter for " + slot);
				return null;
			}
			try {
				return construct(c, ration);
			} catch (Exception | LinkageError e) {
				L.e("AdsMOGO SDK", "custom event adapter " + c.getName() + " err: " + e);
				return null;
			}
		}
		PlatformInfo pi = FlydoumangguoUtilTool.getPlatformInfo(ration.type);
		String[] names;
		// 0 uses the SDK adapter, 1 the API adapter, and 2 tries SDK then API; any other value
		// gives no adapter.
		if (pi.interstitialType == 0) {
			names = new String[] { pi.interstitialSdkAdapter };
		} else if (pi.interstitialType == 1) {
			names = new String[] { pi.interstitialApiAdapter };
		} else if (pi.interstitialType == 2) {
			names = new String[] { pi.interstitialSdkAdapter, pi.interstitialApiAdapter };
		} else {
			names = new String[0];
		}
		for (String name : names) {
			try {
				// The first name that loads and constructs wins; a failure moves on to the next
				// name.
				return construct(Class.forName(name), ration);
			} catch (Exception | LinkageError e) {
				L.d("AdsMOGO SDK", "no interstitial adapter for type " + ration.type + " (" + name + "): " + e);
			}
		}
		return null;
	}

	private FlydoumangguoAdapter construct(Class<?> c, Ration ration) throws ReflectiveOperationException {
		// Each adapter needs a public (FlydoumangguoConfigInterface, Ration) constructor, since
		// getConstructor finds only public ones.
		return (FlydoumangguoAdapter) c.getConstructor(FlydoumangguoConfigInterface.class, Ration.class)
				.newInstance(this, ration);
	}

	private void dropCurrent() {
		ready = false;
		showing = false;
		if (current != null) {
			current.finish();
			current.clearCache();
			current = null;
		}
	}

	/** Ends the shown ad, tells the listener, and prepares the next one. */
	private void closeAd(boolean isAuto) {
		// The next round starts only after the listener has been told about the close.
		dropCurrent();
		if (listener != null) {
			listener.onInterstitialCloseAd(isAuto);
		}
		if (!destroyed) {
			startRound();
		}
	}

	@Override
	public void onInterstitialRequestResult(FlydoumangguoAdapter adapter, boolean ready) {
		// Callbacks from an adapter that was already dropped are ignored.
		if (adapter != current) {
			return;
		}
		if (!ready) {
			// Also a failed show (AdwoInterstitialAdapter without a view): the next ration may show.
			failCurrent();
			return;
		}
		this.ready = true;
		// A show that was asked for earlier goes ahead now.
		if (showPending) {
			current.showInterstitialAd();
		}
	}

	@Override
	public void onInterstitialShowSucceed(FlydoumangguoAdapter adapter) {
		if (adapter != current) {
			return;
		}
		// The show request is fulfilled: the ad is now on screen, no longer just ready.
		showPending = false;
		ready = false;
		showing = true;
		if (listener != null) {
			listener.onShowInterstitialScreen(adapter.getRation().name);
		}
	}

	/** The ad closed; a user's close (not isAuto) first asks the listener whether it closes itself. */
	@Override
	public void onInterstitialClosed(FlydoumangguoAdapter adapter, boolean isAuto) {
		// Only the ad on screen can close, so a repeated close does nothing.
		if (adapter != current || !showing) {
			return;
		}
		// true leaves the ad up until closeFlydoumangguoInterstitial(); an automatic close never
		// asks.
		if (!isAuto && listener != null && listener.onInterstitialClickCloseButton()) {
			return;
		}
		closeAd(isAuto);
	}

	@Override
	public void onInterstitialStaleDated(FlydoumangguoAdapter adapter) {
		// Only a ready ad that is not yet shown can go stale.
		if (adapter != current || !ready) {
			return;
		}
		if (listener != null && listener.onInterstitialStaleDated(adapter.getRation().name)) {
			return;
		}
		dropCurrent();
		// A fresh round starts again from the top priority, not from the next ration.
		startRound();
	}

	/** The current ration failed through adsMogoCoreListener (DomobInterstitialAdapter): the next ration. */
	@Override
	public void requestAdFail(ViewGroup view) {
		// Ignored when no ration is in progress.
		if (current != null) {
			failCurrent();
		}
	}

	/** The listener's other callbacks carry nothing for an interstitial. */
	@Override
	public void requestAdSuccess(ViewGroup view, int platformTypeId) {
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformTypeId, int widthPx, int heightPx) {
	}

	@Override
	public void playEnd() {
	}

	@Override
	public void ErrorPlayEnd() {
	}

	@Override
	public void countClick(Ration ration) {
		if (listener != null) {
			listener.onInterstitialClickAd(ration.name);
		}
	}

	@Override
	public void onInterstitialRealClick(Ration ration) {
		if (listener != null) {
			listener.onInterstitialRealClickAd(ration.name);
		}
	}

	@Override
	public View onInterstitialGetView() {
		// Null when no listener is set, the same as a listener returning null: the adapter can't
		// show.
		return listener == null ? null : listener.onInterstitialGetView();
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

	/** Adds the view over the current activity's content. */
	@Override
	public void addMogoView(View view, RelativeLayout.LayoutParams params) {
		// Nothing is added once the activity is gone.
		Activity activity = activityReference.get();
		if (activity != null) {
			activity.addContentView(view, params);
		}
	}

	@Override
	public boolean getIsOtherSizes() {
		return false;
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
