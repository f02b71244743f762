/*
 * Shows a two-button dialog layout: one button opens the system wireless settings screen and
 * closes this activity, the other only closes it; zjrmclass starts it when a page fetch fails.
 */
package com.valnorix.flydouhair;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class webclass extends Activity {
	private Button button_dialog_restart, button_dialog_set;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdialog);
		button_dialog_restart = (Button) findViewById(R.id.button_dialog_restart);
		button_dialog_set = (Button) findViewById(R.id.button_dialog_set);
		button_dialog_set.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				SetNetWork();  
				finish();
			}
		});
		button_dialog_restart.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				finish();
			}
		});
	}
	/**
	 * Targets the settings app's wireless screen by explicit component; finish() follows at once
	 * in the click handler, so no result is awaited.
	 */
	private void SetNetWork() {
		Intent mIntent = new Intent("/");
		ComponentName comp = new ComponentName("com.android.settings",	"com.android.settings.WirelessSettings");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");
		startActivityForResult(mIntent,0);
	}

}
