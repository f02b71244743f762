package com.valnorix.flydoumangguo.adp;

import android.os.Handler;
import android.os.Looper;

import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;
import com.valnorix.flydoumangguo.itl.FlydoumangguoConfigInterface;
import com.valnorix.flydoumangguo.itl.FlydoumangguoCoreListener;
import com.valnorix.flydoumangguo.itl.FlydoumangguoInterstitialCore;
import com.valnorix.flydoumangguo.model.obj.Ration;
import com.valnorix.flydoumangguo.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of every ad-platform adapter. A core creates it by reflection with (config interface,
 * ration), calls handle() on the main thread to start the ration, and finish() / clearCache()
 * when done with it.
 *
 * Threading: the timers run on java.util.Timer threads, but their callbacks (requestTimeOut(),
 * onStaleDatedTimeOut()) are forwarded to the main thread through the config interface's
 * getHandler(), and the sendInterstitial* methods call the interstitial core on the main thread
 * whatever thread they are called on. So cores and adsMogoCoreListener are only called on the
 * main thread (as long as the subclasses themselves are called there).
 */
public abstract class FlydoumangguoAdapter {
	/** The request timeout in ms (startTimer()). */
	public static int TIMEOUT_TIME = 15000;
	/**
	 * Full-screen and splash requests use these limits instead of TIMEOUT_TIME.
	 */
	private static final int FULL_TIMEOUT_TIME = 30000;
	private static final int SPLASH_TIMEOUT_TIME = 5000;
	/** A ready interstitial that isn't shown within this time is reported stale-dated. */
	private static final long STALE_DATED_TIME = 30 * 60 * 1000L;

	public WeakReference<FlydoumangguoConfigInterface> adsMogoConfigInterfaceReference;
	/** Never null; empty when the config interface isn't a FlydoumangguoCore (same for the next one). */
	public WeakReference<FlydoumangguoCore> adsMogoCoreReference;
	public WeakReference<FlydoumangguoInterstitialCore> adsMogoInterstitialCoreReference;
	/**
	 * Null when the config interface isn't a FlydoumangguoCoreListener.
	 */
	public FlydoumangguoCoreListener adsMogoCoreListener;

	private final Ration ration;

	/**
	 * Guards both timers and their tasks; the relay compares tasks under it to decide whether a
	 * firing is still current.
	 */
	private final Object timerLock = new Object();
	private Timer requestTimer;
	private TimerTask requestTask;
	private Timer staleTimer;
	private TimerTask staleTask;

	/**
	 * ci may play any of the three roles; each reference is empty for the roles it lacks, so every
	 * get() is null-checked.
	 */
	protected FlydoumangguoAdapter(FlydoumangguoConfigInterface ci, Ration ration) {
		this.ration = ration;
		adsMogoConfigInterfaceReference = new WeakReference<FlydoumangguoConfigInterface>(ci);
		adsMogoCoreReference = new WeakReference<FlydoumangguoCore>(
				ci instanceof FlydoumangguoCore ? (FlydoumangguoCore) ci : null);
		adsMogoInterstitialCoreReference = new WeakReference<FlydoumangguoInterstitialCore>(
				ci instanceof FlydoumangguoInterstitialCore ? (FlydoumangguoInterstitialCore) ci : null);
		if (ci instanceof FlydoumangguoCoreListener) {
			adsMogoCoreListener = (FlydoumangguoCoreListener) ci;
		}
	}

	public Ration getRation() {
		return ration;
	}

	public abstract void handle();

	public abstract void finish();

	public abstract Ration click();

	/** The request timer fired (main thread). Subclasses report the failure; the base stops the timer. */
	public void requestTimeOut() {
		shoutdownTimer();
	}

	/** The ready interstitial is being shown, so it can no longer go stale. */
	public void showInterstitialAd() {
		// Only the stale timer stops; the request timer keeps running.
		stopStaleDatedTimer();
	}

	/** The core is done with this adapter: no timer may fire any more. */
	public void clearCache() {
		shoutdownTimer();
		stopStaleDatedTimer();
	}

