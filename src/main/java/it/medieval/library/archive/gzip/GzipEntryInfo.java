/*
 * Turns a parsed GzipHeader into entry info, wrapping the mtime milliseconds in a Date and
 * narrowing packedSize to int.
 */
package it.medieval.library.archive.gzip;

import it.medieval.library.archive.core.EntryInfo;

import java.util.Date;

public final class GzipEntryInfo extends EntryInfo {

	public final    boolean text;
	public final       int  extraFlags;
	public final       int  osType;
	
	protected GzipEntryInfo(GzipHeader header) {
		
        super (
            
            header.name,
            header.comment,
            new Date (header.mtime),
            header.crc,
            (int) header.packedSize,
            header.size
        
        );
        
        this.text       = header.flags.isText();
        // Masking with 0xff keeps the header bytes unsigned, so a stored byte of -1 becomes 255.
        this.extraFlags = header.extraFlags & 0xff;
        this.osType     = header.osType & 0xff;
		    
	}

}
