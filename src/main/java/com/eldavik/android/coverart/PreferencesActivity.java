/*
 * Builds the settings screen from the preferences XML and keeps the saveCoversFilename summary
 * showing its current value. When DonationChecker reports no donation, it forces the two
 * donation-only checkboxes off and disables them. Turning embedTags on shows a slowness warning,
 * and choosing Cancel unchecks the box again.
 */
package com.eldavik.android.coverart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.eldavik.android.coverart.util.DonationChecker;

public class PreferencesActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Set summary for saveCoversFilename
		EditTextPreference editTextPreference = (EditTextPreference) findPreference("saveCoversFilename");
		String filename = editTextPreference.getText();
		// This covers the stored value on opening; the listener attached below only updates the
		// summary on later edits.
		editTextPreference.setSummary(filename);

		// Change summary when saveCoversFilename is changed
		Preference.OnPreferenceChangeListener prefChange = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				String stringValue = newValue.toString();
				preference.setSummary(stringValue);
				// Returning true accepts the edit so it is saved; false would reject it and keep
				// the old text.
				return true;
			}
		};

		editTextPreference.setOnPreferenceChangeListener(prefChange);

		// Donation-only options, and a warning when embedTags is enabled
		final CheckBoxPreference embedTagsPref = (CheckBoxPreference) findPreference("embedTags");
		final CheckBoxPreference autoDownloadPref = (CheckBoxPreference) findPreference("autoDownload");

		// This runs every time the screen opens, so any stored true values are reset to false
		// while the check fails.
		if (!DonationChecker.hasDonated(this)) {
			embedTagsPref.setChecked(false);
			embedTagsPref.setEnabled(false);
			autoDownloadPref.setChecked(false);
			autoDownloadPref.setEnabled(false);
		}
		
		// embedTags
		Preference.OnPreferenceChangeListener embedTags = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// A CheckBoxPreference delivers its new state as a Boolean, so the cast holds for
				// this listener.
				boolean on = ((Boolean) newValue).booleanValue();
				if (on == true) {
					new AlertDialog.Builder(PreferencesActivity.this)
							.setIcon(R.drawable.ic_dialog_alert)
							.setTitle(R.string.dialog_alert_title)
							.setMessage(
									"This option is very slow and may cause your phone to become temporarily unresponsive when used on a large collection. Use with caution.")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											@SuppressWarnings("deprecation")
											CheckBoxPreference embedTagsPref = (CheckBoxPreference) findPreference("embedTags");
											// By now the listener has already returned true and
											// saved the checked state, so Cancel reverts it by
											// unchecking the box.
											embedTagsPref.setChecked(false);
											dialog.dismiss();
										}
									}).show();
				}
				// The dialog does not block, so true is returned before the user answers. Only the
				// Cancel button undoes the change; closing the dialog any other way leaves
				// embedTags on.
				return true;
			}
		};

		embedTagsPref.setOnPreferenceChangeListener(embedTags);
	}
}
