/*
 * Runs CopyTask, DeleteTask, CrcVerifier and ScanTask directly, with a null progress listener, on
 * real temp folders and zip files, then reads the file system back to check the outcome. Copy
 * clashes go to a callback that answers through setChoice, so each test scripts its answers; a
 * move onto its own folder must never ask. The archive test extracts entries, then verifies CRCs
 * before and after one stored byte is changed. The search test finds names by terms, including
 * names inside a zip below the searched folder.
 */
package it.medieval.library.extract;

import static it.medieval.library.vfs.archive.ArchiveFileSystemTest.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.medieval.dualfm_xt.FileType;
import it.medieval.dualfm_xt.SearchFilter;
import it.medieval.library.search.SearchFileSystem;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tasks ActionTask runs, started as it starts them (setNode with its listener, here none).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The local file system singleton, used both to list sources and as the copy destination.
     */
    private static final LocalFileSystem LOCAL = LocalFileSystem.getInstance();

    /**
     * Creates name under the temp root and writes the same content to every relative path, making
     * subfolders as needed. With no files given, it only makes the empty folder.
     */
    private File folder(String name, String content, String... files) throws Exception {
        final File dir = new File(tmp.getRoot(), name);
        dir.mkdirs();
        for (String f : files) {
            new File(dir, f).getParentFile().mkdirs();
            Files.write(new File(dir, f).toPath(), content.getBytes());
        }
        return dir;
    }

    /**
     * The tasks take a FolderListing of what to act on, so sources are passed as the listing of
     * their folder.
     */
    private static FolderListing list(File dir) {
        return LOCAL.list(new Path(dir.getPath()));
    }

    private static String text(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /**
     * Sorted so that assertions do not depend on listing order.
     */
    private static List<String> names(FolderListing listing) {
        final List<String> names = new ArrayList<String>();
        for (Object e : listing.getAll()) names.add(e.toString());
        Collections.sort(names);
        return names;
    }

    /**
     * The null listener checks that the tasks run with no progress callback; a false return fails
     * the test.
     */
    private static void run(Task task) {
        assertTrue(task.run(null));
    }

    @Test
    public void copyAnswersEachClash() throws Exception {
        final File src = folder("src", "new", "a.txt", "b.txt", "c.txt");
        final File dst = folder("dst", "old", "a.txt", "b.txt", "c.txt");
        // The answers are indexed by the first letter of the clashing name, and applyToAll is
        // false, so every clash asks again.
        final ConflictAction[] answers = { ConflictAction.SKIP, ConflictAction.RENAME, ConflictAction.OVERWRITE };

        // For b.txt, 'b' - 'a' = 1 selects RENAME; a.txt gets SKIP and c.txt gets OVERWRITE.
        run(new CopyTask(c -> c.setChoice(answers[c.item.getName().charAt(0) - 'a'], false),
                list(src), LOCAL, new Path(dst.getPath()), false));

        // SKIP leaves a.txt old. RENAME keeps b.txt old and writes the copy under the first free
        // name "[1] b.txt". OVERWRITE replaces c.txt.
        assertEquals("old", text(dst, "a.txt"));
        assertEquals("old", text(dst, "b.txt"));
        assertEquals("new", text(dst, "[1] b.txt"));
        assertEquals("new", text(dst, "c.txt"));
    }

    @Test
    public void applyToAllAnswersLaterClashesOfThatKind() throws Exception {
        final File src = folder("src", "new", "a.txt", "b.txt");
        // "[1] a.txt" is already taken, so renaming a.txt must move on to "[2] a.txt".
        final File dst = folder("dst", "old", "a.txt", "b.txt", "[1] a.txt");
        final int[] asked = { 0 };

        // The second argument, true, applies RENAME to every later clash of this kind.
        run(new CopyTask(c -> { asked[0]++; c.setChoice(ConflictAction.RENAME, true); },
                list(src), LOCAL, new Path(dst.getPath()), false));

        // Only the first clash asked; b.txt was renamed to its first free name without a call.
        assertEquals(1, asked[0]);
        assertEquals("new", text(dst, "[2] a.txt"));
        assertEquals("new", text(dst, "[1] b.txt"));
    }

    @Test
    public void moveMovesButNotOntoItself() throws Exception {
        final File src = folder("src", "data", "a.txt", "sub/b.txt");
        final File dst = folder("dst", "");

        // Moving the folder's content into the folder it is already in must change nothing and
        // raise no clash; the callback throws if it is ever asked.
        run(new CopyTask(c -> { throw new AssertionError("asked"); }, list(src), LOCAL, new Path(src.getPath()), true));
        assertEquals(Arrays.asList("a.txt", "sub"), names(list(src)));

        // A null callback is enough here because the empty destination gives no clash. After the
        // move, src is empty and the subfolder arrives with its file.
        run(new CopyTask(null, list(src), LOCAL, new Path(dst.getPath()), true));
        assertEquals(Arrays.asList(), names(list(src)));
        assertEquals("data", text(dst, "sub/b.txt"));
        assertEquals("data", text(dst, "a.txt"));
    }

    @Test
    public void deleteRemovesTree() throws Exception {
        final File root = folder("root", "x", "keep/a.txt", "keep/deep/b.txt", "c.txt");
        // DeleteTask gets root's listing, so it removes root's content, subfolders and all, while
        // root itself stays listable.
        run(new DeleteTask(list(root)));
        assertEquals(Arrays.asList(), names(list(root)));
    }

    @Test
    public void extractsAndTestsArchive() throws Exception {
        final File zip = new File(tmp.getRoot(), "a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            final byte[] data = "hello world".getBytes();
            final CRC32 crc = new CRC32();
            crc.update(data);
            // STORED keeps "hello world" as raw bytes in the file, so it can be found and altered
            // later. ZipOutputStream needs the size and CRC of a STORED entry before its data is
            // written.
            final ZipEntry stored = new ZipEntry("top.txt");
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(data.length);
            stored.setCrc(crc.getValue());
            z.putNextEntry(stored);
            z.write(data);
            // b.txt uses the default DEFLATED method, and its folder "in" exists only through the
            // entry name.
            z.putNextEntry(new ZipEntry("in/b.txt"));
            z.write("inner".getBytes());
        }
        final File out = folder("out", "");
        final ArchiveFileSystem archive = new ArchiveFileSystem(local(zip), ArchiveType.Zip);

        // Copying the archive's root listing to a local folder is the extraction, and the implied
        // folder in/ is created on the way.
        run(new CopyTask(null, archive.list(null), LOCAL, new Path(out.getPath()), false));
        assertEquals("hello world", text(out, "top.txt"));
        assertEquals("inner", text(out, "in/b.txt"));

        final CrcVerifier intact = new CrcVerifier(archive);
        run(intact);
        // A null snapshot means no entry failed its CRC check.
        assertNull(intact.snapshot());

        // One changed byte of the stored data fails its CRC.
        final byte[] bytes = Files.readAllBytes(zip.toPath());
        // ISO-8859-1 maps each byte to one char, so this index is the byte offset of the stored
        // text, which only the entry data contains.
        final int at = new String(bytes, "ISO-8859-1").indexOf("hello world");
        try (RandomAccessFile raf = new RandomAccessFile(zip, "rw")) {
            raf.seek(at);
            // "hello world" becomes "jello world", so the CRC stored for top.txt no longer
            // matches.
            raf.write('j');
        }
        final CrcVerifier broken = new CrcVerifier(new ArchiveFileSystem(local(zip), ArchiveType.Zip));
        run(broken);
        // A failing entry is reported as "name:" at the start of the snapshot. The deflated b.txt
        // was not touched, so it must not be reported.
        assertTrue(broken.snapshot(), broken.snapshot().startsWith("top.txt:"));
        assertFalse(broken.snapshot().contains("b.txt"));
    }

    @Test
    public void searchFindsByTermsAlsoInsideArchives() throws Exception {
        final File root = folder("root", "x", "report.txt", "report-old.txt", "notes.txt", "sub/report2.txt");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            z.putNextEntry(new ZipEntry("in/report3.txt"));
            z.write("x".getBytes());
        }
        // With "report -old", names containing "report" are kept and those containing "old" are
        // dropped; notes.txt and report-old.txt must not be found.
        final SearchFilter filter = new SearchFilter("report -old", true, Arrays.asList(FileType.DOC), false, -1L, -1L, 0L, 0L);
        // The scan starts at root, so it covers sub/ and the inside of pack.zip.
        final ScanTask scan = new ScanTask(LOCAL, new Path(root.getPath()), filter);

        run(scan);

        // report3.txt comes from in/ inside pack.zip, and names() sorts, so the order is
        // alphabetical.
        assertEquals(Arrays.asList("report.txt", "report2.txt", "report3.txt"), names(scan.snapshot()));
        // The results browse as one flat folder.
        assertEquals(3, names(new SearchFileSystem(scan.snapshot()).list(null)).size());
    }
}
