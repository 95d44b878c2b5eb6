package it.medieval.library.vfs.local;

import it.medieval.library.files.TimestampedFileOutputStream;
import it.medieval.library.vfs.ContentType;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folder over the local disk, shared as one lazily created instance.
 */
public final class LocalFileSystem extends Folder {
	// instance
	private static LocalFileSystem instance = null;
	
	
	// constructor -> SINGLETON
	private LocalFileSystem() {
	}//LocalFileSytem

	
	// instance
	public static final synchronized LocalFileSystem getInstance() {
		// Class-level lock, so concurrent first calls still create only one instance.
		if(instance == null) {
			instance = new LocalFileSystem();
		}//if
		
		return(instance);
	}//getInstance

	
	@Override
	public final void close() {
	}//close
	
	@Override
	public final FolderListing list(Path path) {
		// list
		File fl;
		File[] flist;
		
		// listing
		FileFolder lf = null;
		
		// normal path
		if(path == null) {
			path = new Path();
		}//if

		// list files
		fl = new File(path.toString());
		// Null when the path is not a directory or cannot be read; list then returns null instead
		// of an empty listing.
		flist = fl.listFiles();
		if(flist != null) {
			// folder
			lf = new FileFolder(this, path, fl);
			
			// add all
			for(File f : flist) {
				if(f != null) {
					lf.add(new FileEntry(this, lf, lf.toPath(), f.getName(), f));
				}//if
			}//for
		}//if
		
		return(lf);
	}//list
	
	@Override
	public final InputStream openStream(Path path, FileName filename, long size) throws FileNotFoundException {
		// file
		File fl = new File(path.toString(), filename.toString());
		
		// basic stream
		return(new FileInputStream(fl));
	}//openStream

	@Override
	public final OutputStream createStream(Path path, FileName filename, ContentType contentType, long size, long lastmodified) throws IOException {
		// file
		File fl = new File(path.toString(), filename.toString());
		
		// file missing
		if(!fl.exists()) {
			// Creates an empty file before the stream opens; the stream is given lastmodified.
			fl.createNewFile();
		}//if
		
		// basic stream
		return(new TimestampedFileOutputStream(fl, lastmodified));
	}//createStream

	@Override
	public final boolean createFolder(Path path, String folder) {
		File fl;
		
		fl = new File(path.toString(), folder);
		// An existing directory counts as success. mkdir creates only the last level, so missing
		// parents make this fail.
		if(fl.exists() && fl.isDirectory()) {
			return(true);
		}//if
		else {
			return(fl.mkdir());
		}//else
	}//createFolder

	@Override
	public final boolean rename(Path path, String oldname, String newname) {
		File fl, flt;
		
		// old file
		fl = new File(path.toString(), oldname);
		
		// old and new names are equals but not identical
		if(oldname.equalsIgnoreCase(newname)) {
			// A rename that only changes letter case goes through a temporary name first, so the
			// exists check below does not find the old file under its new name.
			if(!oldname.equals(newname)) {
				flt = new File(path.toString(), newname + "___" + newname);
				if(!flt.exists()) {
					// rename to temporary
					fl.renameTo(flt);
					fl = flt;
				}//if
			}//if
		}//if
		
		// reference
		flt = new File(path.toString(), newname);

		// rename
		if(flt.exists()) {
			// Raises a checked Exception although the method declares none.
			throw(sneakyThrow(new Exception("File already exists!")));
		}//if
		else {
			return(fl.renameTo(flt));
		}//else
	}//rename

	@Override
	public final Path resolvePath(Path path) {
		return(path);
	}//resolvePath

	@Override
	public final boolean remove(Path path, String file) {
		File fl;
		
		// file
		fl = new File(path.toString(), file);
		// A file that is already missing counts as removed.
		if(!fl.exists()) {
			return(true);
		}//if
		else {
			return(fl.delete());
		}//else
	}//remove

	@Override
	public final boolean isReadable(Path path) {
		return(false);		
	}//isReadable
	
	@Override
	public final boolean isWritable(Path path) {
		try {
			// Tests whether the path, or "/" when null, is writable. Any error gives false.
			return(new File(path == null ? "/" : path.toString()).canWrite());
		}//try
		catch(Throwable t) {}
		
		return(false);
	}//isWritable
	
	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler accepts a checked
		// exception here; this method never returns normally.
		throw((T)t);
	}//sneakyThrow
	
}//LocalFileSystem
