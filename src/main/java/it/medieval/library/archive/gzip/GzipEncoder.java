/*
 * Deflates one entry's data onto the gzip output and then appends the gzip trailer. write feeds
 * each chunk both to the deflater stream and to a CRC over the uncompressed bytes. finish ends the
 * deflate stream, writes the CRC and the input byte count as four little-endian bytes each, and
 * releases the deflater. The underlying stream stays open for the writer to close.
 */
package it.medieval.library.archive.gzip;

import it.medieval.library.archive.core.CrcCalculator;
import it.medieval.library.archive.core.Encoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

final class GzipEncoder implements Encoder {
        
    private final CrcCalculator     crc = new CrcCalculator();
    private final OutputStream      out;
    private final Deflater          deflater;
    private final DeflaterOutputStream deflaterStream;
    
    public GzipEncoder (OutputStream out, int level) {
        
        // The true flag gives raw deflate data with no zlib wrapper, because the gzip header and
        // trailer are written separately around it.
        this.deflater       = new Deflater (level, true);
        this.out            = out;
        this.deflaterStream = new DeflaterOutputStream (this.out, deflater);
        
    }
    
    @Override
    public final void finish () throws IOException {
            
        deflaterStream.flush();
        deflaterStream.finish();
        
        int crc    = (int) this.crc.getValue();
        // getTotalIn counts uncompressed bytes. For example, 70000 bytes gives trailer bytes 0x70,
        // 0x11, 0x01, 0x00.
        int length = deflater.getTotalIn();
        
        byte [] trailer = new byte [8];
        
        trailer[0] = (byte) (crc);
        trailer[1] = (byte) (crc >>  8);
        trailer[2] = (byte) (crc >> 16);
        trailer[3] = (byte) (crc >> 24);
        
        trailer[4] = (byte) (length);
        trailer[5] = (byte) (length >>  8);
        trailer[6] = (byte) (length >> 16);
        trailer[7] = (byte) (length >> 24);
        
        out.write (trailer);
        // After end the deflater cannot be used again, so finish must be the last call on this
        // encoder.
        deflater.end();

    }
    
    @Override
    public final void write (byte [] data, int len) throws IOException {
        
        deflaterStream.write (data, 0, len);
        crc.update (data, 0, len);

    }
    
}
