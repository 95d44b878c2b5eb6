/*
 * Walks one FolderNavigator from a temp folder into subfolders, into a zip opened as an
 * ArchiveFileSystem, and into a SearchFileSystem built from a listing. After each move it checks
 * the display name, the listing, whether it is in an archive and the current file system. Display
 * names in archives and searches use string resources, so AppResources is set up from the
 * Robolectric application first. A second test creates and renames folders through
 * LocalFileSystem, including a rename onto a name that is already taken.
 */
package it.medieval.library.vfs;

import static it.medieval.library.vfs.archive.ArchiveFileSystemTest.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.medieval.dualfm_xt.AppResources;
import it.medieval.dualfm_xt.R;
import it.medieval.library.search.SearchFileSystem;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pane's location, moved the way ActionTask moves it.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderNavigatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesThroughFoldersArchivesAndSearchResults() throws Exception {
        // Must run before AppResources.getString is called below.
        AppResources.init(RuntimeEnvironment.getApplication());
        final File root = tmp.getRoot();
        new File(root, "sub/deeper").mkdirs();
        // The single entry lies under in/, so the archive root shows only the implied folder "in".
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "a.zip")))) {
            z.putNextEntry(new ZipEntry("in/x.txt"));
        }
        // The root's display form ends with a slash, as top + "sub/" below relies on.
        final String top = new Path(root.getPath()).toString();
        final FolderNavigator nav = new FolderNavigator(LocalFileSystem.getInstance(), new Path(root.getPath()));

        // reload fills the listing. A second reload must give entries equal to the first, compared
        // through the HashSet.
        assertTrue(nav.reload());
        final HashSet<Object> listed = new HashSet<Object>(nav.getListing().getAll());
        nav.reload();
        assertTrue(listed.containsAll(nav.getListing().getAll()));
        nav.enter("sub");
        assertEquals(top + "sub/", nav.getDisplayName());
        // setPath takes a plain string path; going up from deeper lands in sub.
        nav.setPath(root.getPath() + "/sub/deeper");
        nav.goUp();
        assertEquals(top + "sub/", nav.getDisplayName());
        nav.goUp();
        // Back at root, the listing holds sub and a.zip.
        assertEquals(2, nav.getListing().getAll().size());

        // Two goUp calls later leave the archive: the first goes from in/ to the archive root, the
        // second goes back to the local folder it was entered from.
        nav.enter(new ArchiveFileSystem(local(new File(root, "a.zip")), ArchiveType.Zip));
        nav.reload();
        assertTrue(nav.isInArchive());
        nav.enter("in");
        // Inside an archive, the display name is the path_archive string followed by the path in
        // the archive.
        assertEquals(AppResources.getString(R.string.path_archive) + "/in/", nav.getDisplayName());
        assertEquals("x.txt", nav.getListing().getAll().get(0).toString());
        nav.goUp();
        nav.goUp();
        assertFalse(nav.isInArchive());
        assertEquals(top, nav.getDisplayName());

        // The search system wraps the root listing of two entries, and its listing shows those
        // same two entries.
        nav.enter(new SearchFileSystem(nav.getListing()));
        nav.reload();
        assertEquals(String.format(AppResources.getString(R.string.path_search), 1) + "/", nav.getDisplayName());
        assertEquals(2, nav.getListing().getAll().size());
        nav.goUp();
        // A single goUp leaves the search results and returns to the local singleton.
        assertSame(LocalFileSystem.getInstance(), nav.getFileSystem());
    }

    @Test
    public void createsAndRenamesFolders() throws Exception {
        final Path at = new Path(tmp.getRoot().getPath());
        final Folder local = LocalFileSystem.getInstance();

        assertTrue(local.createFolder(at, "New"));
        // Renaming only changes the letter case here, and the listing must then show "new".
        assertTrue(local.rename(at, "New", "new"));
        assertEquals("new", local.list(at).getAll().get(0).toString());
        tmp.newFile("taken");
        try {
            // A rename onto an existing name must throw rather than quietly succeed, and the
            // folder must survive under its old name.
            local.rename(at, "new", "taken");
            fail("renamed onto an existing name");
        } catch (Exception e) {
            assertTrue(new File(tmp.getRoot(), "new").isDirectory());
        }
    }
}
