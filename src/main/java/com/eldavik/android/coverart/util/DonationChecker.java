/*
 * Tells whether the user has donated: the donation key package is installed and signed like the app.
 */
package com.eldavik.android.coverart.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DonationChecker {
	private static final String KEY_PACKAGE = "com.eldavik.android.coverart.donate";

	/**
	 * True only when the key package is installed and its signature matches the app's.
	 */
	public static boolean hasDonated(Context context) {
		return context.getPackageManager().checkSignatures(context.getPackageName(), KEY_PACKAGE)
				== PackageManager.SIGNATURE_MATCH;
	}
}
