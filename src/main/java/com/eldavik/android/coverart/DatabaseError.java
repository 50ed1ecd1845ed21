/*
 * Shows a fixed error screen built from the database_error layout. The activity adds no logic of
 * its own, so all visible content lives in that layout.
 */
package com.eldavik.android.coverart;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity to display a helpful error message when the media database is not found
 */
public class DatabaseError extends Activity {
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_error);
	}
}
