/*
 * Opens the app's main screen. Clicks on the four text entries start jxjyclass, zjrmclass,
 * djgxqclass or changshiclass, and the search key starts searchclass. A FlydoumangguoCore is built
 * on the adsMogoView container with mogoID.
 */
package com.valnorix.flydouhair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.flydoumangguo.controller.FlydoumangguoCore;

/**
 * Main screen: four entries open the lists and the tips, the search key opens the search dialog,
 * and the banner ad sits in adsMogoView.
 */
public class FlydouhairActivity extends Activity implements View.OnClickListener {
	private String mogoID = "YOUR_MOGO_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.textview_jxjy).setOnClickListener(this);
		findViewById(R.id.textview_zjrm).setOnClickListener(this);
		findViewById(R.id.textview_djgxq).setOnClickListener(this);
		findViewById(R.id.textview_setting).setOnClickListener(this);
		// The new core isn't stored in a field, so this activity holds no handle to it after
		// onCreate returns.
		new FlydoumangguoCore(this, mogoID, (ViewGroup) findViewById(R.id.adsMogoView));
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		int id = v.getId();
		if (id == R.id.textview_jxjy) {
			screen = jxjyclass.class;
		} else if (id == R.id.textview_zjrm) {
			screen = zjrmclass.class;
		} else if (id == R.id.textview_djgxq) {
			screen = djgxqclass.class;
		} else {
			// Any other clicked id lands here, and of the four views registered in onCreate that
			// can only be textview_setting.
			screen = changshiclass.class;
		}
		startActivity(new Intent(this, screen));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startActivity(new Intent(this, searchclass.class));
			// Returning true consumes the search key so super.onKeyDown never sees it; every other
			// key falls through to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
