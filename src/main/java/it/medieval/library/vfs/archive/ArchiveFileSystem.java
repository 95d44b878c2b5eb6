/*
 * Exposes a zip, gzip or tar archive file as a read-only folder tree. The constructor resolves the
 * file entry to a local File, builds the reader chosen by ArchiveType and opens it. list and
 * openStream then join the Path string and names with '/' to query that reader. Static tables map
 * MIME types and file extensions to an ArchiveType for callers choosing a reader. A password held
 * in an AtomicReference is passed to every entry open, and isEncrypted asks the reader once and
 * caches the answer.
 */
package it.medieval.library.vfs.archive;

import it.medieval.library.archive.core.ArchiveReader;
import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.archive.core.EntryList;
import it.medieval.library.archive.gzip.GzipReader;
import it.medieval.library.compress.tar.TarArchive;
import it.medieval.library.compress.zip.ZipArchive;
import it.medieval.library.vfs.ContentType;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.exception.DataFormatException;
import it.medieval.library.exception.WrongPasswordException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

public final class ArchiveFileSystem extends Folder {
	// supported types
	private static final HashMap mimeTypes = new HashMap();
	/**
	 * Extensions are stored without a leading dot, so a lookup for ".zip" finds nothing while
	 * "ZIP" matches.
	 */
	private static final HashMap extensions = new HashMap();
	static {		
		// supported mime-types and extensions
		mimeTypes.put(ArchiveType.Tar,
			new String[]{
				"application/tar", 
				"application/x-tar", 
				"application/x-gtar", 
				"multipart/x-tar",
				"application/vnd.eri.thm"
			}
		);
		mimeTypes.put(ArchiveType.Zip,
			new String[]{
				"application/zip", 
				"application/x-zip", 
				"application/x-zip-compressed", 
				"multipart/x-zip",
				"application/java-archive",
				"application/x-jar",
				"application/x-java-jar",
				"application/vnd.nok-s40theme",
				"application/vnd.uiq.thm"
			}
		);
		mimeTypes.put(ArchiveType.GZip,
			new String[]{
				"application/gzip", 
				"application/x-gzip", 
				"application/x-gunzip", 
				"application/gzipped",
				"application/gzip-compressed",
				"application/x-gzip-compressed",
				"gzip/document",
				"application/z",
				"application/x-z",
				"application/x-compressed",
				"application/x-compress"
			}
		);
		extensions.put(ArchiveType.Tar,
			new String[]{
				"tar", 
				"thm"
			}
		);
		extensions.put(ArchiveType.Zip,
			new String[]{
				"zip",
				"acd",
				"jar",
				"nth",
				"utz",
				"apk"				
			}
		);
		extensions.put(ArchiveType.GZip,
			new String[]{
				"gzip", 
				"gz",
				"z",
				"tgz",
				"taz"
			}
		);
	}

	
	// archive
	private final ArchiveReader archive;
	
	// password
	private final AtomicReference password;
	
	// flag: encrypted
	private Boolean encrypted;
	
	// constructor
	public ArchiveFileSystem(FileEntry fe, ArchiveType type) throws DataFormatException, IOException {
		// file reference
		FileEntry fre = fe.toEntry();
		
		// file
		File file = new File(fre.getPath().toString(), fre.getFileName().toString());
		
		// All three ArchiveType constants are covered, so arc is always set for a non-null type; a
		// null type makes the switch throw a NullPointerException.
		ArchiveReader arc = null;
		
		// instantiate
		switch(type) {
			case Zip:
				arc = new ZipArchive(file, file.length());
				
				break;
			case GZip:
				arc = new GzipReader(file, file.length());
				
				break;
			case Tar:
				arc = new TarArchive(file, file.length());
				
				break;
		}//switch
		
		// open
		arc.open();
		
		// assign
		this.archive = arc;
		// Starts empty, so getPassword returns null until setPassword is called.
		this.password = new AtomicReference();
	}//ArchiveFileSystem

	
	// find mime-type
	public static final ArchiveType findByMimeType(String mimeType) {
		// Scans every type's list and returns the first case-insensitive match; null or unknown
		// MIME types give null. HashMap iteration order is unspecified, but no string appears
		// under two types, so the result does not depend on it.
		if(mimeType != null) {			
			// compare supported types
			Iterator it = mimeTypes.entrySet().iterator();
			Map.Entry entry;
			String[] mimes;
			while(it.hasNext()) {
				entry = (Map.Entry)it.next();
				mimes = (String[])entry.getValue();
				
				// compare current
				for(String m : mimes) {
					if(mimeType.equalsIgnoreCase(m)) {
						return((ArchiveType)entry.getKey());
					}//if
				}//for
			}//while
		}//if
		
		// none
		return(null);
	}//findByMimeType

	
	// find extension
	public static final ArchiveType findByExtension(String extension) {
		// Same scan as findByMimeType over the extension table, e.g. "TGZ" matches "tgz" and
		// yields GZip; null or unknown extensions give null.
		if(extension != null) {			
			// compare supported types
			Iterator it = extensions.entrySet().iterator();
			Map.Entry entry;
			String[] exts;
			while(it.hasNext()) {
				entry = (Map.Entry)it.next();
				exts = (String[])entry.getValue();
				
				// compare current
				for(String ext : exts) {
					if(extension.equalsIgnoreCase(ext)) {
						return((ArchiveType)entry.getKey());
					}//if
				}//for
			}//while
		}//if
		
		// none
		return(null);
	}//findByExtension

	
	// information of embedded file
	public final EntryInfo getEntry(int index) {
		return(archive.getInfo(index));
	}//getEntry

	
	@Override
	public final void close() {
	}//close
	
