/*
 * Stand-in for the Domob ad SDK's interstitial (cn.domob.android.ads.DomobInterstitialAd). Not the
 * real SDK: with a publisher and placement id it gets ready through the main looper, else it
 * fails; shown, it is a plain placeholder box ("AD" and "Domob" on a solid colour, of the size
 * asked for) over the activity, whose click calls onInterstitialAdClicked and whose close control
 * ends with onInterstitialAdDismiss.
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

public class DomobInterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String publisherId;
	private final String placementId;
	private final int widthDp;
	private final int heightDp;
	private DomobInterstitialAdListener listener;
	private boolean ready;

	/** size is "<width>x<height>" in dp, e.g. "300x250". */
	public DomobInterstitialAd(Activity activity, String publisherId, String placementId, String size) {
		this.publisherId = publisherId;
		this.placementId = placementId;
		String[] wh = size.split("x");
		widthDp = Integer.parseInt(wh[0]);
		heightDp = Integer.parseInt(wh[1]);
	}

	public void setInterstitialAdListener(DomobInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		handler.post(() -> {
			ready = !TextUtils.isEmpty(publisherId) && !TextUtils.isEmpty(placementId);
			if (listener == null) {
				return;
			}
			if (ready) {
				listener.onInterstitialAdReady();
			} else {
				listener.onInterstitialAdFailed(new DomobAdManager.ErrorCode("empty publisher or placement id"));
			}
		});
	}

	/** Shows the loaded placeholder once; a later show needs a new load. */
	public void showInterstitialAd(Activity activity) {
		if (!ready) {
			return;
		}
		ready = false;
		FrameLayout dim = new FrameLayout(activity);
		dim.setBackgroundColor(0x99000000);
		TextView ad = new TextView(activity);
		ad.setText("AD\nDomob");
		ad.setGravity(Gravity.CENTER);
		ad.setTextSize(28);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(0xFF1565C0);
		ad.setOnClickListener(v -> {
			if (listener != null) {
				listener.onInterstitialAdClicked(this);
			}
		});
		float density = activity.getResources().getDisplayMetrics().density;
		dim.addView(ad, new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density), Gravity.CENTER));
		Button close = new Button(activity);
		close.setText("×");
		close.setOnClickListener(v -> {
			((ViewGroup) dim.getParent()).removeView(dim);
			if (listener != null) {
				listener.onInterstitialAdDismiss();
			}
		});
		dim.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
		activity.addContentView(dim, new ViewGroup.LayoutParams(-1, -1));
		handler.post(() -> {
			if (listener != null) {
				listener.onInterstitialAdPresent();
			}
		});
	}
}
