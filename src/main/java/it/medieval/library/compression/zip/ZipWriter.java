/*
 * Streams entries into a zip with zip4j. open only creates the file; the zip4j stream is made by
 * the first prepareEncode, or by close when no entry was added. Each prepareEncode builds the
 * entry's parameters from path, date, size, attributes and level, and its encoder writes straight
 * through until finish closes the entry.
 */
package it.medieval.library.compression.zip;

import it.medieval.library.archive.core.ArchiveWriter;
import it.medieval.library.archive.core.Encoder;
import it.medieval.library.archive.core.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Writes a zip file through zip4j: open, prepareEncode for each entry, finish each encoder, then
 * close. The low bits of the attributes give the method (0 store, 8 deflate); bits 16+ give the
 * encryption level used with a password: 0 is the standard zip encryption, 1 is AES-128, 2 and 3
 * are AES-256 (zip4j cannot write AES-192).
 */
public final class ZipWriter implements ArchiveWriter {

    private final File        file;
    private OutputStream      out;
    private ZipOutputStream   zip;

    public ZipWriter (File file) {
        this.file = file;
    }

    @Override
    public final Encoder prepareEncode (String path, String password, long size, long date, int attributes, int level) throws IOException {

        // zip4j takes the password once per archive, so the first entry's one is used for all.
        if(zip == null) {
            zip = new ZipOutputStream (out, password != null? password.toCharArray (): null);
        }
        
        final ZipParameters params = new ZipParameters ();
        
        // Leading slashes are dropped; directories keep their trailing '/'.
        params.setFileNameInZip         (PathUtils.stripLeadingSlashes (path));
        params.setLastModifiedFileTime  (date);
        params.setEntrySize             (size);
        // Any nonzero low 16 bits mean deflate, not only 8.
        params.setCompressionMethod     ((attributes & 0xffff) == 0? CompressionMethod.STORE: CompressionMethod.DEFLATE);
        // Clamped to 0..9 and used as an index into CompressionLevel.values(), so it follows the
        // enum's declaration order; e.g. 12 becomes 9 and -3 becomes 0.
        params.setCompressionLevel      (CompressionLevel.values () [Math.max (Deflater.NO_COMPRESSION, Math.min (Deflater.BEST_COMPRESSION, level))]);
        
        if(password != null) {
            // Example: attributes 0x20008 give deflate and strength 2, so AES with a 256-bit key;
            // with strength 0 the method is the standard zip encryption, and the 256-bit key
            // strength is still set.
            final int strength = attributes >>> 16;
            params.setEncryptFiles      (true);
            params.setEncryptionMethod  (strength == 0? EncryptionMethod.ZIP_STANDARD: EncryptionMethod.AES);
            params.setAesKeyStrength    (strength == 1? AesKeyStrength.KEY_STRENGTH_128: AesKeyStrength.KEY_STRENGTH_256);
        }
        
        zip.putNextEntry (params);
        
        return new Encoder () {
            
            @Override
            public final void write (byte [] buff, int length) throws IOException {
                zip.write (buff, 0, length);
            }
            
            @Override
            public final void finish () throws IOException {
                zip.closeEntry ();
            }
            
        };
        
    }
    
    @Override
    public final void open () throws FileNotFoundException {
        // Overwrites any existing file.
        out = new FileOutputStream (file, false);
    }
    
    @Override
    public final void close () throws IOException {
        
        // An archive with no entries still gets its end record.
        if(zip == null) {
            // A stream made here has no password, which an archive without entries does not need.
            zip = new ZipOutputStream (out);
        }
        zip.close ();
        
    }
    
}
