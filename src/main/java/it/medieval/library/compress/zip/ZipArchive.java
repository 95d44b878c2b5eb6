/*
 * Lists a zip with zip4j and hands out entry streams that carry their own integrity check. open
 * maps each file header to an info type that tells how the entry can be checked. openEntry sets
 * the password on the shared ZipFile, opens zip4j's stream and wraps it in EntryStream. At the end
 * of the data, EntryStream pairs the stored and computed CRC or, for AES, calls authenticate to
 * recompute the code from the file. open must run before the other methods, which all read
 * headers.
 */
package it.medieval.library.compress.zip;

import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.archive.core.IndexedReader;
import it.medieval.library.archiver.signed.SignedEntryInfo;
import it.medieval.library.compress.format.NoCrcEntry;
import it.medieval.library.compression.zip.ZipEntryInfo;
import it.medieval.library.exception.DataFormatException;
import it.medieval.library.exception.WrongPasswordException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.AESExtraDataRecord;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.AesVersion;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Reads a zip file through zip4j, which decrypts both ZipCrypto and AES entries. The info of an
 * AES entry is a SignedEntryInfo whose level is the AES vendor version.
 */
public final class ZipArchive extends IndexedReader {

	private final ZipFile zip;
	private List<FileHeader> headers;
	
	public ZipArchive(File file, long fileSize) {
		
		super(file);
		this.zip = new ZipFile(file);
		
	}
	
	@Override
	public final void open() throws DataFormatException, IOException {
		
		try {
			headers = zip.getFileHeaders();
		} catch(ZipException e) {
			throw new DataFormatException("ZipArchive->open) " + e.getMessage());
		}
		
		for(FileHeader h: headers) {
			
			String name    = normalize(h.getFileName(), h.isDirectory());
			Date   date    = new Date(h.getLastModifiedTimeEpoch());
			int    crc     = h.isDirectory()? 0: (int) h.getCrc();
			int    packed  = h.isDirectory()? 0: (int) h.getCompressedSize();
			int    size    = h.isDirectory()? 0: (int) h.getUncompressedSize();
			
			// Choosing the info type: not AES gives EntryInfo with the CRC; AES vendor version 1
			// gives SignedEntryInfo level 1, still with the CRC; any other AES version gives
			// Ae2EntryInfo, which stores 0 for the CRC.
			if(h.getEncryptionMethod() != EncryptionMethod.AES) {
				addEntry(new EntryInfo(name, h.getFileComment(), date, crc, packed, size));
			} else if(h.getAesExtraDataRecord().getAesVersion() == AesVersion.ONE) {
				addEntry(new SignedEntryInfo(name, h.getFileComment(), date, crc, packed, size, 1));
			} else {
				addEntry(new Ae2EntryInfo(name, h.getFileComment(), date, packed, size));
			}
			
		}
		
	}
	
	/**
	 * A directory reads as empty. An encrypted entry needs the right password: a missing one, or
	 * one that fails zip4j's check, throws WrongPasswordException.
	 */
	@Override
	public final InputStream openEntry(String entry, String password) throws DataFormatException, WrongPasswordException, IOException {
		
		FileHeader  h = headers.get(indexOf(entry));
		InputStream in;
		
		if(h.isDirectory()) {
			return new ByteArrayInputStream(new byte[0]);
		}
		// Checked before zip4j is touched, so an empty password fails the same way as a missing
		// one; unencrypted entries accept any password, null included.
		if(h.isEncrypted() && (password == null || password.length() <= 0)) {
			throw new WrongPasswordException("ZipArchive->openEntry) A password is needed for " + entry);
		}
		
		try {
			// The password is only used while the entry stream is set up.
			synchronized(zip) {
				zip.setPassword(password != null? password.toCharArray(): null);
				in = zip.getInputStream(h);
			}
		} catch(ZipException e) {
			throw e.getType() == ZipException.Type.WRONG_PASSWORD? new WrongPasswordException(e.getMessage()): new DataFormatException(e.getMessage());
		}
		
		return new EntryStream(in, h, password);
		
	}
	
