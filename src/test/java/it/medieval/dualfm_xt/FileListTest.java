/*
 * Builds one file pane on a temporary folder and lists it the way a refresh does, then checks
 * ordering, hidden-entry filtering, checkbox selection and thumbnails in list and grid mode. start
 * fills the folder with three files of distinct sizes, two folders and one dot file before the
 * pane is created. Each test changes the sort, a preference or the files and then calls list(),
 * which reruns the refresh steps and lets the main looper carry the result to the views.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import it.medieval.dualfm_xt.files.ViewFile;
import it.medieval.dualfm_xt.files.ViewMode;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.library.vfs.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A pane built as the main screen builds it (FileOpener.createPanel) and listed as ActionTask's
 * REFRESH lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * JUnit gives each test a new empty folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private ViewFile view;
    private BaseFileBrowser pane;

    @Before
    public void start() throws Exception {
        AppStatics.reset();
        activity = Robolectric.setupActivity(Activity.class);
        AppResources.init(activity);
        AppPrefs.init(activity);
        view = new ViewFile(activity);
        activity.setContentView(view);
        // Creation order and sizes 30, 10, 20 differ from name order, so a matching name sort
        // cannot come from either.
        file("b.txt", 30);
        file("a.txt", 10);
        file("c.dat", 20);
        new File(tmp.getRoot(), "zdir").mkdir();
        new File(tmp.getRoot(), "adir").mkdir();
        // The leading dot makes the entry hidden; the fsys_lhidden key passed below names the
        // preference that decides whether it is listed.
        file(".hidden", 5);
        pane = FileOpener.createPanel(activity, view, "sort_test", tmp.getRoot().getPath(), "fsys_lhidden");
    }

    /**
     * setLength on a new file gives it the requested size without writing content; only the size
     * matters here.
     */
    private File file(final String name, final int size) throws Exception {
        final File f = new File(tmp.getRoot(), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    /**
     * Refresh steps in order: stop thumbnail work, reread the folder, rebuild the adapter, give
     * the cache the new items, notify the views; the 100 ms idle lets posted work reach the rows.
     */
    private void list() {
        pane.thumbnailCache.cancel();
        pane.location.refreshListing();
        pane.adapter.refresh();
        pane.thumbnailCache.setItems(pane.adapter.getState());
        pane.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Names come in adapter order, which is the displayed order.
     */
    private String names() {
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < pane.adapter.getCount(); ++i)
            b.append(((FileEntry) pane.adapter.getItem(i)).getName()).append(' ');
        return b.toString().trim();
    }

    private static SortConfig sort(final boolean mixed, final SortKey... keys) {
        return new SortConfig(keys, mixed);
    }

    @Test
    public void foldersFirstUnlessMixed() {
        list();
        // Folders come first, then files, each group by name ascending; the dot file precedes
        // a.txt in the expected order.
        assertEquals("adir zdir .hidden a.txt b.txt c.dat", names());

        pane.adapter.applySort(sort(true, new SortKey(SortField.Name, true)));
        list();
        // Mixed mode drops the folder grouping, so adir and zdir fall among the files by name.
        assertEquals(".hidden a.txt adir b.txt c.dat zdir", names());
    }

    @Test
    public void sortsByEachKeyInTurn() throws Exception {
        // d.dat ties c.dat on extension and a.txt on size, so later keys decide: c.dat (20) before
        // d.dat (10) by descending size, b.txt (30) before a.txt (10).
        file("d.dat", 10);
        pane.adapter.applySort(sort(false, new SortKey(SortField.Ext, true), new SortKey(SortField.Size, false), new SortKey(SortField.Name, true)));
        list();
        assertEquals("adir zdir .hidden c.dat d.dat b.txt a.txt", names());
    }

    @Test
    public void hiddenEntriesFollowThePreference() {
        // commit() writes synchronously, so the listing below already reads the flag as false and
        // leaves .hidden out.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("fsys_lhidden", false).commit();
        list();
        assertEquals("adir zdir a.txt b.txt c.dat", names());
    }

    @Test
    public void checkedEntriesAreTheSelectionAndSurviveRefresh() {
        list();
        // The first of the view's children is the list; the grid is the second.
        final AbsListView rows = (AbsListView) view.getViews()[0];
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.list_item_id_check)).performClick();
        ((CheckBox) rows.getChildAt(3).findViewById(R.id.list_item_id_check)).performClick();
        // Children 1 and 3 of "adir zdir .hidden a.txt ..." are zdir and a.txt, and the selection
        // keeps that order.
        assertEquals("[zdir, a.txt]", pane.getSelection().getAll().toString());

        // After the checked file is deleted and relisted, only it leaves the selection; zdir stays
        // checked.
        new File(tmp.getRoot(), "a.txt").delete();
        list();
        assertEquals("[zdir]", pane.getSelection().getAll().toString());
    }

    @Test
    public void listAndGridShowTheFolderAndImageGetsThumbnail() throws Exception {
        final Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "pic.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        list();
        // Scanning runs off the main thread, so the loop polls isScanning for at most 100 rounds
        // of 50 ms before the looper delivers the drawables.
        pane.thumbnailCache.startScan(activity, false);
        for (int i = 0; i < 100 && pane.thumbnailCache.isScanning(); ++i)
            Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        final AbsListView rows = (AbsListView) view.getViews()[0];
        // Seven rows: two folders, .hidden, the three files, and pic.png last by name at index 6.
        assertEquals(7, rows.getChildCount());
        final View pic = rows.getChildAt(6);
        assertEquals("pic.png", ((FileEntry) pic.getTag()).getName());
        // assertSame requires the row to show the very drawable the cache returns for that entry.
        assertSame(ThumbnailCache.loadDrawable((FileEntry) pic.getTag(), false), ((ImageView) pic.findViewById(R.id.list_item_id_image)).getDrawable());

        // Switching to grid mode must make the grid view visible and fill it in the same order.
        view.setViewMode(ViewMode.Grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final AbsListView cells = (AbsListView) view.getViews()[1];
        assertEquals(View.VISIBLE, cells.getVisibility());
        assertEquals("pic.png", ((FileEntry) cells.getChildAt(6).getTag()).getName());
        assertTrue(ThumbnailCache.loadDrawable((FileEntry) cells.getChildAt(6).getTag(), false) != null);
    }
}
