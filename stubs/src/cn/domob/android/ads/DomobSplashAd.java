/*
 * Stand-in for the Domob ad SDK's splash (cn.domob.android.ads.DomobSplashAd). Not the real SDK:
 * ready when it has a publisher and placement id; splash() shows a plain placeholder ("AD" and
 * "Domob" on a solid colour) filling the container, reports onSplashPresent through the main
 * looper, and ends with onSplashDismiss when its close control is pressed or after three seconds.
 */
package cn.domob.android.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DomobSplashAd {
	/** Only the full-screen mode is used: the placeholder fills its container. */
	public enum DomobSplashMode {
		DomobSplashModeFullScreen
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dismiss = this::dismiss;
	private final boolean ready;
	private DomobSplashAdListener listener;
	private FrameLayout shown;

	public DomobSplashAd(Activity activity, String publisherId, String placementId, DomobSplashMode mode) {
		ready = !TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(placementId);
	}

	public void setSplashAdListener(DomobSplashAdListener listener) {
		this.listener = listener;
	}

	public boolean isSplashAdReady() {
		return ready;
	}

	public void splash(Activity activity, ViewGroup container) {
		shown = new FrameLayout(activity);
		TextView ad = new TextView(activity);
		ad.setText("AD\nDomob");
		ad.setGravity(Gravity.CENTER);
		ad.setTextSize(32);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF1565C0);
		shown.addView(ad, new FrameLayout.LayoutParams(-1, -1));
		Button close = new Button(activity);
		close.setText("×");
		close.setOnClickListener(v -> dismiss());
		shown.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
		container.addView(shown, new ViewGroup.LayoutParams(-1, -1));
		handler.post(() -> {
			if (listener != null) {
				listener.onSplashPresent();
			}
		});
		handler.postDelayed(dismiss, 3000);
	}

	private void dismiss() {
		handler.removeCallbacks(dismiss);
		if (shown == null) {
			return;
		}
		if (shown.getParent() instanceof ViewGroup) {
			((ViewGroup) shown.getParent()).removeView(shown);
		}
		shown = null;
		if (listener != null) {
			listener.onSplashDismiss();
		}
	}
}
