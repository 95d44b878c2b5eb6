/*
 * Wraps one entry of an opened archive as a read-only file entry. The constructor caches the
 * entry's info once, and size and date are read from that info, with 0 when the info or its date
 * is absent. File and directory status are asked of the wrapped entry on each call. Entries report
 * readable, but never writable, hidden, encrypted or archived.
 */
package it.medieval.library.vfs.archive;

import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

public final class ArchiveEntry extends FileEntry {
	// information
	private final EntryInfo info;
	
	// archive entry
	private final it.medieval.library.archive.core.ArchiveEntry archiveEntry;

	// constructor
	public ArchiveEntry(it.medieval.library.archive.core.ArchiveEntry entry, Folder folder, FolderListing parent, Path path) {
		// The wrapped entry's toString() becomes the entry name, so a null entry fails here with a
		// NullPointerException before any field is set.
		super(folder, parent, path, entry.toString());
		
		this.info = entry.getInfo();
		this.archiveEntry = entry;
	}//costructor
	
	@Override
	public final boolean isValid() {
		return(archiveEntry.isFile());
	}
	
	@Override
	public final boolean isDirectory() {
		return(archiveEntry.isDirectory());
	}
	
	@Override
	public final long getSize() {
		return(info != null ? info.size : 0);
	}
	
	@Override
	public final long getLastModified() {
		// A missing date gives 0 rather than an exception, so callers see the epoch for undated
		// entries.
		return(info != null && info.date != null ? info.date.getTime() : 0);
	}
	
	@Override
	public final boolean isWritable() {
		return(false);
	}
	
	@Override
	public final boolean isReadable() {
		return(true);
	}

	@Override
	public final boolean isEncrypted() {
		return(false);
	}

	@Override
	public final boolean isHidden() {
		return(false);
	}

	@Override
	public final boolean isArchived() {
		return(false);
	}

	public final EntryInfo getInfo() {
		return info;
	}
	
}//ArchiveEntry
