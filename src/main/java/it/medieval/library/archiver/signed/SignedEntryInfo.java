/*
 * EntryInfo extended with an entry's authentication level; every other value passes straight to
 * the EntryInfo constructor, and authLevel is set once.
 */
package it.medieval.library.archiver.signed;

import it.medieval.library.archive.core.EntryInfo;

import java.util.Date;

/**
 * Info of an entry that carries an authentication code: authLevel is the AES vendor version,
 * 1 (AE-1, CRC and code) or 2 (AE-2, code only).
 */
public class SignedEntryInfo extends EntryInfo {

	public final int authLevel;

	public SignedEntryInfo(String name, String comment, Date date, int crc, int packedSize, int size, int authLevel) {
		
		super(name, comment, date, crc, packedSize, size);
		this.authLevel = authLevel;
		
	}

}
