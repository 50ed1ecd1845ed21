/*
 * Stand-in for the MyID3 library's picture: the image bytes and how the tag describes them.
 */
package org.cmc.music.metadata;

public class ImageData {
	public final byte[] data;
	public final String mimeType, description;
	public final int pictureType;

	public ImageData(byte[] data, String mimeType, String description, int pictureType) {
		this.data = data;
		this.mimeType = mimeType;
		this.description = description;
		this.pictureType = pictureType;
	}
}
