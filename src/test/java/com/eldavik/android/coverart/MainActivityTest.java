/*
 * Drives MainActivity through the scanned songs: listing albums and opening settings, the
 * DatabaseError and NoMediaActivity screens, picking a cover through SearchActivity, and handing
 * songs to TaggerService. Started activities and services are read from Robolectric's shadows, and
 * the main looper is idled so that posted work, such as FetchTask's post-execute step, runs before
 * the asserts.
 */
package com.eldavik.android.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


public class MainActivityTest extends AppCase {

	/**
	 * Resource id the row's image drawable was made from, so the placeholder can be told apart
	 * from a decoded cover.
	 */
	static int artResource(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.ImageView01)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsAlbumsAndOpensSettings() throws Exception {
		scan();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.getListView();
		// Three songs make two album rows.
		assertEquals(2, list.getCount());
		// Row 1 is Desert Roads, which has no art yet, so its image is the placeholder.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Desert Roads", ((TextView) row.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("Sam Vale", ((TextView) row.findViewById(R.id.TextView02)).getText().toString());
		assertEquals(R.drawable.albumart_mp_unknown, artResource(row));

		shadowOf(main).clickMenuItem(R.id.preferences);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensDatabaseErrorWithoutMediaStore() {
		// No scan ran, so no media provider exists; the activity finishes itself after starting
		// DatabaseError.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DatabaseError.class.getName(), next.getComponent().getClassName());
		Activity error = Robolectric.buildActivity(DatabaseError.class, next).setup().get();
		View message = ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) message).getText().toString().contains("media database"));
	}

	@Test
	public void noMediaScreenOpensMainAfterScan() throws Exception {
		// The real songs are set aside, so the first scan indexes an empty folder and the store
		// has no albums.
		File songs = mMusic;
		mMusic = mTemp.newFolder();
		scan();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NoMediaActivity.class.getName(), next.getComponent().getClassName());
		NoMediaActivity noMedia = Robolectric.buildActivity(NoMediaActivity.class, next).setup().get();

		// Scanning the songs back in has to make NoMediaActivity notice the change once its looper
		// idles, finish, and open MainActivity.
		mMusic = songs;
		scan();
		shadowOf(noMedia.getMainLooper()).idle();
		assertTrue(noMedia.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(noMedia).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savesPickedCover() throws Exception {
		scan();
		// With folder.jpg set, saving also writes a copy beside the songs.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("saveCoversFilename", "folder.jpg").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.getListView();
		// Row 0 is Harbour Lights; its row id goes out both as album_id and as the request code.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(albumId("Harbour Lights"), search.getIntExtra("album_id", -1));

		SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		ListView results = (ListView) searchActivity.findViewById(R.id.ListView01);
		// Position 1 is the first search result, after the list's header.
		results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
		// The original request intent is passed back, so MainActivity receives the album id as
		// requestCode; idling then runs FetchTask's post-execute step, which requeries the list.
		shadowOf(main).receiveResult(search, shadowOf(searchActivity).getResultCode(), shadowOf(searchActivity).getResultIntent());
		shadowOf(main.getMainLooper()).idle();

		byte[] art = Files.readAllBytes(new File(album("Harbour Lights", "album_art")).toPath());
		// Every JPEG file begins with 0xFF 0xD8, so the stored art is the compressed cover.
		assertEquals((byte) 0xFF, art[0]);
		assertEquals((byte) 0xD8, art[1]);
		assertNotEquals(R.drawable.albumart_mp_unknown, artResource(list.getAdapter().getView(0, null, list)));
		assertTrue(new File(mMusic, "folder.jpg").exists());
		// The album that wasn't picked keeps no art.
		assertNull(album("Desert Roads", "album_art"));
	}

	@Test
	public void embedsTagsOnlyWhenDonated() throws Exception {
		scan();
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("embedTags", true).commit();
		// A small blank bitmap is enough, since only whether the songs get tagged is checked.
		Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		MainActivity.saveAlbumArt(mContext, albumId("Harbour Lights"), cover);
		// Without the key package, embedTags alone starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		donate();
		MainActivity.saveAlbumArt(mContext, albumId("Harbour Lights"), cover);
		Intent tagger = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is started with the intent saveAlbumArt sent, and waitFor gives its worker
		// time until it stops itself.
		ServiceController<TaggerService> service = Robolectric.buildService(TaggerService.class, tagger).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		for (String song : SONGS) {
			byte[] image = new Mp3File(new File(mMusic, song)).getId3v2Tag().getAlbumImage();
			// Only the two Harbour Lights songs get a picture; the dunes song belongs to the other
			// album.
			assertEquals(song, !song.contains("dunes"), image != null);
		}
	}
}
