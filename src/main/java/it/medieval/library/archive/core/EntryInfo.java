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
	/**
	 * The crc as 4 big-endian bytes and the size again, under the names the file info reads.
	 */
	public final byte[] checksum;
	public final int    unpackedSize;
	
	public EntryInfo(String name, String comment, Date date, int crc, int packedSize, int size) {
		
		this.name       = name;
		this.comment    = comment;
		this.date       = date;
		this.crc        = crc;
		this.packedSize = packedSize;
		this.size       = size;
		this.checksum   = new byte[] {(byte) (crc >>> 24), (byte) (crc >>> 16), (byte) (crc >>> 8), (byte) crc};
		this.unpackedSize = size;

	}

}
