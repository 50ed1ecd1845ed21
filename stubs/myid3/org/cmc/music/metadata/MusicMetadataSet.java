/*
 * Stand-in for the MyID3 library's set of a file's tag values: only the ID3v2 values TaggerService reads.
 */
package org.cmc.music.metadata;

public class MusicMetadataSet {
	public MusicMetadata id3v2Clean;
}
