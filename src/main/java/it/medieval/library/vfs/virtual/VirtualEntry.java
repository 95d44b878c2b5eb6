/*
 * File entry whose attributes are fixed at construction instead of read from storage. The public
 * constructor supplies ContentType.DEFAULT and no parent listing. The file flag decides both
 * isValid and isDirectory, so every entry is exactly one of file or directory. It reports itself
 * readable, encrypted and hidden, but never writable or archived.
 */
package it.medieval.library.vfs.virtual;

import it.medieval.library.vfs.ContentType;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.Path;

public final class VirtualEntry extends FileEntry {
	// file flag
	private final boolean file;
	
	// last-modified
	private final long lastModified;
	
	// size
	private final long size;

	// constructors
	public VirtualEntry(boolean file, Folder folder, Path path, String name, long lastModified, long size) {
		this(file, folder, path, name, ContentType.DEFAULT, lastModified, size);
	}//constructor

	/**
	 * Size and lastModified are stored as given, with no range check, and returned unchanged by
	 * the getters.
	 */
	private VirtualEntry(boolean file, Folder folder, Path path, String name, ContentType type, long lastModified, long size) {
		super(folder, null, path, name, type);
		
		this.file = file;
		this.lastModified = lastModified;
		this.size = size;
	}//constructor

	@Override
	public final boolean isValid() {
		return(file);
	}//isValid
	
	@Override
	public final boolean isDirectory() {
		return(!file);
	}//isDirectory
	
	@Override
	public final long getSize() {
		return(size);
	}//getSize

	@Override
	public final long getLastModified() {
		return(lastModified);
	}//getLastModified
	
	@Override
	public final boolean isWritable() {
		return(false);
	}//isWritable
	
	@Override
	public final boolean isReadable() {
		return(true);
	}//isReadable

	@Override
	public final boolean isEncrypted() {
		return(true);
	}//isEncrypted

	@Override
	public final boolean isHidden() {
		return(true);
	}//isHidden

	@Override
	public final boolean isArchived() {
		return(false);
	}//isArchived

}//VirtualEntry
