/*
 * Streams entries into a tar file in the order prepareEncode is called. Each header goes out at
 * once with the given size, and the returned encoder keeps the bytes written equal to it: write
 * drops extra bytes and finish adds zeros. finish must run before the next prepareEncode, and open
 * before anything else.
 */
package it.medieval.library.compression.tar;

import it.medieval.library.archive.core.ArchiveWriter;
import it.medieval.library.archive.core.Encoder;
import it.medieval.library.archive.core.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Writes a tar file through commons-compress: open, prepareEncode for each entry, finish each
 * encoder, then close. Each header is written before the data, so it holds the size given to
 * prepareEncode; the data is cut or padded with zeros to that size. Password and level are
 * ignored.
 */
public final class TarWriter implements ArchiveWriter {

    private final File              file;
    private TarArchiveOutputStream  tar;

    public TarWriter (File file) {
        this.file = file;
    }

    @Override
    public final Encoder prepareEncode (String path, String password, long size, long date, int attributes, int level) throws IOException {

        // A name ending in '/' makes a directory entry.
        final TarArchiveEntry entry = new TarArchiveEntry (PathUtils.stripLeadingSlashes (path));
        // Directories and negative sizes become 0, so their encoder writes nothing.
        final long length           = entry.isDirectory ()? 0L: Math.max (0L, size);
        
        entry.setSize    (length);
        entry.setModTime (date);
        tar.putArchiveEntry (entry);
        
        return new Encoder () {
            
            private long left = length;
            
            @Override
            public final void write (byte [] buff, int count) throws IOException {
                // Example: with 10 bytes left, a 16-byte write stores the first 10 and drops 6;
                // later writes store nothing.
                count = (int) Math.min (count, left);
                tar.write (buff, 0, count);
                left -= count;
            }
            
            @Override
            public final void finish () throws IOException {
                // Fills a short entry up to the size its header holds; the stream pads to 512.
                final byte [] zeros = new byte [512];
                // A 700-byte entry given only 100 bytes needs 600 more: one 512-byte write, then
                // one cut to 88 by write, so commons-compress sees exactly the header size when
                // the entry closes.
                while(left > 0) {
                    write (zeros, zeros.length);
                }
                tar.closeArchiveEntry ();
            }
            
        };
        
    }
    
    @Override
    public final void open () throws FileNotFoundException {
        // Overwrites any existing file; names over 100 characters get GNU long-name records.
        tar = new TarArchiveOutputStream (new FileOutputStream (file, false));
        tar.setLongFileMode (TarArchiveOutputStream.LONGFILE_GNU);
    }
    
    @Override
    public final void close () throws IOException {
        
        // finish writes the two zero blocks that end the archive.
        tar.finish ();
        tar.close ();
        
    }
    
}
