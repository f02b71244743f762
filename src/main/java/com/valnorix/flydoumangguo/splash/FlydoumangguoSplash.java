package com.valnorix.flydoumangguo.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnorix.flydoumangguo.adp.FlydoumangguoAdapter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigCenter;
import com.valnorix.flydoumangguo.controller.adsmogoconfigsource.FlydoumangguoConfigData;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoCoreListener;
import com.valnorix.flydoumangguo.model.PlatformInfo;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.AdScheduler;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtil;
import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Splash ad (ad type 32) shown in the given container. It loads the config, tries the rations'
 * splash adapters in priority order and always ends with exactly one onSplashClose(): after the
 * ad played, or after onSplashError (no ration left, or the splash timer ran out).
 */
public class FlydoumangguoSplash implements FlydoumangguoConfigInterface, FlydoumangguoCoreListener {
	/** The listener last set; FlydoumangguoWebView reads it. */
	public static FlydoumangguoSplashListener splashListener;

	private final WeakReference<Activity> activityReference;
	private final FlydoumangguoConfigCenter configCenter;
	private final AdScheduler scheduler = new AdScheduler();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FlydoumangguoSplashListener listener;
	private List<Ration> rations;
	private int nextRation;
	private FlydoumangguoAdapter current;
	private boolean closed;

	/**
	 * container is the ad area (the config center's view). width and height go unused: the splash
	 * adapters fill the container, whose size the app's layout sets.
	 */
	public FlydoumangguoSplash(Activity activity, String appKey, LinearLayout container, int width, int height) {
		activityReference = new WeakReference<Activity>(activity);
		configCenter = new FlydoumangguoConfigCenter(appKey, 32);
		configCenter.setView(container);
		// Both flags are set before the loader is scheduled, so its first run sees them; clearing
		// hasRomConfig keeps an earlier run's stored config from making this one wait.
		FlydoumangguoUtil.splashWaitingForService = true;
		FlydoumangguoUtil.hasRomConfig = false;
		// schedule returns true on failure; start(null) then ends in onSplashError("no splash
		// config") and onSplashClose.
		if (scheduler.schedule(new ConfigLoader(), 0, TimeUnit.SECONDS)) {
			start(null);
		}
	}

	public void setFlydoumangguoSplashListener(FlydoumangguoSplashListener listener) {
		this.listener = listener;
		// Static, and the last set wins: a second splash replaces the listener
		// FlydoumangguoWebView reads.
		splashListener = listener;
	}

	/**
	 * Runs on the scheduler: loads the config; when a stored config came first, it waits (polling)
	 * until RomConfigSource's CancelTimerTask ends the wait for the service, which may replace it.
	 */
	private final class ConfigLoader implements Runnable {
		private boolean loaded;

		@Override
		public void run() {
			// run() comes back every 100 ms while polling; the flag keeps the config loading only
			// once.
			if (!loaded) {
				loaded = true;
				configCenter.loadConfig(FlydoumangguoSplash.this);
			}
			// If the 100 ms reschedule fails, the wait is abandoned and the splash starts with the
			// config it has.
			if (FlydoumangguoUtil.hasRomConfig && FlydoumangguoUtil.splashWaitingForService
					&& !scheduler.schedule(this, 100, TimeUnit.MILLISECONDS)) {
				return;
			}
			// Cleared here too, so the flag doesn't outlive this splash when polling stopped
			// early.
			FlydoumangguoUtil.splashWaitingForService = false;
			start(configCenter.adsMogoConfigDataList.getCurConfigData());
		}
	}

	/** Hands the config to the main thread and starts the first ration there. */
	private void start(final FlydoumangguoConfigData data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null config gives null rations, which tryNextRation reports as "no splash
				// config".
				rations = data == null ? null : data.getRationList();
				tryNextRation();
			}
		});
	}

	/** Drops the current adapter and starts the next ration that has a splash adapter class. */
	private void tryNextRation() {
		// Once closed, a late failure from an adapter starts nothing new.
		if (closed) {
			return;
		}
		dropCurrent();
		while (rations != null && nextRation < rations.size()) {
			// nextRation only moves forward, so each ration is tried at most once per splash.
			Ration ration = rations.get(nextRation++);
			FlydoumangguoAdapter adapter = createAdapter(ration);
			if (adapter == null) {
				continue;
			}
			current = adapter;
			adapter.handle();
			return;
		}
		// A missing or empty config and "every ration failed" are reported with different reasons.
		fail(rations == null || rations.isEmpty() ? "no splash config" : "no splash ad");
	}

	/** The splash adapter getPlatformInfo names for the ration's type (SDK, API, or SDK then API); null when no class exists. */
	private FlydoumangguoAdapter createAdapter(Ration ration) {
		PlatformInfo pi = FlydoumangguoUtilTool.getPlatformInfo(ration.type);
		String[] names;
		if (pi.splashType == 0) {
			names = new String[] { pi.splashSdkAdapter };
		} else if (pi.splashType == 1) {
			names = new String[] { pi.splashApiAdapter };
		} else if (pi.splashType == 2) {
			names = new String[] { pi.splashSdkAdapter, pi.splashApiAdapter };
		} else {
			names = new String[0];
		}
		for (String name : names) {
			try {
				// An adapter needs a public (FlydoumangguoConfigInterface, Ration) constructor. A
				// null or missing class name, a missing constructor, a throwing constructor or a
				// platform library that fails to link all fall through to the next name.
				return (FlydoumangguoAdapter) Class.forName(name)
						.getConstructor(FlydoumangguoConfigInterface.class, Ration.class)
						.newInstance(this, ration);
			} catch (Exception | LinkageError e) {
				L.d("AdsMOGO SDK", "no splash adapter for type " + ration.type + " (" + name + "): " + e);
			}
		}
		return null;
	}

	private void dropCurrent() {
		if (current != null) {
			// finish() comes before clearCache(), and current is cleared so a second drop does
			// nothing.
			current.finish();
			current.clearCache();
			current = null;
		}
	}

	private void fail(String reason) {
		if (closed) {
			return;
		}
		L.e("AdsMOGO SDK", "splash error: " + reason);
		// onSplashError comes before the onSplashClose that close() sends.
		if (listener != null) {
			listener.onSplashError(reason);
		}
		close();
	}

	private void close() {
		if (closed) {
			return;
		}
		// Set first, so anything called back during dropCurrent or onSplashClose finds the splash
		// closed.
		closed = true;
		dropCurrent();
		if (listener != null) {
			listener.onSplashClose();
		}
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformTypeId) {
		L.d("AdsMOGO SDK", "splash succeed, type " + platformTypeId);
		// An adapter reporting success after the timeout or close is not passed on.
		if (!closed && listener != null) {
			listener.onSplashSucceed();
		}
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int platformTypeId, int widthPx, int heightPx) {
		requestAdSuccess(view, platformTypeId);
	}

	/** Posted, as adapters may fail inside handle(). */
	@Override
	public void requestAdFail(ViewGroup view) {
		// Without the post, tryNextRation would drop the adapter while its handle() is still on
		// the stack.
		handler.post(new Runnable() {
			@Override
			public void run() {
				tryNextRation();
			}
		});
	}

	@Override
	public void playEnd() {
		// close() is idempotent, so playEnd after a timeout sends no second onSplashClose.
		close();
	}

	/** The splash timer ran out. */
	@Override
	public void ErrorPlayEnd() {
		fail("splash timeout");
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

	/** Adds the view to the splash container. */
	@Override
	public void addMogoView(View view, RelativeLayout.LayoutParams params) {
		configCenter.getView().addView(view, params);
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
