/*
 * Drives the settings screen by clicking preferences and working the dialogs they open. Before
 * each test, app statics are reset, settings is built, and a temporary home folder with one
 * subfolder sub is saved as home_local, so the fsys_lhome folder chooser starts there. Helpers
 * click a preference and advance the looper, fetch the chooser, its shown list or grid, and its
 * path label. Tests cover folder picking, navigation, creation, bookmarks, zoom, cache clearing,
 * the percentage setting, the purchase dialog and the screens started for about and language.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.medieval.dualfm_xt.files.ViewFile;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ASettings settings;
    private File home;

    @Before
    public void start() throws Exception {
        AppStatics.reset();
        settings = Robolectric.buildActivity(ASettings.class, new Intent(RuntimeEnvironment.getApplication(), ASettings.class)).setup().get();
        home = tmp.newFolder("home");
        new File(home, "sub").mkdir();
        AppPrefs.saveString("home_local", home.getPath());
    }

    private void idle() {
        // 100 ms of looper time lets posted work, such as a folder listing, finish before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(final String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        idle();
    }

    private AlertDialog chooser() {
        click("fsys_lhome");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AbsListView shownList(final AlertDialog d) {
        final ViewFile files = (ViewFile) d.findViewById(R.id.dialog_chooser_id_file);
        // The chooser's ViewFile holds one view per mode, and the current mode's ordinal selects
        // the one on display.
        return (AbsListView) files.getViews()[files.getViewMode().ordinal()];
    }

    private static String path(final AlertDialog d) {
        return ((TextView) d.findViewById(R.id.dialog_chooser_id_path)).getText().toString();
    }

    @Test
    public void chosenHomeFolderIsSavedAndShown() {
        final AlertDialog d = chooser();
        final AbsListView list = shownList(d);
        // Position 0 is sub, the only entry in home. Tapping it enters sub, and OK then saves the
        // entered folder with a trailing slash as both the preference and its summary.
        list.performItemClick(list.getChildAt(0), 0, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        final String sub = new File(home, "sub").getPath() + "/";
        assertEquals(sub, AppPrefs.getString("home_local"));
        assertEquals(sub, settings.findPreference("fsys_lhome").getSummary().toString());
    }

    @Test
    public void chooserEntersAndGoesBackUp() {
        final AlertDialog d = chooser();
        final AbsListView list = shownList(d);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(path(d).endsWith("/home/sub/"));
        final TextView empty = (TextView) d.findViewById(R.id.dialog_chooser_id_empty);
        // sub is empty, so the empty label shows the worker's empty message.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(settings.getString(R.string.worker_empty_message), empty.getText().toString());

        // Back inside the chooser goes up one level instead of closing the dialog.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(path(d).endsWith("/home/"));
        assertTrue(d.isShowing());
    }

    @Test
    public void chooserCreatesFolder() {
        final AlertDialog d = chooser();
        d.findViewById(R.id.dialog_chooser_id_createf).performClick();
        idle();
        final AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputbox_id_value)).setText("made");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(new File(home, "made").isDirectory());
        // After creating made, home lists two entries: sub and made.
        assertEquals(2, shownList(d).getAdapter().getCount());
    }

    @Test
    public void chooserJumpsToBookmark() throws Exception {
        final File other = tmp.newFolder("other");
        BookmarkStore.init(settings);
        BookmarkStore.addBookmark(other.getPath());
        final AlertDialog d = chooser();
        d.findViewById(R.id.dialog_chooser_id_bookmark).performClick();
        idle();
        final AlertDialog books = (AlertDialog) ShadowDialog.getLatestDialog();
        final ListView rows = books.getListView();
        // Clicks the row whose item equals the other folder's path. The chooser then shows that
        // folder with a trailing slash.
        for (int i = 0; i < rows.getCount(); ++i)
            if (other.getPath().equals(rows.getItemAtPosition(i)))
                rows.performItemClick(rows.getChildAt(i), i, i);
        idle();

        assertEquals(other.getPath() + "/", path(d));
    }

    @Test
    public void chooserZoomToggle() {
        final AlertDialog d = chooser();
        final View zoom = d.findViewById(R.id.dialog_chooser_id_control_zoom);
        assertEquals(View.GONE, zoom.getVisibility());
        d.findViewById(R.id.dialog_chooser_id_button_zoom).performClick();
        assertEquals(View.VISIBLE, zoom.getVisibility());

        final ViewFile files = (ViewFile) d.findViewById(R.id.dialog_chooser_id_file);
        final int before = files.getZoom();
        zoom.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
        // In the chooser, zoom-in lowers the zoom value by one.
        assertEquals(before - 1, files.getZoom());
    }

    @Test
    public void clearCacheEmptiesThumbnailFolder() throws Exception {
        final File dir = new File(ThumbnailCache.getThumbnailDirPath());
        dir.mkdirs();
        // An empty file named by keyFor for a folder, placed in the thumbnail directory, stands in
        // as a cached thumbnail.
        final File thumb = new File(dir, ThumbnailCache.keyFor(new File(home, "sub")));
        thumb.createNewFile();

        click("cache_clear");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clearing runs on the SearchLauncher thread, joined for up to five seconds before
        // checking. Afterwards the preference is disabled.
        final Thread cleaner = SearchLauncher.current.get();
        if (cleaner != null)
            cleaner.join(5000);

        assertFalse(thumb.exists());
        assertFalse(settings.findPreference("cache_clear").isEnabled());
    }

    @Test
    public void percentageIsStoredAndShown() {
        click("ui_tsperc");
        final AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // One minus step and OK store a fraction below 0.8. The summary shows it times 100 with
        // one decimal, so for example 0.75 reads 75.0%.
        d.findViewById(R.id.dialog_perc_id_btn_minus).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        final float stored = AppPrefs.getUiTsPerc();
        assertTrue(stored < 0.8f);
        assertEquals(String.format("%3.1f%%", stored * 100f), settings.findPreference("ui_tsperc").getSummary().toString());
    }

    @Test
    public void purchaseShowsSpotDialog() {
        click("purchase");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_spot_id_text));
    }

    @Test
    public void aboutAndLanguageStartTheirScreens() {
        click("about");
        assertEquals(AAbout.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click("choose_lang");
        // The language screen is started for a result, while about is started without one.
        assertEquals(ALanguage.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
