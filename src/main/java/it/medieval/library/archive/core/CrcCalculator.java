/*
 * Computes a table-driven 32-bit CRC, either through the stateful update methods or through the
 * static update, which leaves the bit inversion to the caller. The instance updates complement crc
 * before and after each call, so successive calls continue one running value. reset brings it back
 * to zero.
 */
package it.medieval.library.archive.core;

public final class CrcCalculator {
	
	/**
	 * Each entry is its index shifted right eight times, xoring in 0xedb88320 whenever the bit
	 * shifted out is set.
	 */
	private static final int table[] = new int[256];
	static {							
		for (int index = 0; index < table.length; index++) {		
			int value = index;
			for (int ctr = 8 ; --ctr >= 0 ;) {
				if ((value & 1) != 0) {
					value = (value >>> 1) ^ 0xedb88320;
				} else {
					value >>>= 1;
				}
			}
			table[index] = value;
		}
	}

	private int initial;
	private int crc;
	
	public CrcCalculator() {

		this.initial = 0;
		this.crc     = initial;
		
	}
	
	// Static method
	public static final int update(int crc, byte b) {
        return table[(crc ^ b) & 0xff] ^ (crc >>> 8);		
	}
	
	// Non-static methods to use the state variable
	public final long getValue() {
		// Masks to an unsigned value, so a crc of -1 reads as 4294967295.
		return ((long) crc) & 0xffffffffL;
	}

	public final void update(byte b) {

		crc = ~crc;
		crc = (crc >>> 8) ^ table[(crc ^ b) & 0xff];
		crc = ~crc;
		
	}

	public final void update(byte[] b) {
		update(b, 0, b.length);
	}
	
	public final void update(byte[] b, int offset, int length) {
		
		crc = ~crc;
		while (--length >= 0) {
			crc = table[(crc ^ b[offset++])& 0xff] ^ (crc >>> 8);
		}
		crc = ~crc;

	}

	public final void reset() {
		crc = initial;
	}

}
