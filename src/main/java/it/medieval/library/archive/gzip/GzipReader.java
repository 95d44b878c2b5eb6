/*
 * Reads a gzip file holding one member. open parses the fixed ten-byte header and the optional
 * extra, name, comment and header-CRC fields, adding every byte it consumes to position, so
 * position ends at the first compressed byte. It then skips the compressed data to read the
 * eight-byte footer with the CRC and the uncompressed size. openEntry later reopens the file,
 * skips to position and inflates from there, so open must succeed first. Until then header is
 * null, and the reader lists no entry and opens nothing.
 */
package it.medieval.library.archive.gzip;

import it.medieval.library.archive.core.ArchiveReader;
import it.medieval.library.archive.core.CrcCalculator;
import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.archive.core.EntryList;
import it.medieval.library.exception.DataFormatException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class GzipReader implements ArchiveReader {
		
	private final File file;
    private final long fileSize;
    /**
     * Null until open succeeds; every query checks it before use.
     */
    private GzipHeader header;
    /**
     * Offset of the compressed data. open and its helpers write it, and openEntry reads it.
     */
    private long position;
        
	public GzipReader(File file, long fileSize) {
		
		this.file     = file;
        // fileSize is used to find the footer, so it must equal the file's real length.
        this.fileSize = fileSize;
		
	}
        
    /**
     * Little-endian 16-bit value from the first two bytes; 0x34, 0x12 gives 0x1234.
     */
    private static final int readUnsignedShort (byte [] data) {
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }
    
    /**
     * Little-endian 32-bit value. The fourth byte lands in the sign bit, so callers mask with
     * 0xFFFFFFFFL when they need it unsigned.
     */
    private static final int readInt (byte [] data, int index) {
        return (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8) | ((data[index + 2] & 0xFF) << 16) | ((data[index + 3] & 0xFF) << 24);
    }
    
    /**
     * Skips the extra field: a two-byte length, then that many bytes read in chunks of at most
     * 256, each added to the header CRC and to position. A length of 600 is read as 256, 256 and
     * 88.
     */
    private final void readExtra (InputStream in, CrcCalculator crc) throws IOException {
            
        byte [] buff = new byte [256];
        int toRead;
        
        if(in.read (buff, 0, 2) != 2) {
            throw new IOException ("GZipReader->readExtra) Not able to read the extra data length.");
        }
        
        crc.update (buff, 0, 2);
        position += 2;
        
        toRead = readUnsignedShort (buff);
        
        while(toRead > 0) {
            
            int read = toRead < buff.length? toRead: buff.length;
            
            if(in.read (buff, 0, read) != read) {
                throw new IOException ("GZipReader->readExtra) Not enough bytes to read the extra data.");
            }
            
            crc.update (buff, 0, read);
            position += read;
            
            toRead   -= read;
            
        }
        
    }
    
    /**
     * Reads bytes up to a zero byte, turning each byte into the char with the same code, as
     * ISO-8859-1 does. position is raised before each read, so the terminating zero is counted
     * too.
     */
    private final String readStringz (InputStream in, CrcCalculator crc) throws IOException {
        
        StringBuffer buff = new StringBuffer ();
        
        while(true) {
            
            int  bb;
            position += 1;
            
            if((bb = in.read()) == -1) {
                throw new IOException ("GZipReader->readStrz) Not enough bytes to read a strz string.");
            }
            
            crc.update ((byte) bb);
            
            if((byte) bb == 0) {
                break;
            }
            
            buff.append ((char) bb);
            
        }
        
        return buff.toString();
        
    }

	@Override
	public final EntryInfo getInfo(int entry) {
		// A gzip file has one entry, so only index 0 gives info.
		return header != null && entry == 0? new GzipEntryInfo(header): null;
	}
	
	/**
	 * Returns null when entry or header is null, and throws DataFormatException when entry differs
	 * from header.name. The password is not used.
	 */
	@Override
	public final InputStream openEntry(String entry, String password) throws DataFormatException, IOException {
		
		InflaterInputStream in = null;
		
		if(entry != null && header != null) {
			
			InputStream src = null;
			
			if(header.name != null && header.name.equals(entry)) {

				// ok becomes true only once the inflater stream exists, so the finally block
				// closes the file only on failure. On success the caller owns the returned stream
				// and must close it.
				boolean ok  = false;
				
				try {
					
					src = new FileInputStream(file);
					
					// A short skip means the data start cannot be reached and counts as failure.
					// The Inflater(true) created next reads raw deflate data, since the gzip
					// header has already been skipped.
					if(position > 0 && src.skip(position) < position) {
						throw new IOException("GZipReader->prepareExtract) Can't move to the start of GZip compressed data.");
					}
				
					in = new InflaterInputStream(src, new Inflater(true));
					ok = true;
					
				} finally {
					
					if(!ok && src != null) {
						try {
							src.close();
						} catch (Exception ign) {}
					}
					
				}
				
			} else {
				throw new DataFormatException("GZipReader->prepareExtract) Given item name not found in the archive!");
			}
			
		}
		
		return in;
		
	}

	@Override
	public final boolean isEncrypted() {
		return false;
	}
	
	@Override
	public final boolean canExtract(String entry) {
		// Accepts any name; openEntry still rejects names other than the stored one.
		return true;
	}

	/**
	 * The prefix is ignored, since the archive has only one entry.
	 */
	@Override
	public final EntryList list(String prefix) {
		
		EntryList entries = new EntryList();
		if(header != null) {
			entries.addEntry(new GzipEntry(header));
		}
		return entries;
		
	}
	
	@Override
	public final String getArchivePath() {
		return file != null? file.toString(): null;
	}

	@Override
	public final void open() throws DataFormatException, IOException {
        
        InputStream in = new FileInputStream (file);
		
		try {

			byte []      data = new byte[10];
            CrcCalculator crc = null;
			
			if(in.read (data, 0, data.length) != data.length) {
				throw new IOException ("GZipReader->openArchive) Not enough bytes to load the GZip file header.");
			}
            
			// Checks the two gzip signature bytes, then requires the method byte to equal
			// Deflater.DEFLATED.
			if(data[0] != (byte) 0x1f || data[1] != (byte) 0x8b) {
				throw new DataFormatException ("GZipReader->openArchive) Invalid GZip header signature ID.");
			}
                                    
            if(data[2] != Deflater.DEFLATED) {
                throw new DataFormatException ("GZipReader->openArchive) Invalid compression method found.");
            }
            
            // The fixed header is ten bytes, so compressed data starts at offset 10 unless
            // optional fields follow.
            position = data.length;
            
            header              = new GzipHeader();
            header.flags        = new GzipFlags (data[3]);
            // Converts seconds to milliseconds; for example, a stamp of 2 gives 2000. The mask
            // keeps stamps above 0x7FFFFFFF positive.
            header.mtime        = (readInt (data, 4) & 0xFFFFFFFFL) * 1000;
            header.extraFlags   = data[8];
            header.osType       = data[9];
            
            // This CRC covers every header byte read, and it feeds the optional header-CRC check
            // below.
            crc = new CrcCalculator();
            crc.update (data);
            
            if(header.flags.hasExtra ()) {
                readExtra (in, crc);
            }
            
            if(header.flags.hasName ()) {
                
                header.name = readStringz (in, crc);
                
            } else {
                
                // Without a stored name, use the archive file name minus its extension
                header.name = file.getName ();
                
                // Drops only the last extension, so "data.tar.gz" becomes "data.tar". A name with
                // no dot is kept whole.
                int ext = header.name.lastIndexOf ('.');
                if(ext != -1) {
                    header.name = header.name.substring (0, ext);
                }
                
            }
        
            if(header.flags.hasComment ()) {
                header.comment = readStringz (in, crc);
            }
            
            if(header.flags.isHeaderCrc ()) {
                
                if(in.read (data, 0, 2) != 2) {
                    throw new IOException ("GZipReader->openArchive) Not able to read the CRC16 value for header.");
                }
                
                position += 2;
                
                // The stored 16-bit value must match the low 16 bits of the CRC over all header
                // bytes read so far.
                if(readUnsignedShort (data) != (crc.getValue () & 0xFFFF)) {
                    throw new DataFormatException ("GZipReader->openArchive) Invalid CRC16 check of the header data!");
                }
                
            }
            
            // Everything between the header and the eight-byte footer is compressed data. For
            // example, fileSize 100 and position 20 give 72 bytes.
            header.packedSize = fileSize - position - 8;
            
            // When packedSize is not positive nothing is skipped, and the footer is read right
            // after the header.
            if(header.packedSize > 0 && in.skip (header.packedSize) < header.packedSize) {
                throw new IOException ("GZipReader->openArchive) Can't reach the end-of-file to read footer.");
            }
            
            if(in.read (data, 0, 8) != 8) {
                throw new IOException ("GZipReader->openArchive) Not able to read the GZip file footer.");
            }
                                                    
            // The footer holds the CRC, then the uncompressed size, both little-endian; the size
            // is kept as a signed int.
            header.crc  = readInt (data, 0);
            header.size = readInt (data, 4);
                                            
		} catch (Throwable t) {
			
			// A failed open leaves no half-read header behind, so the archive shows no entry.
			header = null;
			throw t;
			
		} finally {
			
			in.close();
			
		}
		
	}

	@Override
	public final String getComment() {
		return header != null? header.comment: null;
	}
	
	@Override
	public final int getEntryCount() {
		// 1 after a successful open, otherwise 0.
		return header != null? 1: 0;
	}
	
}
