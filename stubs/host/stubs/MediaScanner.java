/*
 * Stand-in for the device's media scanner: fills the media store stand-in from a folder of MP3
 * files, by their album and artist tags, then sends the scanner's finish broadcast.
 */
package stubs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.Arrays;

public class MediaScanner {

	public static void scan(Context context, File folder) throws Exception {
		ContentResolver resolver = context.getContentResolver();
		// Only this folder's own files are read, not its subfolders, and only names ending in .mp3
		// are stored, whereas the device's scanner walks whole volumes.
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (!file.getName().endsWith(".mp3")) {
				continue;
			}
			ID3v2 tag = new Mp3File(file).getId3v2Tag();
			String[] names = { tag.getAlbum(), tag.getArtist() };
			Cursor album = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "_id" },
					"album=? AND artist=?", names, null);
			long albumId;
			if (album.moveToFirst()) {
				albumId = album.getLong(0);
			} else {
				ContentValues values = new ContentValues();
				values.put("album", names[0]);
				values.put("artist", names[1]);
				albumId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, values));
			}
			album.close();
			ContentValues song = new ContentValues();
			song.put("_data", file.getPath());
			song.put("album_id", albumId);
			resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(folder)));
	}
}
