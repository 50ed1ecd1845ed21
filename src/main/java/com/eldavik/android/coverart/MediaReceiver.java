/*
 * Reacts to the media scanner finishing by finding albums without usable cover art and fetching
 * covers in the background. onReceive stores the context and preferences in fields, then starts
 * the fetch task only when the donation check passes and the autoDownload preference is on, which
 * defaults to off. The task walks the external album table and asks LastFm for a cover for each
 * album whose art path is null or names a missing file. Any cover it gets back is handed to
 * MainActivity.saveAlbumArt.
 */
package com.eldavik.android.coverart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.eldavik.android.coverart.util.DonationChecker;
import com.eldavik.android.coverart.util.LastFm;

import java.io.File;

/**
 * BroadcastReceiver to download album art when new media is scanned.
 */
public class MediaReceiver extends BroadcastReceiver {
	
	private final static String TAG = "Cover Art Downloader";
	
	private Context mContext;
	private SharedPreferences mPrefs;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Kept in a field because the background task reads it later to reach the content resolver
		// and to save art.
		mContext = context;
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Other broadcast actions are ignored, and both checks below must pass before any album is
		// examined.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			if (DonationChecker.hasDonated(context)) {
				if (mPrefs.getBoolean("autoDownload", false)) {
					mFetchAllTask.execute();
				}
			}
		}
	}
	
	/**
	 * Task to fetch album art for all albums with no album art
	 */
	private AsyncTask<Void, Void, Void> mFetchAllTask = new AsyncTask<Void, Void, Void>() {
		
		@Override
		public Void doInBackground(Void... params) {
			
			Log.i(TAG, "Searching for new album art");
			
			Cursor cursor = null;
			
			// grab relevant fields from the media store
			try {
				String[] fields = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART,
						MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM };
				
				// Any failure while querying is swallowed, which leaves cursor null, so the task
				// does nothing.
				cursor = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
						fields, null, null, null);
			} catch (Throwable t) {}
			
			// look for albums with no cover art
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int idCol = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
						int id = cursor.getInt(idCol);
						
						boolean fetchRequired = false;
						
						int artCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
						String albumArt = cursor.getString(artCol);
						
						// check the album art file exists
						if (albumArt == null) {
							fetchRequired = true;
						} else {
							// A stored path can outlive its file, so a path pointing at a missing
							// file also triggers a fetch.
							File f = new File(albumArt);
							if (!f.exists()) {
								fetchRequired = true;
							}
						}
						
						// search for cover art
						if (fetchRequired) {
							int artistCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
							String artistName = cursor.getString(artistCol);
							
							int albumCol = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
							String albumName = cursor.getString(albumCol);
							
							Bitmap cover = LastFm.getAlbumCover(artistName, albumName);
							
							// A null result means no cover was found, and the album is left
							// unchanged.
							if (cover != null) {
								MainActivity.saveAlbumArt(mContext, id, cover);
							}
						}
						
					} while (cursor.moveToNext());
				}
				
				cursor.close();
			}
			
			return null;
		}
	};
}
