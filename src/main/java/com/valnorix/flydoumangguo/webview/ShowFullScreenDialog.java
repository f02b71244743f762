/*
 * Shows an ad's WebView full screen inside a Dialog, with a close image overlaid in the top right
 * corner. Closing through that image, or through back when allowed, dismisses the dialog, and the
 * dismiss listener then destroys the WebView.
 */
package com.valnorix.flydoumangguo.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnorix.flydoumangguo.util.FlydoumangguoUtilTool;
import com.valnorix.flydoumangguo.util.L;

import java.io.InputStream;

/**
 * A full-screen ad (ad type 128): the ad's WebView in a full-screen dialog with the
 * adsmogo_fullad_close.png control in the top right corner.
 */
public final class ShowFullScreenDialog {
	private final Activity activity;

	/**
	 * The activity is the context for the dialog, the layout, the close image and its resources.
	 */
	public ShowFullScreenDialog(Activity activity) {
		this.activity = activity;
	}

	/** cancelable: whether the back key closes the dialog too */
	public void showFullAdDialog(final WebView webView, boolean cancelable) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout frame = new FrameLayout(activity);
		// A view can have only one parent, and addView throws IllegalStateException if the WebView
		// still sits in another layout, so it is detached first.
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		frame.addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView close = new ImageView(activity);
		// The image is looked up first on the class path, then among the app's assets. Any
		// exception here is only logged, and the dialog still shows with the close view lacking
		// its image.
		try {
			InputStream in = getClass().getResourceAsStream("/com/valnorix/flydoumangguo/assets/adsmogo_fullad_close.png");
			if (in == null)
				in = FlydoumangguoUtilTool.openAssetStream(activity, "adsmogo_fullad_close.png");
			close.setImageDrawable(new BitmapDrawable(activity.getResources(), in));
			in.close();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full ad close image err:" + e);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Added after the WebView, so the FrameLayout draws it on top, pinned to the top right.
		frame.addView(close, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));

		dialog.setContentView(frame);
		dialog.setCancelable(cancelable);
		// Runs on every dismiss, whether from the close image or from back. After this the WebView
		// is destroyed and cannot be shown again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				webView.destroy();
			}
		});
		dialog.show();
	}
}
