package it.medieval.library.archive.core;

import it.medieval.library.exception.DataFormatException;
import it.medieval.library.exception.WrongPasswordException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read access to an archive; open must run before the queries return data.
 */
public abstract interface ArchiveReader {

	/**
	 * getInfo takes an entry index, while openEntry and canExtract take an entry name. list takes
	 * a folder prefix, "" for the root or "dir/sub/", and gives the items directly in it.
	 */
	public abstract EntryInfo getInfo		(int entry);
	public abstract InputStream openEntry	(String entry, String password) throws DataFormatException, WrongPasswordException, IOException;
	public abstract boolean isEncrypted		();
	public abstract boolean canExtract		(String entry);
	public abstract EntryList list			(String prefix);
	public abstract String getArchivePath	();
	public abstract void open				() throws DataFormatException, IOException;
	public abstract String getComment		();
	public abstract int getEntryCount		();
		
}
