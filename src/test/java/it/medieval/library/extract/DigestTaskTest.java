/*
 * Runs DigestTask over a local file, a local folder and a zip entry, and checks the Snapshot it
 * last reports through onStatus. For a file, the snapshot carries the CRC32, MD5 and SHA-1 as
 * lowercase hex, each compared with the JDK's own CRC32 and MessageDigest. For a folder, it
 * carries the folder and file counts and the byte total. For a zip entry, it carries the computed
 * CRC beside the one stored in the archive, including a case where the stored value was altered on
 * disk.
 */
package it.medieval.library.extract;

import static it.medieval.library.vfs.archive.ArchiveFileSystemTest.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file info's digest, run as ActionTask INFO runs it; the results are in its last snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class DigestTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs the task synchronously and asserts that it returns true. It keeps only the last
     * onStatus snapshot and drops every onProgress one, so it returns null if onStatus never
     * fires. The one-slot array lets the anonymous listener store into it.
     */
    private static Snapshot digest(FileEntry entry) {
        final Snapshot[] last = new Snapshot[1];
        assertTrue(new DigestTask(entry).run(new ProgressListener() {
            public void onProgress(Snapshot snapshot) {
            }

            public void onStatus(Snapshot snapshot) {
                last[0] = snapshot;
            }
        }));
        return last[0];
    }

    private static String sum(String algorithm, byte[] data) throws Exception {
        final byte[] d = MessageDigest.getInstance(algorithm).digest(data);
        // BigInteger(1, d) reads the digest as a positive number, and the width d.length * 2 keeps
        // leading zeros. A 16-byte MD5 gives %032x, so a digest starting with byte 0x0a prints
        // "0a…" and not "a…".
        return String.format("%0" + (d.length * 2) + "x", new BigInteger(1, d));
    }

    private static String crc(byte[] data) {
        final CRC32 crc = new CRC32();
        crc.update(data);
        // %08x pads the 32-bit value held in the long, so 0xabc prints as 00000abc.
        return String.format("%08x", crc.getValue());
    }

    /**
     * Makes the parent folders first so nested names such as x/y/c work; the file holds size zero
     * bytes.
     */
    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    @Test
    public void fileSumsAreTheJdkOnes() throws Exception {
        final byte[] data = new byte[70000];
        // The fixed seed gives the same data on every run, so a failure can be reproduced.
        new Random(2).nextBytes(data);
        final File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), data);

        final Snapshot s = digest(local(f));
        // The CRC and MD5 each end with a newline, while the SHA-1 sits bare in path.path.
        assertEquals(crc(data) + "\n", s.baseNode.toString());
        assertEquals(sum("MD5", data) + "\n", s.node.toString());
        assertEquals(sum("SHA-1", data), s.path.path);
    }

    @Test
    public void folderGivesItsCountsAndBytes() throws Exception {
        final File root = tmp.newFolder("root");
        write(new File(root, "a"), 3);
        write(new File(root, "x/b"), 5);
        write(new File(root, "x/y/c"), 7);
        new File(root, "z").mkdir();

        // Below root there are three folders (x, x/y and the empty z) and three files (a, b, c),
        // so both halves of total are 3. Root itself is not counted.
        final Snapshot s = digest(local(root));
        // Folders in the high half, files in the low half.
        assertEquals((3L << 32) | 3, s.total);
        // progress is the byte sum of the three files: 3 + 5 + 7 = 15.
        assertEquals(15, s.progress);
    }

    @Test
    public void zipEntryGivesItsStoredCrcBesideTheComputedOne() throws Exception {
        final byte[] data = "checked data, checked data".getBytes();
        final File zip = new File(tmp.getRoot(), "a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("a.txt"));
            z.write(data);
        }
        // With an intact archive, both CRCs appear, joined by a newline, and they are equal.
        assertEquals(crc(data) + "\n" + crc(data), digest(entry(zip)).baseNode.toString());

        // A stored CRC that doesn't match: the one in the central directory, little-endian.
        final int at = new String(Files.readAllBytes(zip.toPath()), "ISO-8859-1").indexOf("PK\1\2") + 16;
        // Decoding as ISO-8859-1 gives one char per byte, so the string index is the byte offset.
        // The first central directory header belongs to the only entry, and in the ZIP format its
        // CRC-32 field sits 16 bytes after the signature. The four bytes, written little-endian,
        // read back as 0x12345678.
        try (RandomAccessFile raf = new RandomAccessFile(zip, "rw")) {
            raf.seek(at);
            raf.write(new byte[] { 0x78, 0x56, 0x34, 0x12 });
        }
        // Only the stored value changed. The computed CRC still matches the data, so it stays
        // first and now differs from the stored one.
        assertEquals(crc(data) + "\n12345678", digest(entry(zip)).baseNode.toString());
    }

    private static FileEntry entry(File zip) throws Exception {
        // Opens the zip as a folder and takes the first entry of its root listing; each test zip
        // here holds one file.
        return (FileEntry) new ArchiveFileSystem(local(zip), ArchiveType.Zip).list(null).getFiles().get(0);
    }
}
