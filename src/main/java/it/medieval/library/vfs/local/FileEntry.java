/*
 * File entry backed by a java.io.File, answering size, date, access and hidden questions from the
 * file system on each call. The File is rebuilt whenever the superclass accepts a path segment or
 * name change, keeping it aligned with the entry's path and name. Encryption and archive flags are
 * always false.
 */
package it.medieval.library.vfs.local;

import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

import java.io.File;

public final class FileEntry extends it.medieval.library.vfs.FileEntry {
	// associated file
	protected File file;
	
	// constructor
	public FileEntry(Folder folder, FolderListing parent, Path path, String name, File file) {
		super(folder, parent, path, name);
		
		this.file = file;
	}//FileEntry

	@Override
	public final boolean setPathSegment(String seg, int idx) {
		// parent
		if(!super.setPathSegment(seg, idx)) {
			return(false);
		}//if
		
		// file
		file = new File(path.toString(), name);
		
		return(true);
	}//setPathSegment
	
	@Override
	public final boolean setName(String fn) {
		// parent
		if(!super.setName(fn)) {
			return(false);
		}//if
		
		// file
		file = new File(file.getParent(), fn);
		
		return(true);
	}//setName
	
	@Override
	public final boolean isValid() {
		return(file.isFile());
	}//isValid
	
	@Override
	public final boolean isDirectory() {
		return(file.isDirectory());
	}//isDirectory
	
	@Override
	public final long getSize() {
		return(file.length());
	}//getSize
	
	@Override
	public final long getLastModified() {
		return(file.lastModified());
	}//getLastModified
	
	@Override
	public final boolean isWritable() {
		return(file.canWrite());
	}//isWritable
	
	@Override
	public final boolean isReadable() {
		return(file.canRead());
	}//isReadable
	
	@Override
	public final boolean isEncrypted() {
		return(false);
	}//isEncrypted
	
	@Override
	public final boolean isHidden() {
		return(file.isHidden());
	}//isHidden
	
	@Override
	public final boolean isArchived() {
		return(false);
	}//isArchived
	
	/**
	 * A file can be removed when its parent directory can be written.
	 */
	@Override
	public final boolean isDeletable() {
		// getAbsoluteFile comes first so a relative name like "a.txt" still yields a parent
		// directory; a root with no parent gives false.
		File parent = file.getAbsoluteFile().getParentFile();
		return(parent != null && parent.canWrite());
	}//isDeletable
	
}//FileEntry
