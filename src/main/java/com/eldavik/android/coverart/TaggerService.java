/*
 * Rewrites the embedded pictures in audio files' ID3v2 tags on a background thread. Callers add
 * file and image pairs with enqueue and then start the service. onStart launches one shared worker
 * if none is running. The worker drains the static queue: it reads each tag, replaces its
 * pictures, writes the result to a timestamp-named file in the same folder and renames that file
 * over the original. When the queue is empty the worker stops the service, unless it was started
 * again meanwhile, and onDestroy clears the queue and drops the worker so the next start creates a
 * fresh thread.
 */
package com.eldavik.android.coverart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eldavik.android.coverart.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class TaggerService extends Service {
	private static final String TAG = "Cover Art Downloader";

	/**
	 * Static so enqueue works before any service instance exists; the worker keeps taking items
	 * until poll returns null. Callers enqueue from other threads while the worker polls.
	 */
	private static Queue<QueueItem> mQueue = new ConcurrentLinkedQueue<QueueItem>();
	private static Thread mWorker;
	private static Service mService;
	private static volatile int mStartId;

	public static void enqueue(File file, byte[] bitmap) {
		mQueue.add(new QueueItem(file, bitmap));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		mService = this;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "Queue has finished, shutting down service");
		mQueue.clear();
		mWorker = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mStartId = startId;
		if (mWorker == null || mWorker.getState() == Thread.State.TERMINATED) {
			mWorker = new Worker();
		}
		
		// A Thread can only be started once, so start is skipped while an earlier worker is still
		// running; items enqueued meanwhile are taken by that worker's loop.
		if (!mWorker.isAlive()) {
			mWorker.start();
		}
		
		Log.d(TAG, "Queue has " + mQueue.size() + " files");
	}

	static class QueueItem {
		private File file;
		private byte[] bitmap;
		
		QueueItem(File file, byte[] bitmap) {
			this.file = file;
			this.bitmap = bitmap;
		}
		
		public byte[] getBitmap() {
			return bitmap;
		}
		public File getFile() {
			return file;
		}
	}
	private static class Worker extends Thread {
		public void run() {
			QueueItem item;
			int startId = mStartId;
			// Once the queue has emptied the service stops, unless it was started again since
			// startId was read: then the stop is refused and that start's items are taken.
			while ((item = mQueue.poll()) != null || !mService.stopSelfResult(startId)) {
				if (item == null) {
					startId = mStartId;
					continue;
				}
				File file = item.getFile();
				byte[] bitmap = item.getBitmap();
				// A null bitmap only clears the existing pictures from the tag.
				MusicMetadataSet set;
				File tempFile = null;
				try {
					set = new MyID3().read(file);

					if (set == null) {
						// Move on to the next one
						Log.e(TAG, "Error parsing tag from file: " + file);
						continue;
					}
					MusicMetadata meta = set.id3v2Clean;
					meta.clearPictureList();

					if (bitmap != null) {
						ImageData image = new ImageData(bitmap, "image/jpeg", "JPG", 3);
						meta.addPicture(image);
					}

					// The temporary name is the current time in milliseconds, placed beside the
					// source so the rename stays within one directory.
					tempFile = new File(file.getParent() + "/" + System.currentTimeMillis());
					if (Util.ensureFileExists(tempFile.toString())) {
						MyID3 writer = new MyID3();
						writer.write(file, tempFile, set, meta);
						// The original is only replaced after writing finishes, since the write
						// still reads from the source file.
						if (!tempFile.renameTo(file)) {
							throw new IOException("Could not replace " + file);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (tempFile != null) {
						tempFile.delete();
					}
				}
			}
		}
	}
}
