/*
 * Stand-in for the Otomod ad SDK's ad view (com.otomod.ad.AdView). Not the real SDK: request()
 * answers through the main looper with a plain placeholder ("AD" and "Otomod" on a solid colour)
 * for a non-empty app key and onAdFailed for an empty one. A banner goes into its container; a
 * popup (a box over the dimmed activity) or full-screen ad has a close control ending with
 * onClose. A click on the placeholder calls onClick.
 */
package com.otomod.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.otomod.ad.listener.O2OAdListener;

public class AdView extends FrameLayout {
	private static final int BANNER = 0, POPUP = 1, FULL = 2;
	/** Banner sizes 1..4 in dp. */
	private static final int[][] SIZES = {{320, 50}, {300, 250}, {468, 60}, {728, 90}};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final LinearLayout container;
	private final int form;
	private final int size;
	private final String appKey;
	private O2OAdListener listener;

	private AdView(Activity activity, LinearLayout container, int form, int size, String appKey) {
		super(activity);
		this.activity = activity;
		this.container = container;
		this.form = form;
		this.size = size;
		this.appKey = appKey;
	}

	/** size: 1 = 320x50, 2 = 300x250, 3 = 468x60, 4 = 728x90. */
	public static AdView createBanner(Activity activity, LinearLayout container, int size, String appKey) {
		return new AdView(activity, container, BANNER, size, appKey);
	}

	public static AdView createPopup(Activity activity, String appKey) {
		return new AdView(activity, null, POPUP, 2, appKey);
	}

	public static AdView createFullScreen(Activity activity, String appKey) {
		return new AdView(activity, null, FULL, 0, appKey);
	}

	/** The project turns rotation off, and the stand-in never rotates. */
	public void isCraousel(boolean carousel) {
	}

	public void setAdListener(O2OAdListener listener) {
		this.listener = listener;
	}

	public void request() {
		handler.post(this::show);
	}

	private void show() {
		if (TextUtils.isEmpty(appKey)) {
			if (listener != null) {
				listener.onAdFailed();
			}
			return;
		}
		TextView ad = new TextView(activity);
		ad.setText(form == BANNER ? "AD  Otomod" : "AD\nOtomod");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF2E7D32);
		ad.setOnClickListener(v -> {
			if (listener != null) {
				listener.onClick();
			}
		});
		float density = getResources().getDisplayMetrics().density;
		int[] wh = SIZES[Math.max(0, Math.min(3, size - 1))];
		LayoutParams adParams = form == FULL ? new LayoutParams(-1, -1)
				: new LayoutParams((int) (wh[0] * density), (int) (wh[1] * density), Gravity.CENTER);
		addView(ad, adParams);
		if (form != BANNER) {
			ad.setTextSize(28);
			setBackgroundColor(0x99000000);
			Button close = new Button(activity);
			close.setText("×");
			close.setOnClickListener(v -> {
				((ViewGroup) getParent()).removeView(this);
				if (listener != null) {
					listener.onClose();
				}
			});
			addView(close, new LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
		}
		if (form == BANNER) {
			container.addView(this);
		} else {
			activity.addContentView(this, new ViewGroup.LayoutParams(-1, -1));
		}
		if (listener != null) {
			listener.onAdSuccess();
		}
	}
}
