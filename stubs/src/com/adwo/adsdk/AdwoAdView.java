/*
 * Stand-in for the Adwo ad SDK's banner view (com.adwo.adsdk.AdwoAdView). Not the real SDK: a
 * plain placeholder banner ("AD" and "Adwo" on a solid colour) for a non-empty key, a failure for
 * an empty one, answered through the main looper. It stops requesting while its window is hidden.
 */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdwoAdView extends FrameLayout {
	private AdListener listener;
	private AdStatusListener statusListener;
	private boolean stopped;

	/** The aggregator channel the real SDK sends with its requests: the stand-in sends none. */
	public static void setAggChannelId(byte id) {
	}

	/** The last argument is passed as 0 by the project; the stand-in ignores it. */
	public AdwoAdView(Activity activity, String key, boolean testMode, int unused) {
		super(activity);
		new Handler(Looper.getMainLooper()).post(() -> load(key, testMode));
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setStatusListener(AdStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	private void load(String key, boolean testMode) {
		if (TextUtils.isEmpty(key)) {
			if (listener != null) {
				listener.onFailedToReceiveAd(this, new ErrorCode(1, "empty key"));
			}
			return;
		}
		TextView ad = new TextView(getContext());
		ad.setText(testMode ? "AD  Adwo (test)" : "AD  Adwo");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFFC62828);
		float density = getResources().getDisplayMetrics().density;
		addView(ad, new LayoutParams((int) (320 * density), (int) (50 * density)));
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (statusListener == null || stopped == (visibility != VISIBLE)) {
			return;
		}
		stopped = !stopped;
		if (stopped) {
			statusListener.onAdStopRequesting();
		} else {
			statusListener.onAdResumeRequesting();
		}
	}
}