	/** The landing page of a click finished loading (FlydoumangguoWebView). */
	public void onPageComplete() {
		// The ration is read on the calling thread, before the post.
		final Ration r = getRation();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
				if (core != null) {
					core.onInterstitialRealClick(r);
				}
			}
		});
	}

	/** The ready interstitial went stale (main thread). */
	void onStaleDatedTimeOut() {
		FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
		if (core != null) {
			core.onInterstitialStaleDated(this);
		}
	}

	public void startTimer() {
		startTimer(TIMEOUT_TIME);
	}

	/** Arms the request timer (replacing a running one): after ms, requestTimeOut() on the main thread. */
	public void startTimer(int ms) {
		synchronized (timerLock) {
			stopRequestTimerLocked();
			// A new Timer each time, because a cancelled Timer cannot schedule again; as a daemon
			// it doesn't keep the process alive.
			requestTimer = new Timer("FlydoumangguoRequestTimer", true);
			requestTask = new RequestTimeoutTask(this);
			// The relay, not the task, is scheduled; its identity check drops the firing of a
			// timer that was replaced in between.
			requestTimer.schedule(new MainThreadRelay(requestTask), ms);
		}
	}

	public void startFullTimer() {
		startTimer(FULL_TIMEOUT_TIME);
	}

	public void startSplashTimer() {
		startTimer(SPLASH_TIMEOUT_TIME);
	}

	/** Stops the request timer; a timeout not yet delivered to the main thread is dropped. */
	public void shoutdownTimer() {
		synchronized (timerLock) {
			stopRequestTimerLocked();
		}
	}

	/** Reports readiness to the interstitial core; true also starts the stale-dated timer. */
	public void sendInterstitialRequestResult(final boolean ready) {
		// The request timer stops first, so no timeout can follow a reported result.
		shoutdownTimer();
		if (ready) {
			// Armed before the core hears of readiness; 30 minutes later the core is told, unless
			// the ad was shown or closed first.
			startStaleDatedTimer();
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
				if (core != null) {
					core.onInterstitialRequestResult(FlydoumangguoAdapter.this, ready);
				}
			}
		});
	}

	public void sendInterstitialShowSucceed() {
		shoutdownTimer();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
				if (core != null) {
					core.onInterstitialShowSucceed(FlydoumangguoAdapter.this);
				}
			}
		});
	}

	public void sendInterstitialCloseed(final boolean isAuto) {
		shoutdownTimer();
		stopStaleDatedTimer();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
				if (core != null) {
					core.onInterstitialClosed(FlydoumangguoAdapter.this, isAuto);
				}
			}
		});
	}

	public void sendInterstitialClickCount() {
		final Ration r = getRation();
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				FlydoumangguoInterstitialCore core = adsMogoInterstitialCoreReference.get();
				if (core != null) {
					core.countClick(r);
				}
			}
		});
	}

	public WeakReference<FlydoumangguoInterstitialCore> getFlydoumangguoInterstitialCore() {
		return adsMogoInterstitialCoreReference;
	}

	private void startStaleDatedTimer() {
		synchronized (timerLock) {
			stopStaleDatedTimerLocked();
			staleTimer = new Timer("FlydoumangguoStaleDatedTimer", true);
			staleTask = new StaleDatedTimeoutTask(this);
			staleTimer.schedule(new MainThreadRelay(staleTask), STALE_DATED_TIME);
		}
	}

	private void stopStaleDatedTimer() {
		synchronized (timerLock) {
			stopStaleDatedTimerLocked();
		}
	}

	private void stopRequestTimerLocked() {
		if (requestTimer != null) {
			requestTimer.cancel();
			requestTimer = null;
		}
		// The task is cleared even when no timer is set; that is what makes a pending relay's
		// identity check fail.
		requestTask = null;
	}

	private void stopStaleDatedTimerLocked() {
		if (staleTimer != null) {
			staleTimer.cancel();
			staleTimer = null;
		}
		staleTask = null;
	}

	/** Runs r now when on the main looper, else posts it there. */
	private void runOnMainThread(Runnable r) {
		FlydoumangguoConfigInterface ci = adsMogoConfigInterfaceReference.get();
		Handler handler = ci == null ? null : ci.getHandler();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// On the handler's own looper the runnable runs at once and in order with the caller;
		// otherwise it is posted.
		if (Looper.myLooper() == handler.getLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/**
	 * Fires on the Timer thread and runs the adapter's task on the main thread, unless that timer
	 * was stopped or re-armed in between.
	 */
	private final class MainThreadRelay extends TimerTask {
		private final TimerTask task;

		MainThreadRelay(TimerTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					synchronized (timerLock) {
						// A relay whose task was replaced or cleared matches neither field and
						// returns, so a stopped timer never reaches its callback.
						if (task == requestTask) {
							// The timer is stopped before the callback runs, so the callback may
							// arm it again.
							stopRequestTimerLocked();
						} else if (task == staleTask) {
							stopStaleDatedTimerLocked();
						} else {
							return;
						}
					}
					// ration can be null, which logs an empty name.
					L.d("AdsMOGO SDK", "timer fired for " + (ration == null ? "" : ration.name));
					// Runs after the lock is released, so core code called from the task doesn't
					// run under it.
					task.run();
				}
			});
		}
	}
}
