/*
 * Shows a placeholder screen while no media is available and listens for the media scanner's
 * finish broadcast. When that broadcast arrives, it starts MainActivity by explicit class name and
 * closes itself. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.eldavik.android.coverart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Displays a message if no media is present. Finishes and returns to
 * {@link MainActivity} when the media scanner finishes.
 * 
 */
public class NoMediaActivity extends Activity {
	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.no_media);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scanner-finished broadcast carries a file URI as its data, so a filter without the
		// "file" scheme would never match it.
		iFilter.addDataScheme("file");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startActivity(new Intent().setClassName(
						"com.eldavik.android.coverart",
						"com.eldavik.android.coverart.MainActivity"));
				finish();
			}
		};

		registerReceiver(mReceiver, iFilter);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; skipping it would leak the receiver bound to
		// this destroyed activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
