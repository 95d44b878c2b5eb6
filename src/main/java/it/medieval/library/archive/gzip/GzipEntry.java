/*
 * Presents a parsed gzip header as the single file entry of a gzip archive; it is never a
 * directory. Equality means the same header object. hashCode adds the header's hash to a constant,
 * which agrees with that equality because GzipHeader keeps Object's identity hash. getInfo and
 * toString return null when no header was given.
 */
package it.medieval.library.archive.gzip;

import it.medieval.library.archive.core.ArchiveEntry;
import it.medieval.library.archive.core.EntryInfo;

public final class GzipEntry extends ArchiveEntry {

	protected final GzipHeader header;
	
	protected GzipEntry(GzipHeader header) {
		
		this.header = header;
		
	}
	
	@Override
	public final EntryInfo getInfo() {
		
		return header != null? new GzipEntryInfo(header): null;
		
	}
	
	@Override
	public final boolean isDirectory() {
		return false;
	}
	
	@Override
	public final boolean isFile() {
		return true;
	}
	
	@Override
	public final boolean equals(Object other) {
		
		boolean eq = false;
		
		if(other  !=   null) {
			if(other == this) {
				eq = true;
			} else if(other  instanceof GzipEntry) {
				GzipEntry o2 = (GzipEntry) other;
				if(header == o2.header) {
					eq = true;
				}
			}
		}
		
		return eq;
		
	}

	@Override
	public final int hashCode() {
		return 301 + (header != null? header.hashCode(): 0);
	}
	
	@Override
	public final String toString() {
		return header != null? header.name: null;
	}
	
}
