/*
 * Writes a gzip file with a single member. open creates or truncates the file. prepareEncode,
 * allowed once, writes the ten-byte header plus the path and a fixed comment, each only when it
 * survives ISO-8859-1 encoding, and returns a GzipEncoder that appends the deflated data and
 * trailer to the same stream. close flushes and closes that stream after the encoder's finish, and
 * prepareEncode needs open to have set out first.
 */
package it.medieval.library.archive.gzip;

import it.medieval.library.archive.core.ArchiveWriter;
import it.medieval.library.archive.core.CrcCalculator;
import it.medieval.library.archive.core.Encoder;
import it.medieval.library.archive.core.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

public final class GzipWriter implements ArchiveWriter {

    private final File        file;
    private OutputStream      out;
    private boolean           prepared;

    public GzipWriter (File file) {
        this.file = file;
    }
    
    /**
     * Writes the bytes, then a zero terminator, adding both to crc.
     */
    private static final void writeZeroTerminated (OutputStream out, byte [] data, CrcCalculator crc) throws IOException {
        
        crc.update (data);
        out.write  (data);
        
        crc.update ((byte) 0);
        out.write (0);
        
    }
    
    /**
     * True only if the string survives an ISO-8859-1 round trip; a char outside that set becomes a
     * replacement byte and fails equals. Null gives false.
     */
    private static boolean isLatin1 (String orig) throws UnsupportedEncodingException {
                
        return orig == null? false: orig.equals (new String (orig.getBytes ("ISO-8859-1"), "ISO-8859-1"));
    }
        
    @Override
    public final Encoder prepareEncode (String path, String password, long size, long date, int attributes, int level) throws IOException {

        path = PathUtils.stripLeadingSlashes (path);
                
        // A second call throws, because prepared is set only after a header has been written.
        if(prepared) {
            throw new IOException ("GZipWriter->prepareEncode) GZip file format supports the compression of 1 file only!");
        }
        
        
        
        
        final boolean canEncodeName      = isLatin1 (path);
        final boolean canEncodeComment   = isLatin1 ("Example Tools\nhttp://www.tools.example");
        
        final byte [] nameBytes          = canEncodeName?    path.getBytes ("ISO-8859-1"): null;
        final byte [] commentBytes       = canEncodeComment? "Example Tools\nhttp://www.tools.example".getBytes ("ISO-8859-1"): null;
        
        
        
        
        GzipFlags flags = new GzipFlags ();
        
        flags.setCommentPresent (canEncodeComment);
        // A path that fails the Latin-1 test is simply left out, and GzipReader then falls back to
        // the archive's file name without its extension.
        flags.setNamePresent    (canEncodeName);
        
        // Milliseconds become seconds, so 5000 gives 5, written below as four little-endian bytes.
        int stamp = (int) (date / 1000);

        byte [] headerData = {
            
            (byte) 0x1f,
            (byte) 0x8b,
            (byte) Deflater.DEFLATED,
            
            flags.toByte (),
            
            (byte) (stamp),
            (byte) (stamp >>  8),
            (byte) (stamp >> 16),
            (byte) (stamp >> 24),
                        
            (byte) level,
            (byte) 1
            
        };                
        
                
        
        
        out.write (headerData);
                        
        CrcCalculator crc = new CrcCalculator();
        
        crc.update (headerData);
        
        // NULL terminated fields, if any
        
        if(canEncodeName ) writeZeroTerminated (out, nameBytes,    crc);
        if(canEncodeComment) writeZeroTerminated (out, commentBytes, crc);
        
        prepared = true;
        
        return new GzipEncoder (out, level);
        
    }
    
    @Override
    public final void open() throws FileNotFoundException {
        out = new FileOutputStream (file, false);
    }
    
    @Override
    public final void close() throws IOException {
        
        out.flush();
        out.close ();
    
    }
    
}
