package it.medieval.library.compress.format;

/**
 * Marks the info of an entry that stores no CRC-32 (tar, zip AES AE-2): only its size can be
 * checked.
 */
public interface NoCrcEntry {
}