	@Override
	public final FolderListing list(Path path) {
		// normal path
		if(path == null) {
			// A null path lists the archive root.
			path = new Path();
		}//if
		
		// requested path
		String rp = path.path;
		
		// nested path
		String pf = rp == null || rp.length() <= 0 ? rp : rp + '/';
		
		// listing
		EntryList as = archive.list(pf);
		
		// listing folder
		ArchiveFolder lf = new ArchiveFolder(this, path);
		
		// assign entries
		it.medieval.library.archive.core.ArchiveEntry ae;
		// The listing came from archive.list(pf), where a non-empty path gets a trailing '/', e.g.
		// "docs" becomes "docs/", while a null or empty path is passed unchanged to list the root.
		Vector<it.medieval.library.archive.core.ArchiveEntry> entries = as.getEntries();
		for(int i = 0, k = entries.size(); i < k; i++) {
			ae = entries.get(i);
			// Null slots are skipped; each entry gets the new listing as parent and the listing's
			// path.
			if(ae != null) {
				lf.add(new ArchiveEntry(ae, this, lf, lf.toPath()));
			}//if
		}//for
		
		return(lf);
	}//list
	
	/**
	 * Joins path and file name with '/', e.g. "docs" and "a.txt" give "docs/a.txt", a root path
	 * gives just "a.txt", and opens that entry with the current password. Unlike list, a null path
	 * is not replaced here and fails on path.path.
	 */
	@Override
	public final InputStream openStream(Path path, FileName fileName, long size) throws DataFormatException, WrongPasswordException, IOException {
		// requested path
		String rp = path.path;
		
		// nested path
		String pf = rp == null || rp.length() <= 0 ? 
			fileName.toString() : rp + '/' + fileName.toString();
		
		// stream
		return(archive.openEntry(pf, getPassword()));	
	}//openStream

	/**
	 * The archive is read-only, so creating streams or folders, renaming and removing all report
	 * failure.
	 */
	@Override
	public final OutputStream createStream(Path path, FileName fileName, ContentType contentType, long size, long lastmodified) {
		return(null);
	}//createStream

	@Override
	public final boolean createFolder(Path path, String folder) {
		return(false);
	}//createFolder

	@Override
	public final boolean rename(Path path, String oldname, String newname) {
		return(false);
	}//rename

	@Override
	public final Path resolvePath(Path path) {
		return(path);
	}//resolvePath

	@Override
	public final boolean remove(Path path, String file) {
		return(false);
	}//remove
	
	@Override
	public final boolean isReadable(Path path) {
		return(false);		
	}//isReadable
	
	@Override
	public final boolean isWritable(Path path) {
		return(false);		
	}//isWritable

	
	public final boolean isReady() {
		// Ready when the archive is not encrypted or a password has been set; the password itself
		// is not checked here, which isPasswordAccepted does.
		return(!isEncrypted() || isEncrypted() && getPassword() != null);
	}//isReady

	public final synchronized boolean isEncrypted() {
		// The reader is asked only on the first call; synchronized makes concurrent first calls
		// share one query and one cached value.
		if(encrypted == null) {
			encrypted = archive.isEncrypted();
		}//if
		
		return(encrypted);
	}//isEncrypted

	/**
	 * Whether the password opens the archive: it is tried on the first entry that can't be opened
	 * without one. ActionTask asks for a password until this is true.
	 */
	public final boolean isPasswordAccepted(String pass) {
		// Opens each entry without a password and closes it again; entries that open, or fail with
		// any other IOException, are skipped. The first one that throws WrongPasswordException
		// decides: true if it then opens with pass, false if that second open fails.
		for(int i = 0, k = archive.getEntryCount(); i < k; i++) {
			String name = archive.getInfo(i).name;
			try {
				archive.openEntry(name, null).close();
			} catch(WrongPasswordException e) {
				try {
					archive.openEntry(name, pass).close();
					return(true);
				} catch(IOException e2) {
					return(false);
				}//try
			} catch(IOException e) {
			}//try
		}//for
		// Reached when no entry reported a wrong password, including an empty archive, so any
		// pass, even null, is accepted.
		return(true);
	}//isPasswordAccepted

	public final String getPassword() {
		return((String)password.get());
	}//getPassword

	public final void setPassword(String pass) {
		password.set(pass);
	}//setPassword

	/**
	 * Takes a full entry path such as "docs/a.txt" and opens it with the current password, which
	 * may be null.
	 */
	public final InputStream openEntry(String pathfile) throws DataFormatException, WrongPasswordException, IOException {
		return(archive.openEntry(pathfile, getPassword()));
	}//openEntry
	
	public final String getArchiveName() {
		return(archive.getArchivePath());
	}//getArchiveName

	public final String getComment() {
		return(archive.getComment());
	}//getComment

	public final int getEntryCount() {
		return(archive.getEntryCount());
	}//getEntryCount

}//ArchiveFileSystem
