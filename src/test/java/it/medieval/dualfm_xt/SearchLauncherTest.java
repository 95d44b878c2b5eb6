/*
 * Checks the thumbnail-folder trimmer started by SearchLauncher.startWithLimit. With thumbnails of
 * 60, 50 and 30 bytes aged newest to oldest and a 100-byte limit, only the oldest must go. A file
 * without the thumbnail name shape must stay.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Trimming the thumbnail folder to a size, as the main screen does at start.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLauncherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File thumb(char c, int size, long date) throws Exception {
        // The name follows the thumbnail key shape of a leading letter and fixed-length runs
        // separated by dashes, which notes.txt does not have.
        final String key = c + "aaaaaaa-" + "b".repeat(16) + "-" + "c".repeat(16);
        final File f = new File(tmp.getRoot(), key);
        Files.write(f.toPath(), new byte[size]);
        // Distinct modification times order the three files by age, and the trimmer keeps the
        // newest.
        f.setLastModified(date);
        return f;
    }

    @Test
    public void limitKeepsTheNewestThumbnails() throws Exception {
        final File newest = thumb('n', 60, 3000000L);
        final File middle = thumb('m', 50, 2000000L);
        final File oldest = thumb('o', 30, 1000000L);
        final File other = tmp.newFile("notes.txt");

        SearchLauncher.startWithLimit(tmp.getRoot().getPath(), 100L);
        // The trimmer runs on a thread published in SearchLauncher.current. It is joined for up to
        // five seconds, and a null thread is not waited for.
        final Thread trimmer = SearchLauncher.current.get();
        if (trimmer != null)
            trimmer.join(5000);

        assertTrue(newest.exists());
        assertTrue(middle.exists());
        assertFalse(oldest.exists());
        assertTrue(other.exists());
    }
}
