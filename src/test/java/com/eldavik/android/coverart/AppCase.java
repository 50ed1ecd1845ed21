/*
 * Base class for the app's Robolectric tests. Before each test it runs AsyncTasks on the calling
 * thread, starts the local web services and copies three songs from the test resources into a
 * fresh temporary folder. Subclasses call scan to register the media provider and index that
 * folder, then read album rows with album and albumId. donate and installKey install the donation
 * key package, and waitFor polls a condition while draining the main looper.
 */
package com.eldavik.android.coverart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.MediaScanner;
import stubs.MediaStoreProvider;
import stubs.WebServices;

/**
 * The app under Robolectric with the web services' stand-in and a folder of three songs of two
 * albums; AsyncTasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/**
	 * Resource names under /music copied into mMusic; the tests expect the dunes song to belong to
	 * a different album from the other two.
	 */
	static final String[] SONGS = { "01-harbour.mp3", "02-lighthouse.mp3", "03-dunes.mp3" };

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	Context mContext = RuntimeEnvironment.getApplication();
	WebServices mWeb;
	File mMusic;

	@Before
	public void setUpApp() throws Exception {
		// With this executor, execute() runs doInBackground at once on the test thread, while
		// delivery of the result still goes through the main looper, which the tests idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mWeb = new WebServices(0);
		mWeb.point();
		mMusic = mTemp.newFolder();
		for (String song : SONGS) {
			Files.copy(getClass().getResourceAsStream("/music/" + song), new File(mMusic, song).toPath());
		}
	}

	@After
	public void stopWeb() {
		mWeb.stop();
	}

	void scan() throws Exception {
		// The media provider is registered only here, so a test that never scans has no media
		// store, which opensDatabaseErrorWithoutMediaStore relies on.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MediaScanner.scan(mContext, mMusic);
	}

	/** A column of the album's row in the media store, by the album's name. */
	String album(String album, String column) {
		// moveToFirst's result isn't checked, so the album name has to exist; a column that holds
		// null, such as album_art before any cover is saved, gives null.
		Cursor c = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] { column }, "album=?", new String[] { album }, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	int albumId(String album) {
		return Integer.parseInt(album(album, "_id"));
	}

	/** Installs the donation key package, signed like the app. */
	void donate() throws Exception {
		installKey("c0ffee");
	}

	/**
	 * The app's own package gets signature c0ffee, so a key installed with the same string
	 * matches, while any other string, such as bad0, makes DonationChecker report no donation.
	 */
	void installKey(String signature) throws Exception {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo app = pm.getPackageInfo(mContext.getPackageName(), 0);
		app.signatures = new Signature[] { new Signature("c0ffee") };
		PackageInfo key = new PackageInfo();
		key.packageName = "com.eldavik.android.coverart.donate";
		key.signatures = new Signature[] { new Signature(signature) };
		shadowOf(pm).installPackage(app);
		shadowOf(pm).installPackage(key);
	}

	/**
	 * Polls up to 500 times at 10 ms, about five seconds, running main-looper work between checks;
	 * on timeout it returns quietly and leaves the caller's asserts to fail.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
