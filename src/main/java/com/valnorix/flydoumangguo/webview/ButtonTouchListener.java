package com.valnorix.flydoumangguo.webview;

import android.view.MotionEvent;
import android.view.View;

import com.valnorix.flydoumangguo.splash.FlydoumangguoSplash;

/**
 * The toolbar buttons, told apart by the ids the activity gives them: 1 back, 2 forward,
 * 3 refresh, 4 share, 5 close, 6 pause. A press shows the pressed background; the action runs
 * when the finger lifts.
 */
final class ButtonTouchListener implements View.OnTouchListener {
	private final FlydoumangguoWebView activity;

	ButtonTouchListener(FlydoumangguoWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundDrawable(activity.bgDrawablePRS);
			break;
		// A cancelled press restores the background and runs no action.
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundDrawable(activity.bgDrawable);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundDrawable(activity.bgDrawable);
			act(v.getId());
			break;
		default:
			break;
		}
		// Every event is consumed, so click listeners on these buttons never fire.
		return true;
	}

	private void act(int id) {
		// Before the page exists, every button, close included, does nothing.
		if (activity.webView == null) {
			return;
		}
		switch (id) {
		case 1:
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			}
			break;
		case 2:
			if (activity.webView.canGoForward()) {
				activity.webView.goForward();
			}
			break;
		case 3:
			activity.webView.reload();
			break;
		case 4:
			activity.shareLink();
			break;
		case 5:
			// A splash shown here tells its listener before the activity goes away.
			if (activity.isSplash && FlydoumangguoSplash.splashListener != null) {
				FlydoumangguoSplash.splashListener.onSplashClose();
			}
			activity.finish();
			break;
		case 6:
			// Stopping turns the pause button back into refresh.
			activity.webView.stopLoading();
			activity.updateNavigationButtons();
			break;
		default:
			break;
		}
	}
}
