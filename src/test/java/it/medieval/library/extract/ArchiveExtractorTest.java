/*
 * Builds a small source tree, archives it with ArchiveExtractor under given ArchiveSettings, and
 * reads every entry back with the matching reader. Names and contents are compared against an
 * expected map. The tree holds a short text, 100000 seeded random bytes in sub/b.bin, an empty
 * file two levels down and an empty folder recorded as empty/ with no content. Contents are
 * ISO-8859-1 strings, which map each byte to one char, so binary data compares exactly.
 */
package it.medieval.library.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.medieval.dualfm_xt.ArchiveSettings;
import it.medieval.library.archive.core.ArchiveReader;
import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.archive.gzip.GzipReader;
import it.medieval.library.compress.tar.TarArchive;
import it.medieval.library.compress.zip.ZipArchive;
import it.medieval.library.exception.WrongPasswordException;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Archives made the way ActionTask N_ARCHIVE makes them, read back with the archive readers.
 */
public class ArchiveExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File src;
    /**
     * Maps each entry name to its content. Folders appear with a trailing slash and empty content.
     */
    private final TreeMap<String, String> expected = new TreeMap<String, String>();

    @Before
    public void makeTree() throws IOException {
        src = tmp.newFolder("src");
        final byte[] big = new byte[100000];
        // The fixed seed makes the random content the same on every run.
        new Random(1).nextBytes(big);
        put("a.txt", "alpha alpha alpha".getBytes("ISO-8859-1"));
        put("sub/b.bin", big);
        put("sub/deeper/c.txt", new byte[0]);
        new File(src, "empty").mkdir();
        expected.put("empty/", "");
    }

    private void put(String name, byte[] data) throws IOException {
        final File f = new File(src, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        expected.put(name, new String(data, "ISO-8859-1"));
    }

    private File archive(File from, ArchiveType type, String name, String password, int encryption, int level) throws IOException {
        final File out = tmp.newFolder();
        final LocalFileSystem fs = LocalFileSystem.getInstance();
        // The task receives the listing of from's children, so entry names are relative to from,
        // for example sub/b.bin and not src/sub/b.bin.
        final ArchiveExtractor task = new ArchiveExtractor(fs.list(new Path(from.getPath())),
                new ArchiveSettings(type, name, password, encryption, level), fs, new Path(out.getPath()));
        // run must report success, and snapshot gives the name of the archive it wrote inside out.
        assertTrue(task.run(null));
        return new File(out, task.snapshot());
    }

    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), "ISO-8859-1");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    /** Name and content of every entry. */
    private static TreeMap<String, String> contents(ArchiveReader reader, String password) throws IOException {
        reader.open();
        final TreeMap<String, String> found = new TreeMap<String, String>();
        for (int i = 0; i < reader.getEntryCount(); i++) {
            final EntryInfo info = reader.getInfo(i);
            // Every entry, folders included, is opened and read, so the map holds the same keys as
            // expected.
            found.put(info.name, read(reader.openEntry(info.name, password)));
        }
        return found;
    }

    @Test
    public void zipAtEachEncryptionLevelOpensOnlyWithItsPassword() throws IOException {
        final File plain = archive(src, ArchiveType.Zip, "plain.zip", null, 0, 9);
        assertEquals(expected, contents(new ZipArchive(plain, plain.length()), null));

        // The dialog's levels: 0 standard, 1..3 AES.
        for (int level = 0; level <= 3; level++) {
            // Levels 0 to 3 pair with compression levels 1, 3, 5 and 7, and each archive must open
            // with secret.
            final File zip = archive(src, ArchiveType.Zip, "out.zip", "secret", level, 1 + 2 * level);
            assertEquals(expected, contents(new ZipArchive(zip, zip.length()), "secret"));

            final ZipArchive reader = new ZipArchive(zip, zip.length());
            reader.open();
            try {
                // Without a password, opening an entry must throw WrongPasswordException at every
                // level.
                reader.openEntry("a.txt", null);
                fail("opened without a password at level " + level);
            } catch (WrongPasswordException refused) {
            }
            try {
                // A password differing only in one letter's case must fail with an IOException,
                // either on opening or while reading.
                read(reader.openEntry("a.txt", "secreT"));
                fail("opened with a wrong password at level " + level);
            } catch (IOException refused) {
            }
        }
    }

    @Test
    public void tarKeepsFoldersAndContent() throws IOException {
        final File tar = archive(src, ArchiveType.Tar, "out.tar", null, 0, 5);
        // Tar data comes in 512-byte blocks, so the file length must be a whole number of them.
        assertEquals(0, tar.length() % 512);
        assertEquals(expected, contents(new TarArchive(tar, tar.length()), null));
    }

    @Test
    public void gzipHoldsOneFile() throws IOException {
        final File one = tmp.newFolder("one");
        Files.copy(new File(src, "sub/b.bin").toPath(), new File(one, "b.bin").toPath());
        // Gzip holds a single file, so the source folder contains only a copy of b.bin.
        final File gz = archive(one, ArchiveType.GZip, "b.bin.gz", null, 0, 9);
        final TreeMap<String, String> found = contents(new GzipReader(gz, gz.length()), null);
        // The one entry is named b.bin without the folder prefix, and its bytes match the
        // original.
        assertEquals(expected.get("sub/b.bin"), found.get("b.bin"));
        assertEquals(1, found.size());
    }
}
