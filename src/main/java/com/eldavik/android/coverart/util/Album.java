/*
 * Holds one album's id, name, artist, image URL and loaded bitmap. Each setter returns the same
 * object, so all fields can be filled in one chained expression.
 */
package com.eldavik.android.coverart.util;

import android.graphics.Bitmap;

public class Album {
    private int album_id;
    private String name, artist, imageUrl;
    private Bitmap image;

    public int getAlbumId() {
        return album_id;
    }
    public String getArtist() {
        return artist;
    }
    public Bitmap getImage() {
        return image;
    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getName() {
        return name;
    }
    public Album setAlbumId(int id) {
        this.album_id = id;
        return this;
    }
    public Album setArtist(String artist) {
        this.artist = artist;
        return this;
    }
    public Album setImage(Bitmap image) {
        this.image = image;
        return this;
    }
    public Album setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }
    public Album setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        // Artist "A" and name "B" give "A - B"; any field that was never set prints as "null".
        return artist + " - " + name;
    }
}
