/*
 * Shows search results in rows of cover, album name and artist. Each cover is downloaded once, off
 * the UI thread, and kept on its Album.
 */
package com.eldavik.android.coverart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavik.android.coverart.R;

import java.util.ArrayList;
import java.util.HashSet;

public class AlbumArrayAdapter extends ArrayAdapter<Album> {
	/**
	 * Row layout inflated for new rows; it has to contain ImageView01, TextView01 and TextView02.
	 */
	private int mResource;

	/**
	 * Albums whose cover download has been started.
	 */
	private HashSet<Album> mLoading = new HashSet<Album>();

	public AlbumArrayAdapter(Context context, int resource, ArrayList<Album> albums) {
		super(context, resource, albums);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every view in the row is set below, so nothing
		// from the previous album stays.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		final Album album = getItem(position);
		ImageView image = (ImageView) view.findViewById(R.id.ImageView01);
		if (album.getImage() != null) {
			image.setImageBitmap(album.getImage());
		} else {
			image.setImageResource(R.drawable.albumart_mp_unknown);
			// HashSet.add returns false for an album already started, so repeated getView calls
			// start one download per album; a failed download isn't tried again because the album
			// stays in the set.
			if (album.getImageUrl() != null && mLoading.add(album)) {
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... args) {
						return Util.downloadBitmap(album.getImageUrl());
					}

					@Override
					protected void onPostExecute(Bitmap cover) {
						// On success the bitmap is kept on the album and notifyDataSetChanged
						// redraws the list, so the next getView takes the first branch.
						if (cover != null) {
							album.setImage(cover);
							notifyDataSetChanged();
						}
					}
				}.execute();
			}
		}
		((TextView) view.findViewById(R.id.TextView01)).setText(album.getName());
		((TextView) view.findViewById(R.id.TextView02)).setText(album.getArtist());
		return view;
	}
}
