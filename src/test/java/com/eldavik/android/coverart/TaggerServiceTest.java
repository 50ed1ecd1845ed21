/*
 * Tests TaggerService through its static queue: songs are added with enqueue, the service is
 * started, and the test waits for its worker before reading the files back with mp3agic. The cases
 * check that a picture is embedded while the other tags and the audio stay, that a null picture
 * clears it and a non-MP3 file is left as it is, and that a start after the worker has ended runs
 * a new worker and stops with the latest start id.
 */
package com.eldavik.android.coverart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class TaggerServiceTest extends AppCase {
	/**
	 * A short array beginning with the JPEG start bytes; it is compared byte for byte after
	 * tagging, so it only has to come back unchanged.
	 */
	static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3 };

	/** Starts the service as the platform does, waits until it stops itself, then destroys it. */
	static void runTagger() throws InterruptedException {
		ServiceController<TaggerService> service = Robolectric.buildService(TaggerService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void embedsCoverKeepingTagsAndAudio() throws Exception {
		File song = new File(mMusic, SONGS[0]);
		byte[] before = Files.readAllBytes(song.toPath());
		TaggerService.enqueue(song, JPEG);
		runTagger();
		ID3v2 tag = new Mp3File(song).getId3v2Tag();
		assertArrayEquals(JPEG, tag.getAlbumImage());
		assertEquals("Harbour|Harbour Lights|The Tide", tag.getTitle() + "|" + tag.getAlbum() + "|" + tag.getArtist());
		byte[] after = Files.readAllBytes(song.toPath());
		// The last 4 * 417 bytes have to match before and after, which checks the end of the file
		// while the tag at the front changes size.
		int audio = 4 * 417;
		assertArrayEquals(Arrays.copyOfRange(before, before.length - audio, before.length),
				Arrays.copyOfRange(after, after.length - audio, after.length));
	}

	@Test
	public void clearsPicturesAndPassesOverNonMp3() throws Exception {
		File song = new File(mMusic, SONGS[0]);
		File notes = new File(mMusic, "notes.mp3");
		Files.write(notes.toPath(), "not audio".getBytes());
		TaggerService.enqueue(song, JPEG);
		TaggerService.enqueue(notes, JPEG);
		// The later null entry for the same song has to win over the earlier JPEG, so entries take
		// effect in queue order.
		TaggerService.enqueue(song, null);
		runTagger();
		assertNull(new Mp3File(song).getId3v2Tag().getAlbumImage());
		// The file that isn't audio stays byte for byte as it was written.
		assertEquals("not audio", new String(Files.readAllBytes(notes.toPath())));
	}

	@Test
	public void startedAgainAfterItsWorkerEndedTagsAndStopsWithTheLastStart() throws Exception {
		ServiceController<TaggerService> service = Robolectric.buildService(TaggerService.class).create().startCommand(0, 1);
		// mWorker is static and is read by reflection; joining it waits until the first start's
		// worker has ended with an empty queue.
		Field worker = TaggerService.class.getDeclaredField("mWorker");
		worker.setAccessible(true);
		((Thread) worker.get(null)).join();
		File song = new File(mMusic, SONGS[0]);
		TaggerService.enqueue(song, JPEG);
		// A second start, with id 2, after the worker has ended has to run a new worker that tags
		// the queued song.
		service.startCommand(0, 2);
		((Thread) worker.get(null)).join();
		service.destroy();
		assertArrayEquals(JPEG, new Mp3File(song).getId3v2Tag().getAlbumImage());
		// The service stops itself with the latest start id, 2.
		assertEquals(2, shadowOf(service.get()).getStopSelfResultId());
	}
}
