/*
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
 * authority "media" on an SQLite database, with the external audio media, albums and albumart.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, album_id INTEGER)");
		mDb.execSQL("CREATE TABLE album_info (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT)");
		mDb.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)");
		mDb.execSQL("CREATE VIEW albums AS SELECT album_info._id AS _id, album, artist, albumart._data AS album_art"
				+ " FROM album_info LEFT JOIN albumart ON albumart.album_id = album_info._id");
		return true;
	}

	/**
	 * The table of content://media/external/audio/TABLE[/ID].
	 */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(2);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return mDb.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		return ContentUris.withAppendedId(uri, mDb.insert(table.equals("albums") ? "album_info" : table, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() > 3) {
			selection = (table(uri).equals("albumart") ? "album_id" : "_id") + "=?";
			args = new String[] { segments.get(3) };
		}
		return mDb.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Nothing is changed and 0 is returned in this stub, whereas the real media store applies
		// the values to matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given in this stub, unlike the real media store, which returns one for
		// each URI.
		return null;
	}
}
