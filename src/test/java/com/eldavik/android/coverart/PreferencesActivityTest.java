/*
 * Opens PreferencesActivity with stored settings and checks what it shows. Without a matching
 * donation key, the two paid options come up unchecked and disabled and their stored values are
 * switched off, while the file-name setting shows its value as summary. The second test checks
 * that canceling the warning shown when embedTags is ticked leaves the box unchecked.
 */
package com.eldavik.android.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@SuppressWarnings("deprecation")
public class PreferencesActivityTest extends AppCase {

	@Test
	public void unpaidTurnsDonationOptionsOff() throws Exception {
		// The key package is installed, but its signature differs from the app's, so
		// DonationChecker reports no donation.
		installKey("bad0");
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("embedTags", true)
				.putBoolean("autoDownload", true).putString("saveCoversFilename", "folder.jpg").commit();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		assertEquals("folder.jpg", settings.findPreference("saveCoversFilename").getSummary());
		for (String key : new String[] { "embedTags", "autoDownload" }) {
			CheckBoxPreference option = (CheckBoxPreference) settings.findPreference(key);
			assertFalse(option.isChecked() || option.isEnabled());
			// The default here is true, so reading false proves the stored value was rewritten to
			// false rather than removed.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, true));
		}
	}

	@Test
	public void cancelOnEmbedTagsWarningUnchecks() throws Exception {
		donate();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		CheckBoxPreference embedTags = (CheckBoxPreference) settings.findPreference("embedTags");
		// Calls the preference's own click handler, as a tap would, which ticks the box and brings
		// up the warning dialog.
		ReflectionHelpers.callInstanceMethod(embedTags, "onClick");
		assertTrue(embedTags.isChecked());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the cancel handling run before the box is checked again.
		shadowOf(settings.getMainLooper()).idle();
		assertFalse(embedTags.isChecked());
	}
}
