/*
 * Asks Last.fm's web service for albums and covers. Its address and key are the system properties
 * lastfm.url and lastfm.key.
 */
package com.eldavik.android.coverart.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LastFm {

	/**
	 * Albums matching the query, or null when the service can't be reached or answers an error.
	 */
	public static ArrayList<Album> searchAlbums(String query, int limit, int page) {
		Document doc = get(call("album.search").appendQueryParameter("album", query)
				.appendQueryParameter("limit", String.valueOf(limit))
				.appendQueryParameter("page", String.valueOf(page)).toString());
		if (doc == null) {
			return null;
		}
		ArrayList<Album> albums = new ArrayList<Album>();
		NodeList nodes = doc.getElementsByTagName("album");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element album = (Element) nodes.item(i);
			albums.add(new Album().setName(Util.text(album, "name")).setArtist(Util.text(album, "artist"))
					.setImageUrl(largestImage(album)));
		}
		return albums;
	}

	/**
	 * The album's largest cover, or null when there is none.
	 */
	public static Bitmap getAlbumCover(String artist, String album) {
		Document doc = get(call("album.getinfo").appendQueryParameter("artist", artist)
				.appendQueryParameter("album", album).toString());
		String url = doc == null ? null : largestImage(doc.getDocumentElement());
		return url == null ? null : Util.downloadBitmap(url);
	}

	private static Uri.Builder call(String method) {
		return Uri.parse(System.getProperty("lastfm.url", "http://ws.audioscrobbler.com/2.0/")).buildUpon()
				.appendQueryParameter("method", method)
				.appendQueryParameter("api_key", System.getProperty("lastfm.key", ""));
	}

	private static Document get(String url) {
		Document doc = Util.downloadXml(url);
		return doc != null && "ok".equals(doc.getDocumentElement().getAttribute("status")) ? doc : null;
	}

	/**
	 * The URL of the last, largest, image listed, or null.
	 */
	private static String largestImage(Element album) {
		String url = null;
		NodeList images = album.getElementsByTagName("image");
		for (int i = 0; i < images.getLength(); i++) {
			String text = images.item(i).getTextContent();
			if (text.length() > 0) {
				url = text;
			}
		}
		return url;
	}
}