	@Override
	public final boolean isEncrypted() {
		
		for(FileHeader h: headers) {
			if(h.isEncrypted()) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Null when the archive has no comment, as for the other formats.
	 */
	@Override
	public final String getComment() {
		
		try {
			String comment = zip.getComment();
			return comment != null && comment.length() > 0? comment: null;
		} catch(ZipException e) {
			return null;
		}
		
	}
	
	/**
	 * HMAC-SHA1 over the encrypted data of an AES entry, keyed with the part of the PBKDF2 key
	 * that follows the AES key, as the AES zip format defines it. Returns the stored and the
	 * computed 10-byte code.
	 */
	private final byte[][] authenticate(FileHeader h, String password) throws IOException {
		
		AesKeyStrength   strength = h.getAesExtraDataRecord().getAesKeyStrength();
		RandomAccessFile raf      = new RandomAccessFile(file, "r");
		
		try {
			
			// The data follows the local header: 30 bytes, then the name and extra field.
			raf.seek(h.getOffsetLocalHeader() + 26);
			// The two little-endian 16-bit lengths at offset 26 are the name length and the
			// extra-field length, each read low byte first. Example: a 5-byte name and an 11-byte
			// extra field put the data at the local header offset + 46.
			long start = h.getOffsetLocalHeader() + 30 + (raf.read() | raf.read() << 8) + (raf.read() | raf.read() << 8);
			
			byte[] salt = new byte[strength.getSaltLength()];
			raf.seek(start);
			raf.readFully(salt);
			
			int    keyLength = strength.getKeyLength(), macLength = strength.getMacLength();
			// Derives keyLength + macLength + 2 bytes with PBKDF2-HMAC-SHA1 over 1000 rounds: the
			// AES key, then the MAC key, then the 2-byte verifier; for AES-256 that is 32 + 32 + 2
			// = 66 bytes. password is non-null here because openEntry rejects encrypted entries
			// without one.
			byte[] keys      = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
				new PBEKeySpec(password.toCharArray(), salt, 1000, (keyLength + macLength + 2) * 8)).getEncoded();
			Mac    mac       = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keys, keyLength, macLength, "HmacSHA1"));
			
			// Salt, 2-byte password verifier, data, 10-byte code.
			raf.seek(start + salt.length + 2);
			byte[] buff = new byte[16 * 1024];
			// The packed size counts salt, verifier and code, so they are taken off: an AES-256
			// entry packed to 100 bytes has 100 - 16 - 2 - 10 = 72 data bytes, read in chunks of
			// up to 16 KiB.
			for(long left = h.getCompressedSize() - salt.length - 2 - 10; left > 0; ) {
				int read = (int) Math.min(buff.length, left);
				raf.readFully(buff, 0, read);
				mac.update(buff, 0, read);
				left -= read;
			}
			
			byte[] stored = new byte[10];
			raf.readFully(stored);
			return new byte[][] {stored, Arrays.copyOf(mac.doFinal(), 10)};
			
		} catch(java.security.GeneralSecurityException e) {
			throw new IOException(e.toString());
		} finally {
			raf.close();
		}
		
	}
	
	/**
	 * Big-endian bytes of the low 32 bits: 0x1A2B3C4D becomes {0x1A, 0x2B, 0x3C, 0x4D}.
	 */
	private static final byte[] toBytes(long crc) {
		return new byte[] {(byte) (crc >>> 24), (byte) (crc >>> 16), (byte) (crc >>> 8), (byte) crc};
	}
	
	/**
	 * The stream of one entry. Once read to its end it holds the stored and the computed check
	 * value of the entry (see ZipEntryInfo). zip4j's own check of a ZipCrypto entry fails at the
	 * end when a wrong password passed the header check: that is a WrongPasswordException too.
	 */
	private final class EntryStream extends FilterInputStream implements ZipEntryInfo {
		
		private final FileHeader header;
		private final String     password;
		private final CRC32      crc = new CRC32();
		private byte[][]         check;
		
		private EntryStream(InputStream in, FileHeader header, String password) {
			
			super(in);
			this.header   = header;
			this.password = password;
			
		}
		
		@Override
		public final int read() throws IOException {
			
			byte[] one = new byte[1];
			// Goes through the array read so single-byte reads also feed the CRC and reach the end
			// check; the mask keeps results in 0 to 255, apart from -1.
			return read(one, 0, 1) == 1? one[0] & 0xFF: -1;
			
		}
		
		@Override
		public final int read(byte[] b, int off, int len) throws IOException {
			
			int read;
			
			try {
				read = in.read(b, off, len);
			} catch(ZipException e) {
				if(e.getType() == ZipException.Type.WRONG_PASSWORD) {
					throw new WrongPasswordException(e.getMessage());
				}
				// Other zip4j errors pass through unchanged; a CRC mismatch alone becomes the end
				// of the stream, and since crc has seen every byte, the computed value then
				// differs from the stored one.
				if(e.getType() != ZipException.Type.CHECKSUM_MISMATCH) {
					throw e;
				}
				// zip4j checks the CRC after the whole entry was read: the check values tell it.
				read = -1;
			}
			
			if(read > 0) {
				crc.update(b, off, read);
			} else if(read == -1 && check == null) {
				check = header.getEncryptionMethod() == EncryptionMethod.AES? authenticate(header, password):
					new byte[][] {toBytes(header.getCrc()), toBytes(crc.getValue())};
			}
			return read;
			
		}
		
		@Override
		public final byte[] getStoredCheck() {
			return check != null? check[0]: null;
		}
		
		@Override
		public final byte[] getComputedCheck() {
			return check != null? check[1]: null;
		}
		
	}
	
	/**
	 * An AES entry of version 2 stores 0 in place of its CRC.
	 */
	private static final class Ae2EntryInfo extends SignedEntryInfo implements NoCrcEntry {
		
		private Ae2EntryInfo(String name, String comment, Date date, int packedSize, int size) {
			super(name, comment, date, 0, packedSize, size, 2);
		}
		
	}
	
}
