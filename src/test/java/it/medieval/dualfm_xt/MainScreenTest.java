/*
 * Drives the dual-pane main activity the way a user does. Each test gets a temporary local folder
 * with sixty subfolders, d20 among them holding inner, and a remote folder with r1 and r2.txt.
 * AMain is launched on these folders through AppHost, and the looper is settled after every
 * action. Helpers find the list or grid a pane is showing, locate a row by the FileEntry in its
 * tag, tap rows, pick menu items by title and press dialog OK buttons. The controller is torn down
 * after each test, and restart reuses that teardown to check state kept across launches.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import it.medieval.dualfm_xt.files.ViewMode;
import it.medieval.library.vfs.FileEntry;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs, driven as a user drives them on AMain started from its launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File local, remote;
	/**
	 * Kept so that stop can run the full lifecycle and restart can launch a new activity on the
	 * same folders.
	 */
	private ActivityController<AMain> controller;
	private AMain main;

	@Before
	public void folders() throws Exception {
		local = tmp.newFolder("L");
		remote = tmp.newFolder("R");
		// The zero-padded names d00 to d59 give sixty entries, enough that the list has rows off
		// screen and scroll position can be tested.
		for (int i = 0; i < 60; i++) {
			new File(local, String.format("d%02d", i)).mkdir();
		}
		new File(local, "d20/inner").mkdirs();
		new File(remote, "r1").mkdir();
		new File(remote, "r2.txt").createNewFile();
		start();
	}

	@After
	public void stop() {
		// Pause, stop and destroy close each activity before the next test or restart builds
		// another one.
		controller.pause().stop().destroy();
	}

	private void start() throws Exception {
		controller = AppHost.launch(local.getPath(), remote.getPath());
		main = controller.get();
		settle();
	}

	private void restart() throws Exception {
		stop();
		start();
	}

	private void settle() {
		AppHost.idle(main);
		// Advances the main looper clock by 100 ms after AppHost.idle, so posted and delayed work
		// such as listings and refreshes runs before assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static AbsListView shown(final BaseFileBrowser pane) {
		// The pane's fileView holds one view per ViewMode. Indexing by the current mode's ordinal
		// picks the one on display, for example the grid after switching view mode.
		return (AbsListView) pane.fileView.getViews()[pane.fileView.getViewMode().ordinal()];
	}

	private static View row(final BaseFileBrowser pane, final String name) {
		final AbsListView list = shown(pane);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows that are laid out are children, so a name scrolled off screen ends in the
			// AssertionError below.
			if (((FileEntry) list.getChildAt(i).getTag()).getName().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not shown");
	}

	/** Scrolls the row into view if needed and taps it. */
	private void tap(final String name) {
		final AbsListView list = shown(main.localPane);
		// If the entry's adapter index lies outside the visible range, setSelection scrolls it
		// into view and settle lets layout run before the row is looked up.
		if (list.getFirstVisiblePosition() > main.localPane.adapter.indexOf(name)
				|| list.getLastVisiblePosition() < main.localPane.adapter.indexOf(name)) {
			list.setSelection(main.localPane.adapter.indexOf(name));
			settle();
		}
		final View v = row(main.localPane, name);
		// performItemClick with the row's own position goes through the list's item-click
		// listener, as a real tap would.
		list.performItemClick(v, list.getPositionForView(v), 0);
		settle();
	}

	private void menu(final int title) {
		shadowOf(main).clickMenuItem(itemId(title));
		settle();
	}

	/** The options menu item with the given title, as the activity builds it. */
	private int itemId(final int title) {
		final RoboMenu m = new RoboMenu(main);
		// Fills a fresh RoboMenu from the activity's own onCreateOptionsMenu, so items are found
		// by their localized title and not by hard-coded ids.
		main.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (m.getItem(i).getTitle().toString().equals(main.getString(title))) {
				return m.getItem(i).getItemId();
			}
		}
		throw new AssertionError("no menu item " + main.getString(title));
	}

	private void ok() {
		// Presses the positive button of the newest alert dialog. Callers use it right after the
		// action that opened a confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private String at(final BaseFileBrowser pane) {
		return pane.location.getPath().toString();
	}

	private static String path(final File f) {
		// Expected paths are formatted by the vfs Path type so they match how the panes and labels
		// print their locations.
		return new it.medieval.library.vfs.Path(f.getPath()).toString();
	}

	@Test
	public void startListsBothPanesLicenceRoundTripEndsInFallbackAdRefreshOnShownPane() {
		assertEquals(60, main.localPane.adapter.getCount());
		assertEquals(2, main.remotePane.adapter.getCount());
		assertEquals(path(local), ((TextView) main.findViewById(R.id.main_id_label1)).getText().toString());
		final TextView label2 = (TextView) main.findViewById(R.id.main_id_label2);
		assertEquals(path(remote), label2.getText().toString());

		// the licence app's service was bound; its answer asked for an ad, none came, the fallback shows
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(View.VISIBLE, main.adView.getVisibility());
		assertEquals(View.VISIBLE, main.forcedAdView.getVisibility());

		// the purchase spot dialog is shown at start
		final AlertDialog spot = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(spot.isShowing());
		assertEquals(main.getString(R.string.dialog_spot_title), shadowOf(spot).getTitle().toString());

		// switch to the remote pane and refresh it: its label shows the status while the task runs
		new File(remote, "r3").mkdir();
		new File(local, "new").mkdir();
		menu(R.string.menu_both_switch);
		// After the switch, page 2 (the remote pane) is active.
		assertEquals(2, main.getActivePage());
		// No settle follows this click, so the label still shows the refresh status while the task
		// is pending. The settle afterwards finishes the task and restores the path.
		shadowOf(main).clickMenuItem(itemId(R.string.menu_both_refresh));
		assertEquals(main.getString(R.string.worker_refresh_status), label2.getText().toString());
		settle();
		assertEquals(path(remote), label2.getText().toString());
		assertEquals(3, main.remotePane.adapter.getCount());
		assertEquals(60, main.localPane.adapter.getCount());
	}

	@Test
	public void tapEntersBackRestoresScrollHomeReturns() {
		// Scrolls to position 18 before entering d20. After Back, the first visible position is 18
		// again, so the pane restores the scroll of the folder it returns to.
		shown(main.localPane).setSelection(18);
		settle();
		assertEquals(18, shown(main.localPane).getFirstVisiblePosition());
		tap("d20");
		assertEquals(path(new File(local, "d20")), at(main.localPane));
		// d20 holds only the inner folder, and the new listing starts at the top.
		assertEquals(1, main.localPane.adapter.getCount());
		assertEquals(0, shown(main.localPane).getFirstVisiblePosition());

		main.onBackPressed();
		settle();
		assertEquals(path(local), at(main.localPane));
		assertEquals(18, shown(main.localPane).getFirstVisiblePosition());

		tap("d20");
		tap("inner");
		menu(R.string.menu_both_home);
		assertEquals(path(local), at(main.localPane));
		// Home returns to the launch folder and also empties the back history.
		assertTrue(main.localPane.history.isEmpty());
	}

	@Test
	public void backAtTheTopAsksBeforeExitUnlessDontce() throws Exception {
		// Back climbs one level per press. Only at the filesystem root does the next press ask to
		// exit.
		while (!main.localPane.location.isAtRoot()) {
			main.onBackPressed();
			settle();
		}
		main.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_exit_title), shadowOf(exit).getTitle().toString());
		// The negative button dismisses the question and keeps the activity alive.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ok();
		assertTrue(main.isFinishing());
		// Exiting from the root stores "/" as last_local.
		assertEquals("/", AppPrefs.getString("last_local"));

		// the next start is at the top again (last folder), and Back exits at once
		AppHost.prefs().edit().putBoolean("fsys_llast", true).putBoolean("ui_dontce", true).commit();
		restart();
		assertTrue(main.localPane.location.isAtRoot());
		exit = ShadowAlertDialog.getLatestAlertDialog();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bookmarkAddAndPickSetHome() {
		tap("d20");
		final String d20 = at(main.localPane);
		menu(R.string.menu_both_addbook);
		ok();
		// Confirming the add dialog stores the current folder's path among the bookmarks.
		assertTrue(BookmarkStore.getBookmarks().contains(d20));

		menu(R.string.menu_both_sethome);
		ok();
		// Set home stores the current folder as home_local, so Home later leads to d20 instead of
		// the launch folder.
		assertEquals(d20, AppPrefs.getString("home_local"));

		main.onBackPressed();
		settle();
		menu(R.string.dialog_book_title);
		// Picks the row at the bookmark's index in the store, which relies on the dialog listing
		// bookmarks in store order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(BookmarkStore.getBookmarks().indexOf(d20));
		settle();
		assertEquals(d20, at(main.localPane));

		tap("inner");
		menu(R.string.menu_both_home);
		assertEquals(d20, at(main.localPane));
	}

	@Test
	public void viewModeZoomLastFolderAndSpotChoiceKeptOverRestart() throws Exception {
		// the user ticks "don't show again" in the spot dialog
		final AlertDialog spot = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks don't-show-again and then declines. After the restart, the newest dialog is still
		// this one, so the spot dialog is not shown again.
		spot.findViewById(R.id.dialog_spot_id_check).performClick();
		spot.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		menu(R.string.menu_both_viewmode);
		assertEquals(ViewMode.Grid, main.localPane.fileView.getViewMode());
		final View zoom = main.findViewById(R.id.main_id_zoom);
		assertEquals(View.GONE, zoom.getVisibility());
		main.findViewById(R.id.main_id_zoom_toggle).performClick();
		assertEquals(View.VISIBLE, zoom.getVisibility());
		zoom.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
		// One zoom-in in grid mode leaves the zoom at 3. Grid mode and zoom survive the restart
		// for the local pane only, and the remote pane stays in List.
		assertEquals(3, main.localPane.fileView.getZoom());
		tap("d20");
		AppHost.prefs().edit().putBoolean("fsys_llast", true).commit();

		restart();
		assertEquals(ViewMode.Grid, main.localPane.fileView.getViewMode());
		assertEquals(3, main.localPane.fileView.getZoom());
		assertEquals(ViewMode.List, main.remotePane.fileView.getViewMode());
		assertEquals(path(new File(local, "d20")), at(main.localPane));
		assertEquals(path(remote), at(main.remotePane));
		assertSame(spot, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Picks the item with the given title in the context menu just opened. */
	private void pick(final int title) {
		// The context menu is an alert dialog whose list adapter holds MenuItems, matched here by
		// localized title.
		final AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		final ListAdapter items = m.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(main.getString(title))) {
				shadowOf(m).clickOnItem(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no context item " + main.getString(title));
	}

	@Test
	public void contextMenuActsOnTheCheckedEntriesOrThePressedOneAlone() {
		((CheckBox) row(main.localPane, "d01").findViewById(R.id.list_item_id_check)).performClick();
		((CheckBox) row(main.localPane, "d03").findViewById(R.id.list_item_id_check)).performClick();
		// Long-pressing d03 while d01 and d03 are checked copies both entries. The clip is the
		// same object as main.contextSelection.
		row(main.localPane, "d03").performLongClick();
		pick(R.string.context_both_copy);
		assertEquals("[d01, d03]", ClipboardState.getClip().getAll().toString());
		assertSame(main.contextSelection, ClipboardState.getClip());

		// d02 is long-pressed without being checked, and the copy holds only d02.
		row(main.localPane, "d02").performLongClick();
		pick(R.string.context_both_copy);
		assertEquals("[d02]", ClipboardState.getClip().getAll().toString());

		// a long press on empty space opens the folder's menu
		tap("d20");
		final AbsListView list = shown(main.localPane);
		// A down event 10 pixels above the list's bottom edge lands below d20's single row. No up
		// event follows, and advancing the looper one second lets the long press fire on empty
		// space.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, list.getHeight() - 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pick(R.string.menu_both_home);
		assertEquals(path(local), at(main.localPane));
	}

	@Test
	public void powerToastAndBookmarkSettingsShapeTasksAndDialogs() throws Exception {
		// Reads the private static cpuLock by reflection so the test can count how often it is
		// acquired.
		final Field f = WakeLockManager.class.getDeclaredField("cpuLock");
		f.setAccessible(true);
		final PowerManager.WakeLock cpu = (PowerManager.WakeLock) f.get(null);
		final int held = shadowOf(cpu).getTimesHeld();
		row(main.localPane, "d01").performLongClick();
		pick(R.string.context_both_delete);
		ok();
		// power_lock: the task held the partial wake lock; ui_smex: a toast tells it is done
		assertEquals(held + 1, shadowOf(cpu).getTimesHeld());
		assertFalse(cpu.isHeld());
		assertEquals(1, ShadowToast.shownToastCount());
		BookmarkStore.addBookmark(local.getPath());
		menu(R.string.dialog_book_title);
		// By default the bookmark dialog shows its positive button.
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

		// all three turned off on the settings screen
		AppHost.prefs().edit().putBoolean("power_lock", false).putBoolean("ui_smex", false).putBoolean("ui_smallbook", true).commit();
		// Pause and resume so the activity picks up the changed preferences. The next delete still
		// removes d02, but the lock count and toast count stay the same and the bookmark dialog
		// hides its positive button.
		controller.pause().resume();
		row(main.localPane, "d02").performLongClick();
		pick(R.string.context_both_delete);
		ok();
		assertFalse(new File(local, "d02").exists());
		assertEquals(held + 1, shadowOf(cpu).getTimesHeld());
		assertEquals(1, ShadowToast.shownToastCount());
		menu(R.string.dialog_book_title);
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}
}
