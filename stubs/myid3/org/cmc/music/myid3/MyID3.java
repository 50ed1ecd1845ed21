/*
 * Stand-in for the MyID3 library's reader and writer, with only the members TaggerService calls.
 * The reading and writing of the tags is handed on to mp3agic.
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

public class MyID3 {

	/**
	 * Reads a file's ID3v2 tag (an empty one when it has none), or null when it isn't an MP3.
	 */
	public MusicMetadataSet read(File file) {
		try {
			Mp3File mp3 = new Mp3File(file);
			MusicMetadataSet set = new MusicMetadataSet();
			set.id3v2Clean = new MusicMetadata(mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag());
			return set;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes src's audio and its other tags to dst, with values as its ID3v2 tag.
	 */
	public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values) throws Exception {
		Mp3File mp3 = new Mp3File(src);
		mp3.setId3v2Tag(values.getTag());
		mp3.save(dst.getPath());
	}
}
