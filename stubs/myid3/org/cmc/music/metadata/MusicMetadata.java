/*
 * Stand-in for the MyID3 library's tag values: the pictures of an mp3agic ID3v2 tag.
 */
package org.cmc.music.metadata;

import com.mpatric.mp3agic.ID3v2;

public class MusicMetadata {
	private ID3v2 mTag;

	public MusicMetadata(ID3v2 tag) {
		mTag = tag;
	}

	public ID3v2 getTag() {
		return mTag;
	}

	public void clearPictureList() {
		mTag.clearAlbumImage();
	}

	public void addPicture(ImageData image) {
		mTag.setAlbumImage(image.data, image.mimeType, (byte) image.pictureType, image.description);
	}
}
