/*
 * Asks the Product Advertising API's ItemSearch for music albums. Its address and key are the
 * system properties amazon.url and amazon.key; requests are not signed.
 */
package com.amazon.advertising.api;

import android.net.Uri;

import com.eldavik.android.coverart.util.Album;
import com.eldavik.android.coverart.util.Util;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductSearch {

	/**
	 * Albums matching the keywords, or null when the service can't be reached.
	 */
	public static ArrayList<Album> search(String keywords) {
		Document doc = Util.downloadXml(Uri.parse(System.getProperty("amazon.url", "http://ecs.amazonaws.com/onca/xml"))
				.buildUpon().appendQueryParameter("Service", "AWSECommerceService")
				.appendQueryParameter("AWSAccessKeyId", System.getProperty("amazon.key", ""))
				.appendQueryParameter("Operation", "ItemSearch").appendQueryParameter("SearchIndex", "Music")
				.appendQueryParameter("ResponseGroup", "Images,ItemAttributes")
				.appendQueryParameter("Keywords", keywords).toString());
		if (doc == null) {
			return null;
		}
		ArrayList<Album> albums = new ArrayList<Album>();
		NodeList items = doc.getElementsByTagName("Item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			Element image = (Element) item.getElementsByTagName("LargeImage").item(0);
			albums.add(new Album().setName(Util.text(item, "Title")).setArtist(Util.text(item, "Artist"))
					.setImageUrl(image == null ? null : Util.text(image, "URL")));
		}
		return albums;
	}
}
