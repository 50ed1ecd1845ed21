/*
 * Calls MediaReceiver directly with a media-scanner-finished intent for the music folder and
 * checks which albums end up with art. The autoDownload setting and the donation key are varied,
 * and setArt plants art rows that point at a file that exists or at one that doesn't.
 */
package com.eldavik.android.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;

public class MediaReceiverTest extends AppCase {

	void receive(boolean autoDownload) {
		// The setting is committed before onReceive, so the receiver reads the value just written.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("autoDownload", autoDownload).commit();
		new MediaReceiver().onReceive(mContext, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(mMusic)));
	}

	void setArt(String album, String path) {
		ContentValues values = new ContentValues();
		values.put("album_id", albumId(album));
		values.put("_data", path);
		// The same albumart table that MainActivity writes to.
		mContext.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), values);
	}

	@Test
	public void downloadsMissingCovers() throws Exception {
		scan();
		donate();
		receive(true);
		assertTrue(new File(album("Harbour Lights", "album_art")).exists());
		assertTrue(new File(album("Desert Roads", "album_art")).exists());
	}

	@Test
	public void fetchesOnlyWhenArtFileIsGone() throws Exception {
		scan();
		donate();
		String kept = mTemp.newFile("kept.jpg").getPath();
		setArt("Harbour Lights", kept);
		// This art row points at a file that was never created, so the album counts as missing art
		// and is fetched again.
		setArt("Desert Roads", new File(mMusic, "gone.jpg").getPath());
		receive(true);
		// An existing art file is kept, and no other cover replaces it.
		assertEquals(kept, album("Harbour Lights", "album_art"));
		assertTrue(new File(album("Desert Roads", "album_art")).exists());
	}

	@Test
	public void needsDonationAndAutoDownload() throws Exception {
		scan();
		// autoDownload on without the key saves nothing, and the key with autoDownload off saves
		// nothing either.
		receive(true);
		assertNull(album("Harbour Lights", "album_art"));
		donate();
		receive(false);
		assertNull(album("Harbour Lights", "album_art"));
	}
}
