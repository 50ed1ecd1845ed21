/*
 * Drives SearchActivity against the web services started by AppCase. open builds the activity from
 * an intent, search types words and presses the button, and rows reduces each result to the path
 * segment after /cover/ in its image URL, so the order of sources can be compared as one string.
 * The tests cover a search filled in from an album, cover downloads, returning the picked URL,
 * pressing Enter, an empty query, no network and unreachable services.
 */
package com.eldavik.android.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldavik.android.coverart.util.Album;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppCase {
	SearchActivity mActivity;
	ListView mList;

	void open(Intent intent) {
		mActivity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		mList = (ListView) mActivity.findViewById(R.id.ListView01);
	}

	void search(String words) {
		((EditText) mActivity.findViewById(R.id.EditText01)).setText(words);
		mActivity.findViewById(R.id.Button01).performClick();
		shadowOf(mActivity.getMainLooper()).idle();
	}

	/** The result rows' image URLs, in order. */
	String rows() {
		StringBuilder urls = new StringBuilder();
		// The first and last positions hold the list's header and footer, so the results are 1
		// through count - 2; with six rows that means positions 1 to 4.
		for (int i = 1; i <= mList.getCount() - 2; i++) {
			// For a URL like .../cover/amazon/1.jpg, the replacement leaves "amazon " with its
			// trailing space.
			urls.append(((Album) mList.getItemAtPosition(i)).getImageUrl().replaceAll(".*/cover/(\\w+)/.*", "$1 "));
		}
		return urls.toString();
	}

	boolean footerShows() {
		// The no-results view sits in the list's footer, so it is looked up through the list.
		return mList.findViewById(R.id.err_no_results).getVisibility() == View.VISIBLE;
	}

	@Test
	public void searchesAlbumAndReturnsPickedCover() throws Exception {
		scan();
		// Opening with an album id fills the box with the album's name and searches right away.
		open(new Intent().putExtra("album_id", albumId("Harbour Lights")));
		assertEquals("Harbour Lights", ((EditText) mActivity.findViewById(R.id.EditText01)).getText().toString());
		// Amazon's results come before Last.fm's.
		assertEquals("amazon amazon lastfm lastfm ", rows());
		assertTrue(footerShows());

		// getView starts each row's cover download, and idling delivers the bitmaps to the albums.
		for (int i = 1; i <= 4; i++) {
			mList.getAdapter().getView(i, null, mList);
		}
		shadowOf(mActivity.getMainLooper()).idle();
		for (int i = 1; i <= 4; i++) {
			assertNotNull(((Album) mList.getItemAtPosition(i)).getImage());
		}

		// Row 3 is the first Last.fm result; its URL comes back as imageUrl with RESULT_OK.
		mList.performItemClick(mList.getAdapter().getView(3, null, mList), 3, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals(((Album) mList.getItemAtPosition(3)).getImageUrl(), shadowOf(mActivity).getResultIntent().getStringExtra("imageUrl"));
	}

	@Test
	public void asksLastFmOnlyForFewerThanFive() {
		open(new Intent());
		search("greatest hits");
		// Five Amazon results are enough, so Last.fm isn't asked and the footer stays hidden.
		assertEquals("amazon amazon amazon amazon amazon ", rows());
		assertTrue(!footerShows());
	}

	@Test
	public void searchesOnEnterButNotWhenEmpty() {
		open(new Intent());
		// No dialog appears for an empty query, which the test takes to mean no search started.
		search("");
		assertNull(ShadowDialog.getLatestDialog());
		EditText box = (EditText) mActivity.findViewById(R.id.EditText01);
		box.setText("desert roads");
		// Enter in the box starts the same search as the button.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(mActivity.getMainLooper()).idle();
		assertEquals("amazon lastfm ", rows());
	}

	@Test
	public void noNetworkShowsAlert() {
		open(new Intent());
		// Removing the active network makes the search stop with an alert and no rows.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search("greatest hits");
		assertEquals(mActivity.getString(R.string.err_no_network),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", rows());
	}

	@Test
	public void unreachableServicesShowFooter() {
		open(new Intent());
		// With the web services stopped, both sources fail, the list stays empty and the footer
		// appears.
		mWeb.stop();
		search("greatest hits");
		assertEquals("", rows());
		assertTrue(footerShows());
	}
}
