/*
 * Launch screen that hosts a splash ad in a layout container and waits for it to finish. The ad's
 * close callback is the only one that leaves the screen: it opens FlydouhairActivity and finishes
 * this activity. The error, success and click callbacks only log. Back is swallowed while the
 * splash is up.
 */
package com.valnorix.flydouhair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.valnorix.flydoumangguo.splash.FlydoumangguoSplash;
import com.valnorix.flydoumangguo.splash.FlydoumangguoSplashListener;
import com.valnorix.flydoumangguo.util.L;

public class mainclass extends Activity {
	FlydoumangguoSplash flydoumangguoSplash;
	String mogoID = "YOUR_MOGO_APP_KEY";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		LinearLayout linrarLayout = (LinearLayout) findViewById(R.id.splash_liner);
		L.debug = true;

		FlydoumangguoSplash splash = new FlydoumangguoSplash(this, mogoID, linrarLayout, 240, 320);

		splash.setFlydoumangguoSplashListener(new FlydoumangguoSplashListener() {
			public void onSplashError(String error) {

				L.e("AdsMOGO SDK", "splash ad error: " + error);
				System.out.println("splash ad error: " + error);
			}

			// If an error arrives without a later close, nothing here moves the user on.
			public void onSplashClose() {
				System.out.println("splash ad Close");
				L.e("AdsMOGO SDK", "splash ad Close");
				Intent i = new Intent(mainclass.this, FlydouhairActivity.class);
				startActivity(i);
				// Finishing removes the launch screen from the back stack, so Back on the main
				// screen does not return to it.
				finish();
			}

			public void onSplashSucceed() {
				L.e("AdsMOGO SDK", "splash ad Succeed");
				System.out.println("splash ad Succeed");
			}

			@Override
			public void onSplashClickAd(String adName) {

				L.e("AdsMOGO SDK", "splash ad onSplashClickAd " + adName);
				System.out.println("splash ad onSplashClickAd " + adName);

			}

			@Override
			public void onSplashRealClickAd(String adName) {
				L.e("AdsMOGO SDK", "splash ad onSplashRealClickAd " + adName);

			}
		});
	}

	/**
	 * Returning true for Back marks the key as handled and skips super, so the splash cannot be
	 * left early; other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goBack = false;
		if (event.KEYCODE_BACK == keyCode) {
			// 启动页屏蔽返回键
			goBack = true;
		} else {
			goBack = super.onKeyDown(keyCode, event);
		}
		return goBack;
	}
}
