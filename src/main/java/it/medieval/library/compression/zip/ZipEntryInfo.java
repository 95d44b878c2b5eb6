/*
 * Two getters a caller compares after reading an entry stream to its end; before that, the zip
 * reader's stream returns null from both.
 */
package it.medieval.library.compression.zip;

/**
 * Check values of a zip entry, implemented by the entry stream and valid once it has been read to
 * its end: the value stored in the archive and the same value computed from the data read. For AES
 * entries these are the 10-byte authentication codes, for the others the CRC-32 as 4 big-endian
 * bytes. Equal arrays mean the entry is intact.
 */
public interface ZipEntryInfo {

	public abstract byte[] getStoredCheck	();
	public abstract byte[] getComputedCheck	();

}
