/*
 * Builds a zip with the JDK, an encrypted zip with zip4j, a tar with Commons Compress and a gzip
 * with the project's GzipWriter, then opens each as an ArchiveFileSystem over the file's local
 * FileEntry. Listings, stream contents, archive and entry comments, entry info and password
 * handling are checked against what was written. local is public and static because the other
 * tests use it to get a file's entry the same way.
 */
package it.medieval.library.vfs.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.medieval.library.archive.core.Encoder;
import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.archive.gzip.GzipWriter;
import it.medieval.library.archiver.signed.SignedEntryInfo;
import it.medieval.library.compress.format.NoCrcEntry;
import it.medieval.library.compression.zip.ZipEntryInfo;
import it.medieval.library.exception.WrongPasswordException;
import it.medieval.library.files.Hex;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Archives opened as folders the way ActionTask opens them: from the local entry of the file.
 */
public class ArchiveFileSystemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Finds f's entry by listing its parent through LocalFileSystem and matching the name. f must
     * already exist, or this fails with an AssertionError.
     */
    public static FileEntry local(File f) {
        for (Object e : LocalFileSystem.getInstance().list(new Path(f.getParent())).getAll()) {
            if (((FileEntry) e).getName().equals(f.getName())) return (FileEntry) e;
        }
        throw new AssertionError(f + " not listed");
    }

    /**
     * Reads the whole stream as UTF-8 and closes it even when reading throws.
     */
    static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Keeps listing order, unlike the sorted helpers elsewhere, and appends "/" to folders so that
     * a folder and a file of the same name differ.
     */
    private static List<String> names(FolderListing listing) {
        final List<String> names = new ArrayList<String>();
        for (Object e : listing.getAll()) {
            names.add(e + (((FileEntry) e).isDirectory() ? "/" : ""));
        }
        return names;
    }

    @Test
    public void zipListsImpliedFoldersAndReadsEntries() throws Exception {
        final File f = tmp.newFile("a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            // Sets both an archive comment and an entry comment, read back by getComment and
            // info.comment.
            z.setComment("made by a test");
            final ZipEntry top = new ZipEntry("top.txt");
            top.setComment("note");
            z.putNextEntry(top);
            z.write("top".getBytes());
            // "empty/" is an explicit folder entry; a and a/b have no entries of their own and
            // exist only through c.txt's name.
            z.putNextEntry(new ZipEntry("empty/"));
            z.putNextEntry(new ZipEntry("a/b/c.txt"));
            z.write("deep".getBytes());
        }
        final ArchiveFileSystem fs = new ArchiveFileSystem(local(f), ArchiveType.Zip);

        // The root keeps archive order, with the implied a/ last; b/ appears only inside a.
        assertEquals(Arrays.asList("top.txt", "empty/", "a/"), names(fs.list(null)));
        assertEquals(Arrays.asList("b/"), names(fs.list(new Path("a"))));
        assertEquals("deep", read(fs.openStream(new Path("a/b"), new FileName("c.txt"), 4)));
        // A folder entry opened as a stream reads as empty.
        assertEquals("", read(fs.openEntry("empty/")));
        assertEquals("made by a test", fs.getComment());
        assertFalse(fs.isEncrypted());

        // The file info compares the stored checksum with the CRC that DigestTask prints.
        final EntryInfo info = ((ArchiveEntry) fs.list(null).getAll().get(0)).getInfo();
        // The JDK's CRC, formatted by Hex.toHexLong, must equal the stored checksum bytes
        // formatted by Hex.toHex.
        final CRC32 crc = new CRC32();
        crc.update("top".getBytes());
        assertEquals(Hex.toHexLong(crc.getValue()), Hex.toHex(info.checksum));
        // This is 3, the length of "top".
        assertEquals(3, info.unpackedSize);
        assertEquals("note", info.comment);
    }

    @Test
    public void encryptedZipOpensOnlyWithItsPassword() throws Exception {
        final File f = new File(tmp.getRoot(), "s.zip");
        // zip4j creates the file on the first addStream; both entries use the password "secret".
        final ZipFile zip = new ZipFile(f, "secret".toCharArray());
        zip.addStream(new ByteArrayInputStream("aes data".getBytes()), encrypted("s.txt", EncryptionMethod.AES));
        zip.addStream(new ByteArrayInputStream("std data".getBytes()), encrypted("z.txt", EncryptionMethod.ZIP_STANDARD));
        final ArchiveFileSystem fs = new ArchiveFileSystem(local(f), ArchiveType.Zip);

        // isPasswordAccepted only tests a password; opening an entry still needs setPassword.
        assertTrue(fs.isEncrypted());
        assertFalse(fs.isPasswordAccepted("wrong"));
        assertTrue(fs.isPasswordAccepted("secret"));
        // Both a null password and a wrong one must raise WrongPasswordException on open.
        for (String password : new String[] { null, "wrong" }) {
            fs.setPassword(password);
            try {
                fs.openEntry("s.txt");
                fail("opened with " + password);
            } catch (WrongPasswordException e) {
                // expected
            }
        }

        fs.setPassword("secret");
        // z.txt uses the older zip encryption, s.txt uses AES, and one password opens both.
        assertEquals("std data", read(fs.openEntry("z.txt")));
        final InputStream in = fs.openEntry("s.txt");
        assertEquals("aes data", read(in));
        // Stored and computed authentication codes of the AES entry.
        final ZipEntryInfo check = (ZipEntryInfo) in;
        assertEquals(10, check.getStoredCheck().length);
        assertArrayEquals(check.getStoredCheck(), check.getComputedCheck());
        // getEntry(0) is s.txt, the first one added. zip4j writes AES as AE-2 by default, which
        // stores no CRC, so the entry counts as a NoCrcEntry.
        assertEquals(2, ((SignedEntryInfo) fs.getEntry(0)).authLevel);
        assertTrue(fs.getEntry(0) instanceof NoCrcEntry);
    }

    private static ZipParameters encrypted(String name, EncryptionMethod method) {
        // Only the method is chosen; other AES settings are left at zip4j's defaults.
        final ZipParameters p = new ZipParameters();
        p.setFileNameInZip(name);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(method);
        return p;
    }

    @Test
    public void tarAndGzipListAndRead() throws Exception {
        final File t = tmp.newFile("a.tar");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(t))) {
            // The name is over 100 characters, more than a plain tar header holds, and Commons
            // Compress's default long-file mode would throw; GNU mode stores it in an extra
            // header.
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            final TarArchiveEntry e = new TarArchiveEntry("dir/" + "n".repeat(120) + ".txt");
            // A tar entry needs its size before putArchiveEntry, and it must match the 4 bytes
            // written.
            e.setSize(4);
            out.putArchiveEntry(e);
            out.write("tar!".getBytes());
            out.closeArchiveEntry();
        }
        assertEquals(ArchiveType.Tar, ArchiveFileSystem.findByMimeType("application/x-gtar"));
        final ArchiveFileSystem tar = new ArchiveFileSystem(local(t), ArchiveType.Tar);
        // The long name shows up as the folder dir/ at the root.
        assertEquals(Arrays.asList("dir/"), names(tar.list(null)));
        final FileEntry leaf = (FileEntry) tar.list(new Path("dir")).getAll().get(0);
        // Reads the leaf by the path and file name of its own listed entry, so the long name is
        // never retyped.
        assertEquals("tar!", read(tar.openStream(leaf.getPath(), leaf.getFileName(), 4)));
        // Tar stores no checksum of entry data, so its entries are NoCrcEntry too.
        assertTrue(tar.getEntry(0) instanceof NoCrcEntry);

        final File g = tmp.newFile("a.gz");
        final GzipWriter w = new GzipWriter(g);
        w.open();
        // The name is given with a leading slash, yet the listing below must show plain
        // "hello.txt".
        final Encoder enc = w.prepareEncode("/hello.txt", null, 5, 0L, 0x8, 9);
        enc.write("hello".getBytes(), 5);
        enc.finish();
        // finish ends the entry before close ends the file.
        w.close();
        final ArchiveFileSystem gz = new ArchiveFileSystem(local(g), ArchiveType.GZip);
        // The gzip file lists as a single file named from its stored name.
        assertEquals(Arrays.asList("hello.txt"), names(gz.list(null)));
        assertEquals("hello", read(gz.openEntry("hello.txt")));
    }
}
