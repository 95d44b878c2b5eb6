/*
 * Indexes a tar file in one sequential pass, then serves each entry by reopening the file. open
 * registers each entry's info and, at the same index in spans, where its data starts and how long
 * it is. openEntry skips to that offset and bounds the stream to that length, so open must run
 * first.
 */
package it.medieval.library.compress.tar;

import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.archive.core.IndexedReader;
import it.medieval.library.compress.format.NoCrcEntry;
import it.medieval.library.exception.DataFormatException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.BoundedInputStream;

/**
 * Reads a tar file (ustar, GNU and POSIX long names) through commons-compress. Entries are
 * neither compressed nor encrypted, so each one is read straight from its data offset.
 */
public final class TarArchive extends IndexedReader {

	/**
	 * One {offset, length} pair per entry, in addEntry order; directories get length 0, so they
	 * read as empty.
	 */
	private final Vector<long[]> spans = new Vector<long[]>();
	
	public TarArchive(File file, long fileSize) {
		
		super(file);
		
	}
	
	@Override
	public final void open() throws DataFormatException, IOException {
		
		TarArchiveInputStream in = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(file)));
		
		try {
			
			TarArchiveEntry entry;
			while((entry = in.getNextEntry()) != null) {
				
				// Right after a header, the bytes read so far are the offset of the entry's data.
				long size = entry.isDirectory()? 0: entry.getSize();
				addEntry(new TarEntryInfo(normalize(entry.getName(), entry.isDirectory()), entry.getModTime(), (int) size));
				// Example: a plain first entry whose header is the single 512-byte record at the
				// start of the file gets offset 512.
				spans.addElement(new long[] {in.getBytesRead(), size});
				
			}
			
		} finally {
			in.close();
		}
		
	}
	
	@Override
	public final InputStream openEntry(String entry, String password) throws DataFormatException, IOException {
		
		long[]      span = spans.get(indexOf(entry));
		InputStream in   = new FileInputStream(file);
		
		if(in.skip(span[0]) < span[0]) {
			in.close();
			throw new IOException("TarArchive->openEntry) Can't move to the entry data.");
		}
		// The bound stops reading at the entry's last byte, before the tar padding and the next
		// header.
		return new BoundedInputStream(in, span[1]);
		
	}
	
	@Override
	public final boolean isEncrypted() {
		return false;
	}
	
	@Override
	public final String getComment() {
		return null;
	}
	
	/**
	 * Tar stores no CRC, and its data is not packed.
	 */
	private static final class TarEntryInfo extends EntryInfo implements NoCrcEntry {
		
		private TarEntryInfo(String name, Date date, int size) {
			super(name, null, date, 0, size, size);
		}
		
	}
	
}
