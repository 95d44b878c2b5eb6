/*
 * Runs the main screen over two temporary folders, a on the local pane and b on the remote one,
 * driving each file operation through the options menu, context menus and dialogs as a user would.
 * Work runs in tasks off the main thread, so every action is followed by settle(), while await()
 * polls instead when a worker blocks on a dialog. rows() and row() look at whichever pane is
 * active, so switching panes changes what later context calls act on. Both folders hold an x.txt
 * with different text, so copying it into b always clashes.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.medieval.library.search.SearchFileSystem;
import it.medieval.library.vfs.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The file operations of the main screen (jobs 12-20), each driven through AMain's options or
 * context menu from the launcher start, on folders made here.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<AMain> controller;
    private AMain main;
    private File a, b;

    @Before
    public void start() throws Exception {
        // The clipboard state is static and cleared first, so paste starts disabled, as the paste
        // test expects.
        ClipboardState.clear();
        a = tmp.newFolder("a");
        b = tmp.newFolder("b");
        write(new File(a, "x.txt"), "new text");
        write(new File(a, "y.txt"), "why");
        new File(a, "sub").mkdir();
        write(new File(a, "sub/x2.txt"), "second");
        write(new File(a, "sub/x2.png"), "not really");
        // Same name as a's x.txt but other text, so a clash and its outcome can be told apart by
        // content.
        write(new File(b, "x.txt"), "old");
        // The first path opens on the local pane and the second on the remote one.
        controller = AppHost.launch(a.getPath(), b.getPath());
        main = controller.get();
    }

    @After
    public void stop() {
        // Tears the activity down through its lifecycle so nothing carries into the next test.
        controller.pause().stop().destroy();
    }

    private static void write(final File f, final String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(final File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Waits for the tasks, and for any that a finished one posts (a move lists its source again). */
    private void settle() {
        AppHost.idle(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppHost.idle(main);
    }

    private static String names(final BaseFileBrowser pane) {
        final StringBuilder s = new StringBuilder();
        for (int i = 0; i < pane.adapter.getCount(); ++i)
            s.append(((FileEntry) pane.adapter.getItem(i)).getName()).append(' ');
        return s.toString().trim();
    }

    private AbsListView rows() {
        // Active page 1 means the local pane, any other value the remote one; the first view is
        // the list.
        return (AbsListView) (main.getActivePage() == 1 ? main.localPane : main.remotePane).fileView.getViews()[0];
    }

    /**
     * Matches on the FileEntry tag and skips untagged children; only rows currently laid out are
     * searched.
     */
    private View row(final String name) {
        for (int i = 0; i < rows().getChildCount(); ++i) {
            final View v = rows().getChildAt(i);
            if (v.getTag() != null && name.equals(((FileEntry) v.getTag()).getName()))
                return v;
        }
        throw new AssertionError("no row " + name);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the item with the given title in the menu dialog shown last. */
    private void pick(final int title) {
        // Compares the localized title with each item's toString and clicks at that index; the
        // idle lets the click's posted handling run before returning.
        final ListView items = dialog().getListView();
        for (int i = 0; i < items.getCount(); ++i)
            if (main.getString(title).equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail("no menu item " + main.getString(title));
    }

    /** Long-presses the entry's row and picks an item of its context menu. */
    private void context(final String name, final int title) {
        // The assertion fails if the long press is not handled, before pick looks for the menu.
        assertTrue(rows().showContextMenuForChild(row(name)));
        pick(title);
        settle();
    }

    private MenuItem option(final int title) {
        // A fresh menu goes through both create and prepare, so enabled states reflect the current
        // clip and pane.
        final RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); ++i)
            if (main.getString(title).equals(menu.getItem(i).getTitle().toString()))
                return menu.getItem(i);
        throw new AssertionError("no option " + main.getString(title));
    }

    private void select(final int title) {
        main.onOptionsItemSelected(option(title));
        settle();
    }

    private void press(final AlertDialog d, final int button) {
        d.getButton(button).performClick();
        settle();
    }

    private void enter(final AlertDialog d, final String text) {
        ((EditText) d.findViewById(R.id.inputbox_id_value)).setText(text);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** Runs the main looper until a dialog holding the view shows (the worker waits on it). */
    private AlertDialog await(final int viewId) throws Exception {
        // Polls for up to 20 seconds, idling the looper every 5 ms, because the worker posts the
        // dialog and waits for its answer; only a showing dialog holding viewId counts, so an
        // older dialog is not taken.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            final Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(viewId) != null)
                return (AlertDialog) d;
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void copyAskedOnClashRenamesAndMoveReloadsBothPanes() throws Exception {
        final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(rows().showContextMenuForChild(row("x.txt")));
        pick(R.string.context_both_copyto);
        // b already has x.txt, so the copy stops on the collision dialog.
        final AlertDialog clash = await(R.id.dialog_collision_id_remember);
        // While the worker waits, tab 1 must report busy and one notification must be up.
        assertTrue(main.isTabBusy(1));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("x.txt", ((TextView) clash.findViewById(R.id.dialog_collision_id_dst_name)).getText().toString());
        // Confirming keeps both files: the copy lands as "[1] x.txt" and the old x.txt keeps its
        // text.
        press(clash, DialogInterface.BUTTON_POSITIVE);
        assertEquals("new text", read(new File(b, "[1] x.txt")));
        assertEquals("old", read(new File(b, "x.txt")));
        assertEquals("[1] x.txt x.txt", names(main.remotePane));
        // The notification is gone once the task ends.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // No clash for y.txt in b, so the move completes without a dialog and both panes are
        // relisted.
        context("y.txt", R.string.context_both_moveto);
        assertFalse(new File(a, "y.txt").exists());
        assertEquals("why", read(new File(b, "y.txt")));
        assertEquals("sub x.txt", names(main.localPane));
        assertEquals("[1] x.txt x.txt y.txt", names(main.remotePane));

        // Switching makes the remote pane active, so the next context menu acts on b's rows.
        select(R.string.menu_both_switch);
        // a has no "[1] x.txt", so the name is kept on the way back.
        context("[1] x.txt", R.string.context_both_moveto);
        assertEquals("new text", read(new File(a, "[1] x.txt")));
        assertEquals("x.txt y.txt", names(main.remotePane));
        assertEquals("sub [1] x.txt x.txt", names(main.localPane));
    }

    @Test
    public void pasteNeedsAClipAndACutMovesIntoTheChosenFolder() throws Exception {
        // With an empty clip paste is disabled, and choosing it anyway must show no dialog, so the
        // latest dialog stays the same.
        assertFalse(option(R.string.menu_both_paste).isEnabled());
        final Dialog before = ShadowDialog.getLatestDialog();
        select(R.string.menu_both_paste);
        assertSame(before, ShadowDialog.getLatestDialog());

        context("x.txt", R.string.context_both_copy);
        assertTrue(option(R.string.menu_both_paste).isEnabled());
        select(R.string.menu_both_paste);
        final AlertDialog chooser = dialog();
        // The chooser's first child is its folder list; row 0 is sub, the only folder in a, so the
        // paste goes there.
        final AbsListView folders = (AbsListView) ((ViewGroup) chooser.findViewById(R.id.dialog_chooser_id_file)).getChildAt(0);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        press(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals("new text", read(new File(a, "sub/x.txt")));
        // A copy leaves the source in place.
        assertEquals("new text", read(new File(a, "x.txt")));

        // cut on one pane, pasted from the other into its folder: both panes listed again
        context("y.txt", R.string.context_both_cut);
        // Paste runs from the remote pane, so the default target is b.
        select(R.string.menu_both_switch);
        select(R.string.menu_both_paste);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("why", read(new File(b, "y.txt")));
        assertFalse(new File(a, "y.txt").exists());
        assertEquals("x.txt y.txt", names(main.remotePane));
        assertEquals("sub x.txt", names(main.localPane));
        // A cut clip is used up by the move, so paste is disabled again.
        assertFalse(option(R.string.menu_both_paste).isEnabled());
    }

    @Test
    public void deleteRemovesTheCheckedTreeAfterTheConfirm() throws Exception {
        ((CheckBox) row("sub").findViewById(R.id.list_item_id_check)).performClick();
        ((CheckBox) row("y.txt").findViewById(R.id.list_item_id_check)).performClick();
        assertTrue(rows().showContextMenuForChild(row("sub")));
        // With two entries checked, the context menu covers the selection, and its title carries
        // the count 2.
        final String two = String.format(main.getString(R.string.context_both_selected), 2);
        // The dialog title view is looked up by name in the android package.
        assertEquals(two, ((TextView) dialog().findViewById(main.getResources().getIdentifier("alertTitle", "id", "android"))).getText());
        pick(R.string.context_both_delete);
        assertEquals(two, ((TextView) dialog().findViewById(android.R.id.message)).getText());
        // The negative button leaves everything in place.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(a, "sub/x2.txt").exists());

        // The checks remain, so this delete removes both sub with its contents and y.txt.
        context("sub", R.string.context_both_delete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(a, "sub").exists());
        assertFalse(new File(a, "y.txt").exists());
        assertEquals("x.txt", names(main.localPane));
    }

    @Test
    public void renameOffersTheNameWithoutExtensionAndRefusesAnExistingName() throws Exception {
        context("x.txt", R.string.context_both_rename);
        final EditText edit = (EditText) dialog().findViewById(R.id.inputbox_id_value);
        // The whole name is shown, but only the part before the extension is selected: for x.txt
        // that is 0 to 1, the x.
        assertEquals("x.txt", edit.getText().toString());
        assertEquals(0, edit.getSelectionStart());
        assertEquals(1, edit.getSelectionEnd());
        enter(dialog(), "z.txt");
        assertEquals("new text", read(new File(a, "z.txt")));
        assertEquals("sub y.txt z.txt", names(main.localPane));

        context("z.txt", R.string.context_both_rename);
        // y.txt already exists, so the rename is refused, both files keep their text, and an error
        // message is shown.
        enter(dialog(), "y.txt");
        assertEquals("why", read(new File(a, "y.txt")));
        assertEquals("new text", read(new File(a, "z.txt")));
        assertEquals("File already exists!", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        context("y.txt", R.string.context_both_rename);
        // The neutral button gives the name a leading dot: y.txt becomes .y.txt.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("why", read(new File(a, ".y.txt")));
    }

    @Test
    public void createFolderMakesItOnceAndKeepsAnExistingOne() throws Exception {
        // The option carries the create-folder title, and its box starts with the default name.
        select(R.string.dialog_createf_title);
        assertEquals(main.getString(R.string.dialog_createf_value),
                ((EditText) dialog().findViewById(R.id.inputbox_id_value)).getText().toString());
        enter(dialog(), "made");
        assertTrue(new File(a, "made").isDirectory());
        // The new folder is listed first, ahead of sub, as folders come before files.
        assertEquals("made sub x.txt y.txt", names(main.localPane));

        select(R.string.dialog_createf_title);
        // Entering an existing folder name neither fails nor empties it; the listing stays the
        // same.
        enter(dialog(), "sub");
        assertTrue(new File(a, "sub/x2.txt").exists());
        assertEquals("made sub x.txt y.txt", names(main.localPane));
    }

    private static String hex(final String algorithm, final byte[] data) throws Exception {
        // Pads to twice the digest length in hex digits, because BigInteger drops leading zeros;
        // MD5 gives 32 digits, SHA-1 40.
        return String.format("%0" + (MessageDigest.getInstance(algorithm).getDigestLength() * 2) + "x",
                new BigInteger(1, MessageDigest.getInstance(algorithm).digest(data)));
    }

    private String text(final int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsTheDigestsOfAFileAndTheCountsOfAFolder() throws Exception {
        final byte[] data = "new text".getBytes("UTF-8");
        // CRC32 over the same bytes written to x.txt; the dialog must show it as 8 hex digits.
        final CRC32 crc = new CRC32();
        crc.update(data);
        context("x.txt", R.string.context_both_info);
        assertEquals("x.txt", text(R.id.file_info_id_name));
        assertEquals("text/plain", text(R.id.file_info_id_mime));
        assertEquals(String.format("%08x", crc.getValue()), text(R.id.file_info_id_crc32));
        assertEquals(hex("MD5", data), text(R.id.file_info_id_md5));
        assertEquals(hex("SHA-1", data), text(R.id.file_info_id_sha1));
        // Clicking the MD5 value before closing must place it on the system clipboard.
        dialog().findViewById(R.id.file_info_id_md5).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(hex("MD5", data), ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        context("sub", R.string.context_both_info);
        // sub holds no folders and two files, filled into the mask as 0 then 2.
        assertEquals(String.format(main.getString(R.string.file_info_contains_mask), 0, 2), text(R.id.file_info_id_contains));
        // "second" is 6 bytes and "not really" 10, so the folder totals 16.
        assertTrue(text(R.id.file_info_id_size).startsWith("16 "));
    }

    @Test
    public void sortIsStoredForThePaneAndApplied() throws Exception {
        select(R.string.common_sort);
        final AlertDialog sort = dialog();
        // One click on name turns the default ascending key descending, so y.txt lists before
        // x.txt while sub stays first.
        sort.findViewById(R.id.dialog_sort_id_txt_name).performClick();
        press(sort, DialogInterface.BUTTON_POSITIVE);
        assertEquals("sub y.txt x.txt", names(main.localPane));
        // The config is stored under the active pane's key only; the remote pane keeps its own
        // order.
        assertEquals("f,d1", SortConfig.load(main, "sort_local").toString());
        assertEquals("f,a1", SortConfig.load(main, "sort_remote").toString());
        assertEquals("x.txt", names(main.remotePane));
    }

    private void search() {
        // Searches for X2 in upper case with archives included and the types cut down to documents
        // only.
        select(R.string.menu_both_find);
        final AlertDialog find = dialog();
        ((EditText) find.findViewById(R.id.dialog_search_id_search_value)).setText("X2");
        ((CheckBox) find.findViewById(R.id.dialog_search_id_chk_archive)).setChecked(true);
        find.findViewById(R.id.dialog_search_id_type_button).performClick();
        final AlertDialog types = dialog();
        // "Select none" clears every type box before the document box is checked.
        types.findViewById(R.id.dialog_type_id_select_none).performClick();
        final ViewGroup boxes = (ViewGroup) types.findViewById(R.id.dialog_type_id_layout);
        for (int i = 0; i < boxes.getChildCount(); ++i)
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().equals(main.getString(R.string.type_full_document)))
                ((CheckBox) boxes.getChildAt(i)).setChecked(true);
        press(types, DialogInterface.BUTTON_POSITIVE);
        press(find, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void searchListsMatchesAsAFolderAndGoToOpensTheEntrysFolder() throws Exception {
        // A matching name stored inside the archive, so results must come from archive contents
        // too.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(a, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("in/x2z.txt"));
            zip.write("zipped".getBytes("UTF-8"));
        }
        search();
        // The results replace the listing as a SearchFileSystem folder.
        assertTrue(main.localPane.location.getFolder() instanceof SearchFileSystem);
        // x2z.txt comes from inside pack.zip, lower-case names match X2, and x2.png is left out by
        // the type filter.
        assertEquals("x2.txt x2z.txt", names(main.localPane));
        // Back leaves the results and lists a again.
        main.onBackPressed();
        settle();
        assertEquals(a, new File(main.localPane.location.getPath().toString()));
        assertEquals("sub pack.zip x.txt y.txt", names(main.localPane));

        search();
        context("x2.txt", R.string.context_search_goto);
        // Confirming go to opens the folder that holds the entry, a/sub, not the search folder.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(a, "sub"), new File(main.localPane.location.getPath().toString()));
        assertEquals("x2.png x2.txt", names(main.localPane));
    }

    @Test
    public void openSendsTheFileWithItsTypeOrTheChosenOne() throws Exception {
        final AbsListView rows = rows();
        // A plain click opens the file with ACTION_VIEW and the type taken from its extension.
        rows.performItemClick(row("x.txt"), rows.indexOfChild(row("x.txt")), 0);
        Intent sent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(Uri.fromFile(new File(a, "x.txt")), sent.getData());

        context("x.txt", R.string.context_both_openas);
        // Opening as image sends the wildcard image type instead of the detected one.
        pick(R.string.type_full_image);
        assertEquals("image/*", shadowOf(main.getApplication()).getNextStartedActivity().getType());

        context("x.txt", R.string.context_both_openas);
        pick(R.string.context_openas_user);
        final AlertDialog mime = dialog();
        // The type box starts with the detected type; whatever is entered is sent unchanged with
        // the same file URI.
        assertEquals("text/plain", ((EditText) mime.findViewById(R.id.inputbox_id_value)).getText().toString());
        enter(mime, "application/x-made-up");
        sent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("application/x-made-up", sent.getType());
        assertEquals(Uri.fromFile(new File(a, "x.txt")), sent.getData());
    }
}
