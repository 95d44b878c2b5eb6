package it.medieval.library.archive.core;

import java.util.Date;

/**
 * Immutable metadata of one entry; crc and both sizes are plain ints.
 */
public class EntryInfo {

	public final String name;
	public final String comment;
	public final Date   date;
	public final int    crc;
	public final int    packedSize;
	public final int    size;
	
	public EntryInfo(String name, String comment, Date date, int crc, int packedSize, int size) {
		
		this.name       = name;
		this.comment    = comment;
		this.date       = date;
		this.crc        = crc;
		this.packedSize = packedSize;
		this.size       = size;

	}

}
