/*
 * Base type for an archive item: it gives its info and says whether it is a directory or a file.
 */
package it.medieval.library.archive.core;

public abstract class ArchiveEntry {

	public abstract EntryInfo getInfo		();
	public abstract boolean isDirectory		();
	public abstract boolean isFile			();
	
}
