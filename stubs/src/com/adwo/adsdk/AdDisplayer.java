/*
 * Stand-in for the Adwo ad SDK's full-screen displayer (com.adwo.adsdk.AdDisplayer). Not the real
 * SDK: for a non-empty key it "receives" and "loads" a plain full-screen placeholder ("AD" and
 * "Adwo" on a solid colour) through the main looper, and fails for an empty key. The shown
 * placeholder has a close control that ends with onAdDismiss; the entry form (1, the splash form)
 * also closes by itself after three seconds.
 */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdDisplayer {
	private static AdDisplayer instance;
	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable autoClose = this::close;
	private String key;
	private boolean testMode;
	private FullScreenAdListener listener;
	private byte form;
	private View shown;

	private AdDisplayer(Activity activity) {
		this.activity = activity;
	}

	public static synchronized AdDisplayer getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new AdDisplayer(activity);
		}
		return instance;
	}

	public void initParems(String key, boolean testMode, FullScreenAdListener listener) {
		this.key = key;
		this.testMode = testMode;
		this.listener = listener;
	}

	public void setDesireAdForm(byte form) {
		this.form = form;
	}

	/** Every stand-in ad is the same placeholder, whatever type is wanted. */
	public void setDesireAdType(byte type) {
	}

	public void requestFullScreenAd() {
		handler.post(() -> {
			if (listener == null) {
				return;
			}
			if (TextUtils.isEmpty(key)) {
				listener.onFailedToReceiveAd(new ErrorCode(1, "empty key"));
			} else {
				listener.onReceiveAd();
			}
		});
	}

	public void preLoadFullScreenAd() {
		handler.post(() -> {
			if (listener != null && !TextUtils.isEmpty(key)) {
				listener.onLoadAdComplete();
			}
		});
	}

	/** Shows the placeholder inside the given view when it is a ViewGroup, else over the activity. */
	public void displayFullScreenAd(View where) {
		dismissDisplayer();
		FrameLayout frame = new FrameLayout(activity);
		TextView ad = new TextView(activity);
		ad.setText(testMode ? "AD\nAdwo (test)" : "AD\nAdwo");
		ad.setGravity(Gravity.CENTER);
		ad.setTextSize(32);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFFC62828);
		frame.addView(ad, new FrameLayout.LayoutParams(-1, -1));
		Button close = new Button(activity);
		close.setText("×");
		close.setOnClickListener(v -> close());
		frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
		if (where instanceof ViewGroup) {
			((ViewGroup) where).addView(frame, new ViewGroup.LayoutParams(-1, -1));
		} else {
			activity.addContentView(frame, new ViewGroup.LayoutParams(-1, -1));
		}
		shown = frame;
		if (form == 1) {
			handler.postDelayed(autoClose, 3000);
		}
	}

	/** Removes the placeholder without a callback. */
	public void dismissDisplayer() {
		handler.removeCallbacks(autoClose);
		if (shown != null && shown.getParent() instanceof ViewGroup) {
			((ViewGroup) shown.getParent()).removeView(shown);
		}
		shown = null;
	}

	private void close() {
		if (shown != null) {
			dismissDisplayer();
			if (listener != null) {
				listener.onAdDismiss();
			}
		}
	}
}
