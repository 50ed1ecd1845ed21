/*
 * The launcher screen: lists the device's albums with their covers. Tapping an album opens
 * SearchActivity for it; the picked cover is downloaded in the background and stored with
 * saveAlbumArt, which MediaReceiver also uses. Without a media database it opens DatabaseError,
 * and without albums NoMediaActivity.
 */
package com.eldavik.android.coverart;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.eldavik.android.coverart.util.DonationChecker;
import com.eldavik.android.coverart.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Album list, the app's main screen
 */
public class MainActivity extends ListActivity {
	/**
	 * Log tag shared by the query failure in onCreate and the save errors in saveAlbumArt.
	 */
	private static final String TAG = "Cover Art Downloader";

	/**
	 * Media store table that links an album id to its art file; saveAlbumArt deletes the album's
	 * row at this URI plus the id, then inserts a new row with album_id and the file path.
	 */
	private static final Uri ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * Queries every album on external storage for its id, art path, name and artist; managedQuery
	 * leaves the cursor's life to the activity, and FetchTask later requeries the same cursor.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The cursor adapter needs _ID, which also becomes the id handed to onListItemClick;
		// fields[1] to fields[3] feed the image and the two text views in that order.
		String[] fields = { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST };
		Cursor cursor = null;
		// Any exception from the query is logged and leaves cursor null, which sends the user to
		// DatabaseError instead of ending the app.
		try {
			cursor = managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, fields, null, null, null);
		} catch (Exception e) {
			Log.e(TAG, "Media database can't be queried", e);
		}
		// A null cursor means the store couldn't be queried and zero rows mean no albums; in both
		// cases this screen finishes right after starting the other one, so it is not left on the
		// back stack.
		if (cursor == null || cursor.getCount() == 0) {
			startActivity(new Intent(this, cursor == null ? DatabaseError.class : NoMediaActivity.class));
			finish();
			return;
		}

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.albumart, cursor,
				new String[] { fields[1], fields[2], fields[3] },
				new int[] { R.id.ImageView01, R.id.TextView01, R.id.TextView02 });
		// Only the image needs custom binding; returning false for the two text views lets the
		// adapter set their text itself.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int column) {
				if (view.getId() != R.id.ImageView01) {
					return false;
				}
				// ALBUM_ART holds a file path or null; a path whose file is gone or can't be
				// decoded also gives null from decodeFile, so it falls back to the placeholder
				// too.
				String path = c.getString(column);
				Bitmap art = path == null ? null : BitmapFactory.decodeFile(path);
				if (art == null) {
					((ImageView) view).setImageResource(R.drawable.albumart_mp_unknown);
				} else {
					((ImageView) view).setImageBitmap(art);
				}
				return true;
			}
		});
		setListAdapter(adapter);
	}

	/**
	 * Opens the search for the album; the album id is the request code, so it comes back with the
	 * result.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row id is the album's _ID narrowed to int; onActivityResult gets it back as
		// requestCode, so no state is kept between the two calls.
		startActivityForResult(new Intent(this, SearchActivity.class).putExtra("album_id", (int) id), (int) id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled search does nothing; on RESULT_OK the result intent has to carry imageUrl,
		// which FetchTask downloads for the album named by requestCode.
		if (resultCode == RESULT_OK) {
			new FetchTask(requestCode).execute(data.getStringExtra("imageUrl"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.preferences) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Downloads the picked cover and saves it as the album's art
	 */
	private class FetchTask extends AsyncTask<String, Void, Void> {
		/**
		 * Album id taken from the request code when the task is built.
		 */
		private int mAlbumId;
		private ProgressDialog mDialog;

		private FetchTask(int albumId) {
			mAlbumId = albumId;
			// The dialog is built here on the UI thread, shown in onPreExecute and dismissed in
			// onPostExecute.
			mDialog = new ProgressDialog(MainActivity.this);
		}

		@Override
		protected void onPreExecute() {
			mDialog.setMessage(getString(R.string.task_fetch_single));
			mDialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Runs off the UI thread; a failed download gives null and nothing is saved, yet the
			// dialog still closes and the list is still refreshed.
			Bitmap cover = Util.downloadBitmap(urls[0]);
			if (cover != null) {
				saveAlbumArt(MainActivity.this, mAlbumId, cover);
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			// Requerying reloads the album rows, so the new ALBUM_ART path shows in the list.
			mDialog.dismiss();
			((SimpleCursorAdapter) getListAdapter()).getCursor().requery();
		}
	}

	/**
	 * Stores the cover as the album's art, copies it into the album's folders when saveCoversFilename
	 * is set, and hands the songs to TaggerService when embedTags is on.
	 */
	public static void saveAlbumArt(Context context, int albumId, Bitmap cover) {
		// The cover is compressed once to JPEG at quality 90, and the same bytes go to the
		// album-art file, every folder copy and every queued tag.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		byte[] jpeg = bytes.toByteArray();
		// Album 7, for example, gives <external storage>/albumthumbs/7.jpg, so each album has one
		// file, overwritten on every save.
		String path = Environment.getExternalStorageDirectory() + "/albumthumbs/" + albumId + ".jpg";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The empty default turns the folder copies off.
		String filename = prefs.getString("saveCoversFilename", "");
		// Embedding needs both the embedTags setting and a matching donation key; either one alone
		// leaves the songs untouched.
		boolean embed = prefs.getBoolean("embedTags", false) && DonationChecker.hasDonated(context);
		ContentResolver resolver = context.getContentResolver();
		try {
			// Creates albumthumbs and the file if they are missing; when that fails, nothing is
			// written and the media store is not changed.
			if (!Util.ensureFileExists(path)) {
				return;
			}
			write(new File(path), jpeg);

			// Deleting by album id before the insert makes the new path replace the album's
			// earlier art entry.
			resolver.delete(ContentUris.withAppendedId(ARTWORK_URI, albumId), null, null);
			ContentValues values = new ContentValues();
			values.put("album_id", albumId);
			values.put(MediaStore.MediaColumns.DATA, path);
			resolver.insert(ARTWORK_URI, values);

			// Every song of the album is looked up by ALBUM_ID; a folder holding several of its
			// songs gets the same copy written once per song.
			Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media.ALBUM_ID + "=?",
					new String[] { String.valueOf(albumId) }, null);
			while (songs.moveToNext()) {
				File song = new File(songs.getString(0));
				if (filename.length() > 0) {
					// The copy goes into the song's folder, e.g. folder.jpg next to the song.
					write(new File(song.getParent(), filename), jpeg);
				}
				if (embed) {
					// Songs are only queued here; the service is started once after the loop
					// rather than once per song.
					TaggerService.enqueue(song, jpeg);
				}
			}
			songs.close();
			if (embed) {
				context.startService(new Intent(context, TaggerService.class));
			}
		} catch (IOException e) {
			// Write failures are logged and not rethrown, so FetchTask and other callers see no
			// error.
			Log.e(TAG, "Error saving album art", e);
		}
	}

	/**
	 * Replaces the whole file with data; the finally closes the stream even when the write throws,
	 * and the IOException still reaches the caller.
	 */
	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
