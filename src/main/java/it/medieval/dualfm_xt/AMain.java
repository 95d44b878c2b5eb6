/*
 * Drives a two-pane file manager. Each tab (1 or 2) owns a BaseFileBrowser on one ViewFlipper
 * page. Every listing, navigation, copy, move, archive or info operation goes through startTask,
 * which allows one unfinished ActionTask per tab. Options and context menus reach doAction and
 * doContextAction, often through dialogs whose callbacks start tasks later. onEntry reacts to
 * reported actions with follow-ups, such as listing a pane again after a move or opening an
 * extracted temporary file. State shared between these steps lives in arrays indexed by tab - 1
 * and in contextTab, contextSelection, moveTab and pendingOpen. Pane folders and view modes are
 * saved on pause and read back when the panes are created.
 */
package it.medieval.dualfm_xt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdView;

import it.medieval.dualfm_xt.files.ViewFile;
import it.medieval.dualfm_xt.files.ViewMode;
import it.medieval.dualfm_xt.imagecache.DisplayConfig;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.dualfm_xt.net.StreamServer;
import it.medieval.dualfm_xt.util.FileUtils;
import it.medieval.library.extract.ConflictChoice;
import it.medieval.library.extract.ConflictHandler;
import it.medieval.library.extract.CopyTask;
import it.medieval.library.extract.CrcVerifier;
import it.medieval.library.extract.DigestTask;
import it.medieval.library.search.SearchFileSystem;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.File;

/**
 * The main screen: two file panes on two pages (1 = local, 2 = remote), each with its label.
 * Every action on a pane runs as an ActionTask of that pane's tab.
 */
public final class AMain extends SafeActivity implements ResultListener, ConflictHandler, ArchiveCallback,
		AdapterView.OnItemClickListener {
	
	// menu item ids
	private static final int MENU_REFRESH = 1;
	private static final int MENU_HOME = 2;
	private static final int MENU_BOOKMARKS = 3;
	private static final int MENU_ADDBOOK = 4;
	private static final int MENU_SETHOME = 5;
	private static final int MENU_SWITCH = 6;
	private static final int MENU_VIEWMODE = 7;
	private static final int MENU_CREATEF = 8;
	private static final int MENU_PASTE = 9;
	private static final int MENU_FIND = 10;
	private static final int MENU_SORT = 11;
	private static final int MENU_SETTINGS = 12;
	private static final int MENU_EXIT = 13;
	/**
	 * Context ids start above the options menu ids. Context items that doContextAction does not
	 * handle, such as the folder items added on empty space, fall through to doAction with their
	 * MENU_ ids.
	 */
	private static final int CONTEXT_OPEN = 20;
	/**
	 * Also the group id of the open-as submenu items. Their item ids 0–4 could equal menu ids, so
	 * doContextAction checks the group before the id switch.
	 */
	private static final int CONTEXT_OPENAS = 21;
	private static final int CONTEXT_STREAM = 26;
	private static final int CONTEXT_COPYTO = 27;
	private static final int CONTEXT_MOVETO = 28;
	private static final int CONTEXT_COPY = 29;
	private static final int CONTEXT_CUT = 30;
	private static final int CONTEXT_DELETE = 31;
	private static final int CONTEXT_RENAME = 32;
	private static final int CONTEXT_INFO = 33;
	private static final int CONTEXT_GOTO = 34;
	private static final int CONTEXT_EXTRACT = 35;
	private static final int CONTEXT_TEST = 36;
	/**
	 * Also the group id of the compress submenu, whose item ids are ArchiveType ordinals.
	 */
	private static final int CONTEXT_COMPRESS = 37;
	
	/**
	 * The "open as" types, in the order of their submenu items.
	 */
	private static final String[] OPEN_AS_TYPES = { "text/plain", "image/*", "audio/*", "video/*" };
	
	/**
	 * paneOf maps tab 1 to localPane and every other tab to remotePane.
	 */
	BaseFileBrowser localPane;
	BaseFileBrowser remotePane;
	/**
	 * Shown only while zoomToggle is checked; refreshUI keeps both in step.
	 */
	BlendZoomControls zoomControls;
	
	/**
	 * What the context menu acts on: the checked entries, or the long-pressed one.
	 */
	FolderListing contextSelection;
	
	/**
	 * Must be an AdView: loadAd and onCreate cast it.
	 */
	View adView;
	View forcedAdView;
	final AdEventListener adEventListener = new AdEventListener();
	
	private LocaleManager localeManager;
	private ViewFlipper pages;
	private ToggleButton zoomToggle;
	/**
	 * Indexed by the ViewFlipper's displayed child, which is also tab - 1.
	 */
	private final TextView[] labels = new TextView[2];
	/**
	 * Holds the last task started for each tab. It is kept after it finishes, so isTabBusy must
	 * check its status, not just null.
	 */
	private final ActionTask[] tasks = new ActionTask[2];
	/**
	 * Not null while the tab has a stream handle. startTask clears it when a streaming start is
	 * refused, and onEntry clears it for idle tabs.
	 */
	private final StreamHandle[] streams = new StreamHandle[2];
	private ResultHandler resultHandler;
	private CommandHandler commandHandler;
	private RefreshHandler refreshHandler;
	private ServiceConnector licenseConnection;
	/**
	 * Null when its constructor threw; the stream context item is then never offered.
	 */
	private StreamServer streamServer;
	
	/**
	 * Set by onCreateContextMenu and read by doContextAction, so the chosen item acts on the pane
	 * that was long-pressed.
	 */
	private int contextTab;
	private FileEntry contextEntry;
	/**
	 * The tab to list again after the next TRANSFER or PASTE report; 0 means none.
	 */
	private int moveTab;
	/**
	 * Only one temporary open can wait at a time; a newer openTemporary replaces the file and its
	 * type.
	 */
	private File pendingOpen;
	private String pendingType;
	
	//=========================================================================
	// AD EVENTS
	//=========================================================================
	
	/**
	 * Told when the licence check is over (or could not run): asks for an ad, on the UI thread.
	 */
	final class AdEventListener {
		final void proceed() {
			// Uses refreshHandler, so this must not run before onCreate has created it; onCreate
			// binds the licence service only afterwards.
			refreshHandler.refresh();
		}
	}
	
	/**
	 * Valid only after onCreate has assigned adView.
	 */
	final void loadAd() {
		((AdView) this.adView).loadAd();
	}
	
	//=========================================================================
	// PANES AND TASKS
	//=========================================================================
	
	final int getActivePage() {
		// Child 0 is page 1 and child 1 is page 2.
		return this.pages.getDisplayedChild() + 1;
	}
	
	private final BaseFileBrowser paneOf(int tab) {
		return (tab == 1) ? this.localPane : this.remotePane;
	}
	
	/**
	 * The pane to reload after an action on pane: the other one.
	 */
	final BaseFileBrowser otherPane(BaseFileBrowser pane) {
		// Compares by identity, so any pane other than localPane yields localPane.
		return (pane == this.localPane) ? this.remotePane : this.localPane;
	}
	
	final BaseFileBrowser paneToRefresh(BaseFileBrowser pane) {
		// Currently the same pane as otherPane.
		return otherPane(pane);
	}
	
	final boolean isTabBusy(int tab) {
		// tab must be 1 or 2, or the array index fails.
		final ActionTask task = this.tasks[tab - 1];
		// A tab is free when it never ran a task or its last one reached FINISHED; PENDING or
		// RUNNING count as busy.
		return (task != null) && (task.getStatus() != AsyncTask.Status.FINISHED);
	}
	
	/**
	 * Runs the action on the tab's pane. Tasks run side by side, so a stream that blocks its tab
	 * holds no other.
	 */
	final boolean startTask(int tab, FileAction action, Object data, BaseFileBrowser other) {
		if (isTabBusy(tab)) {
			if (action == FileAction.STREAMING) {
				// A streaming start refused here drops the tab's stored handle, so isStreaming
				// reports false for it.
				this.streams[tab - 1] = null;
			}
			return false;
		}
		// Stored before execution so isTabBusy sees the new task at once.
		this.tasks[tab - 1] = new ActionTask(this, paneOf(tab), action, data, this, tab, other);
		// The thread pool lets both tabs' tasks run in parallel; AsyncTask's default serial
		// executor would queue one tab behind the other.
		this.tasks[tab - 1].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}
	
	public final boolean isStreaming(int tab) {
		return this.streams[tab - 1] != null;
	}
	
	public final void setStreaming(int tab, StreamHandle handle) {
		this.streams[tab - 1] = handle;
		// The handle is stored first, so anything the posted command triggers already sees
		// isStreaming true.
		this.commandHandler.postCommand(tab, handle);
	}
	
	static final ArchiveType getArchiveType(FileEntry e) {
		// The extension decides first and the MIME type is the fallback; null from both means the
		// entry is not an archive.
		final ArchiveType type = ArchiveFileSystem.findByExtension(e.getFileName().getExtension(true));
		return (type != null) ? type : ArchiveFileSystem.findByMimeType(mimeOf(e));
	}
	
	/**
	 * The entry lies inside an archive (FileEntry.isArchived tells whether it is one).
	 */
	private static final boolean inArchive(FileEntry e) {
		return e.toEntry().getFolder() instanceof ArchiveFileSystem;
	}
	
	private static final String mimeOf(FileEntry e) {
		final String ext = e.getFileName().getExtension(true);
		// A missing extension gives null. The extension is lowercased before lookup, so "JPG" is
		// looked up as "jpg". An unknown extension also yields null.
		return (ext != null) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) : null;
	}
	
	/**
	 * Opens the archive lying in the given local folder, in the target pane.
	 */
	final void openArchiveIn(int tab, FileEntry archive, BaseFileBrowser target, String path) {
		// The location is changed only while the tab is idle; on a busy tab startTask would
		// refuse, and the pane would point at a folder that was never listed.
		if (!isTabBusy(tab)) {
			target.location.setFileSystem(LocalFileSystem.getInstance());
			target.location.setPath(path);
			// The task data is the archive entry paired with its detected type.
			startTask(tab, FileAction.O_ARCHIVE, new Object[] { archive, getArchiveType(archive) }, null);
		}
	}
	
	//=========================================================================
	// STATE
	//=========================================================================
	
	final void refreshUI() {
		this.zoomControls.setVisibility(this.zoomToggle.isChecked() ? View.VISIBLE : View.GONE);
		final ViewFile view = paneOf(getActivePage()).fileView;
		// Zoom in stays enabled only while the zoom is above its minimum, and zoom out only while
		// it is below its maximum; at the minimum, zoom in is disabled.
		this.zoomControls.setIsZoomInEnabled(view.getZoom() > view.getMinZoom());
		this.zoomControls.setIsZoomOutEnabled(view.getZoom() < view.getMaxZoom());
		for (int i = 0; i < 2; i++) {
			// Marks the label of the displayed page as selected.
			this.labels[i].setSelected(i == this.pages.getDisplayedChild());
		}
		// Makes onPrepareOptionsMenu run again before the menu is next shown.
		invalidateOptionsMenu();
	}
	
	final void saveState() {
		// createPane reads these keys back at the next start.
		AppPrefs.saveString("last_local", this.localPane.location.getPath().toString());
		AppPrefs.saveString("last_remote", this.remotePane.location.getPath().toString());
		this.localPane.fileView.saveViewMode("view_local");
		this.remotePane.fileView.saveViewMode("view_remote");
	}
	
	private final BaseFileBrowser createPane(int viewId, boolean left) {
		final String last = AppPrefs.getString(left ? "last_local" : "last_remote");
		final ViewFile view = (ViewFile) findViewById(viewId);
		// The start folder is the last saved one only if the preference allows it and that path is
		// still a directory. For example, a deleted last folder falls back to the home preference.
		final BaseFileBrowser pane = FileOpener.createPanel(this, view,
				left ? "sort_local" : "sort_remote",
				(AppPrefs.getFsysLast(left) && last != null && new File(last).isDirectory()) ?
						last : AppPrefs.getStringOrDefault(left ? "home_local" : "home_remote"),
				left ? "fsys_lhidden" : "fsys_rhidden");
		// Restores the mode saveState stored under the same key.
		view.restoreViewMode(left ? "view_local" : "view_remote");
		view.setOnItemClickListener(this);
		for (View v : view.getViews()) {
			// Every view the pane can show gets a context menu, so long press works in either view
			// mode.
			registerForContextMenu(v);
		}
		new ListTouchHandler(this, this, view, view);
		return pane;
	}
	
	//=========================================================================
	// RESULTS
	//=========================================================================
	
	@Override
	public final void onResult(int tab, String text, boolean started) {
		// Tabs are 1-based and labels are 0-based.
		this.labels[tab - 1].setText(text);
	}
	
	@Override
	public final void onEntry(FileAction action) {
		if ((action == FileAction.TRANSFER || action == FileAction.PASTE) && this.moveTab != 0) {
			// after a move the source pane is listed again, after a paste the other pane
			final int tab = this.moveTab;
			// Cleared first, so each move or paste triggers a single relisting.
			this.moveTab = 0;
			// Posted rather than run here: if this report arrives while the same tab's task has
			// not yet reached FINISHED, a direct startTask would be refused as busy.
			this.pages.post(new Runnable() {
				public void run() {
					startTask(tab, FileAction.REFRESH, null, null);
				}
			});
		} else if (action == FileAction.TEMPORARY && this.pendingOpen != null) {
			// The file exists only if the copy produced it; otherwise nothing opens.
			if (this.pendingOpen.exists()) {
				openFile(Uri.fromFile(this.pendingOpen), this.pendingType);
			}
			// Cleared whether or not it opened, so a later TEMPORARY report does not reopen it.
			this.pendingOpen = null;
		} else if (action == FileAction.STREAMING) {
			this.pages.post(new Runnable() {
				public void run() {
					for (int i = 1; i <= 2; i++) {
						// Only idle tabs lose their handle; a tab whose task is still running
						// keeps it.
						if (!isTabBusy(i)) {
							streams[i - 1] = null;
						}
					}
				}
			});
		}
	}
	
	@Override
	public final void handle(ConflictChoice choice) {
		// Hands the user's choice to the resultHandler rather than acting here.
		this.resultHandler.postResult(choice);
	}
	
	@Override
	public final void onResult(ArchiveSettings settings, int tab, Object tag) {
		// A null settings creates nothing. Otherwise the user picks a destination, starting from
		// the tab's local folder, and ExtractCommand gets the settings and tag.
		if (settings != null) {
			ChooserDialog.showDialog(this, R.string.context_archive_create, R.drawable.file_archive,
					LocalFileSystem.getInstance(), localPath(paneOf(tab)), hiddenKey(tab), true,
					new ExtractCommand(this, tag, settings, tab, paneOf(tab), true));
		}
	}
	
	//=========================================================================
	// USER ACTIONS
	//=========================================================================
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Views without a FileEntry tag are ignored.
		if (v.getTag() != null) {
			// The tab is chosen by which pane's views contain the clicked list.
			openEntry(this.localPane.fileView.containsView(parent) ? 1 : 2, (FileEntry) v.getTag());
		}
	}
	
	/**
	 * Enters a folder or an archive, or opens a file with another app by its type.
	 */
	private final void openEntry(int tab, FileEntry entry) {
		final BaseFileBrowser pane = paneOf(tab);
		if (entry.isDirectory()) {
			startTask(tab, FileAction.ENTER, entry.getName(), null);
		} else if (inArchive(entry)) {
			openTemporary(tab, pane, entry);
		} else if (getArchiveType(entry) != null) {
			final FileEntry local = entry.toEntry();
			// Opens the archive at its own path, the same way as if that path had been typed in.
			new ArchiveOpener(this, tab, local, pane).onTextEntered(local.getPath().toString());
		} else {
			openFile(fileUri(entry), mimeOf(entry));
		}
	}
	
	@Override
	public final void onBackPressed() {
		final int tab = getActivePage();
		// Back first climbs the folder tree; only at the root does it leave the screen.
		if (!paneOf(tab).location.isAtRoot()) {
			startTask(tab, FileAction.BACK, null, null);
		} else if (AppPrefs.isUiDontce()) {
			// With the preference set, the app exits without asking, saving the panes first.
			saveState();
			finish();
		} else {
			final AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(R.drawable.mbox_warn);
			b.setTitle(R.string.dialog_exit_title);
			b.setMessage(R.string.dialog_exit_message);
			b.setPositiveButton(R.string.common_yes, new ExitClickListener(this));
			b.setNegativeButton(R.string.common_no, null);
			b.show();
		}
	}
	
	private final void openFile(Uri uri, String mime) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, (mime != null) ? mime : "*/*");
		FileUtils.startActivitySafely(this, intent);
	}
	
	private static final Uri fileUri(FileEntry e) {
		return Uri.fromFile(new File(e.toEntry().getFullPath().toString()));
	}
	
	/**
	 * Copies an entry of an archive to the temporary folder; onEntry opens it.
	 */
	private final void openTemporary(int tab, BaseFileBrowser pane, FileEntry entry) {
		// The external cache is preferred; the internal one is used when it is unavailable.
		final File dir = (getExternalCacheDir() != null) ? getExternalCacheDir() : getCacheDir();
		// A one-entry listing in the pane's current folder, which is the form CopyTask copies.
		final FolderListing one = new FolderListing(pane.location.getFolder(), pane.location.getPath());
		one.add(entry);
		this.pendingOpen = new File(dir, entry.getName());
		// Any old file of the same name is removed first, so onEntry's exists check reflects this
		// copy only.
		this.pendingOpen.delete();
		this.pendingType = mimeOf(entry);
		// false makes this a copy, not a move; onEntry opens the result when TEMPORARY is
		// reported.
		startTask(tab, FileAction.TEMPORARY,
				new CopyTask(this, one, LocalFileSystem.getInstance(), new Path(dir.getAbsolutePath()), false), null);
	}
	
	private final Path localPath(BaseFileBrowser pane) {
		// Dialogs must start in a real local folder; a pane on another file system falls back to
		// the storage path.
		return (pane.location.getFolder() == LocalFileSystem.getInstance()) ?
				pane.location.getPath() : new Path(FileOpener.getStoragePath());
	}
	
	private static final String hiddenKey(int tab) {
		// The preference key for showing hidden files in that tab's chooser.
		return (tab == 1) ? "fsys_lhidden" : "fsys_rhidden";
	}
	
	/**
	 * Cancel just closes the dialog; only OK runs the listener.
	 */
	private final void confirm(int title, String message, int icon, android.content.DialogInterface.OnClickListener ok) {
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setIcon(icon);
		b.setTitle(title);
		b.setMessage(message);
		b.setPositiveButton(R.string.common_ok, ok);
		b.setNegativeButton(R.string.common_cancel, null);
		b.show();
	}
	
	/**
	 * Runs a menu item on the pane of the given tab.
	 */
	private final boolean doAction(int itemId, int tab) {
		final BaseFileBrowser pane = paneOf(tab);
		final Path path = pane.location.getPath();
		switch (itemId) {
			case MENU_REFRESH:
				startTask(tab, FileAction.REFRESH, null, null);
				return true;
			case MENU_HOME:
				// Same idle guard as openArchiveIn, so the file system is not switched under a
				// running task.
				if (!isTabBusy(tab)) {
					pane.location.setFileSystem(LocalFileSystem.getInstance());
					startTask(tab, FileAction.HOME, AppPrefs.getStringOrDefault(tab == 1 ? "home_local" : "home_remote"), null);
				}
				return true;
			case MENU_BOOKMARKS:
				BookmarkStore.showDialog(this, new BookmarkCallback2(this, tab, pane));
				return true;
			case MENU_ADDBOOK:
				confirm(R.string.menu_both_addbook, path.toString(), R.drawable.icon_book, new InfoClickListener(this, path));
				return true;
			case MENU_SETHOME:
				confirm(R.string.menu_both_sethome, path.toString(), R.drawable.path_home,
						new CopyClickListener2(this, (tab == 1) ? "home_local" : "home_remote", path));
				return true;
			case MENU_SWITCH:
				// Shows the other page: page 1 gives child 1, page 2 gives child 0.
				this.pages.setDisplayedChild(2 - getActivePage());
				refreshUI();
				return true;
			case MENU_VIEWMODE:
				// Toggles between List and Grid only.
				pane.fileView.setViewMode((pane.fileView.getViewMode() == ViewMode.List) ? ViewMode.Grid : ViewMode.List);
				refreshUI();
				return true;
			case MENU_CREATEF:
				InputBoxDialog.showInputBox(this, R.string.dialog_createf_title, R.drawable.icon_createf, R.string.dialog_createf_prompt,
						Integer.valueOf(R.string.dialog_createf_value), new CreatePathCallback(this, tab, pane));
				return true;
			case MENU_PASTE:
				if (ClipboardState.hasClip()) {
					// the other pane is listed again too: the cut may come from it, or the paste go to its folder
					this.moveTab = 3 - tab;
					ChooserDialog.showDialog(this, R.string.menu_both_paste, R.drawable.icon_transfer, LocalFileSystem.getInstance(),
							localPath(pane), hiddenKey(tab), true, new PasteCallback(this, ClipboardState.getClip(), pane,
									ClipboardState.getMode() == ClipMode.MOVE, tab, true));
				}
				return true;
			case MENU_FIND:
				SearchDialog.show(this, true, new SearchJobListener(this, pane, tab), tab);
				return true;
			case MENU_SORT:
				SortDialog.show(this, SortConfig.load(this, (tab == 1) ? "sort_local" : "sort_remote"), new SortCallback2(this, pane, tab));
				return true;
			case MENU_SETTINGS:
				FileUtils.startActivitySafely(this, new Intent(this, ASettings.class));
				return true;
			case MENU_EXIT:
				// Acts as if the exit dialog's yes button had been pressed, skipping the dialog.
				new ExitClickListener(this).onClick(null, android.content.DialogInterface.BUTTON_POSITIVE);
				return true;
			default:
				// false lets onOptionsItemSelected fall back to super.
				return false;
		}
	}
	
	private final boolean doContextAction(MenuItem item) {
		final int tab = this.contextTab;
		final BaseFileBrowser pane = paneOf(tab);
		final FileEntry entry = this.contextEntry;
		if (item.getGroupId() == CONTEXT_OPENAS) {
			// Ids 0–3 index OPEN_AS_TYPES; id 4, the custom item, asks for a type, prefilled from
			// the entry's own MIME.
			if (item.getItemId() < OPEN_AS_TYPES.length) {
				openAs(entry, OPEN_AS_TYPES[item.getItemId()]);
			} else {
				MimeTypeDialog.showMimeTypeInput(this, mimeOf(entry), new InputCallback() {
					public void onTextEntered(String txt) {
						openAs(entry, txt);
					}
				});
			}
			return true;
		}
		if (item.getGroupId() == CONTEXT_COMPRESS) {
			// Submenu ids are ordinals, so values() turns them back into the type.
			final ArchiveType type = ArchiveType.values()[item.getItemId()];
			// the dialog sets the zip or tar extension, or adds ".gz" to the whole name
			ArchiveDialog.showDialog(this, this, type, entry.getName(), tab, this.contextSelection);
			return true;
		}
		switch (item.getItemId()) {
			case CONTEXT_OPEN:
				openEntry(tab, entry);
				return true;
			case CONTEXT_STREAM: {
				final String mime = mimeOf(entry);
				final StreamHandle h = new StreamHandle(tab, mime, entry, null, null, null);
				// Registered before the viewer launches, so the server knows the handle when the
				// URI is requested.
				this.streamServer.register(h);
				openFile(StreamServer.uriFor(entry), mime);
				return true;
			}
			case CONTEXT_COPYTO:
			case CONTEXT_MOVETO: {
				final BaseFileBrowser other = otherPane(pane);
				final boolean move = (item.getItemId() == CONTEXT_MOVETO);
				// The destination is the other pane's current folder; that pane is also passed to
				// the task.
				if (startTask(tab, FileAction.TRANSFER, new CopyTask(this, this.contextSelection, other.location.getFolder(),
						other.location.getPath(), move), other) && move) {
					// Set only for a move that actually started, so onEntry later lists the source
					// tab again; a copy leaves moveTab at 0.
					this.moveTab = tab;
				}
				return true;
			}
			case CONTEXT_COPY:
			case CONTEXT_CUT:
				// Records the selection and mode only; MENU_PASTE does the transfer.
				ClipboardState.setClip(this.contextSelection, (item.getItemId() == CONTEXT_CUT) ? ClipMode.MOVE : ClipMode.COPY);
				return true;
			case CONTEXT_DELETE:
				confirm(R.string.context_both_delete, describeSelection(), R.drawable.mbox_warn,
						new DeleteClickListener(this, tab, pane));
				return true;
			case CONTEXT_RENAME:
				InputBoxDialog.showInputBox(this, R.string.context_both_rename, R.drawable.icon_createf, R.string.dialog_rename_prompt,
						entry, new RenameCallback(this, tab, pane));
				return true;
			case CONTEXT_INFO:
				// Runs a DigestTask on the single entry as the tab's task.
				startTask(tab, FileAction.INFO, new DigestTask(entry), null);
				return true;
			case CONTEXT_GOTO:
				// Confirms with the entry's real folder before GotoClickListener moves the pane
				// there.
				confirm(R.string.context_search_goto, entry.toEntry().getPath().toString(), R.drawable.menu_find,
						new GotoClickListener(this, pane, tab));
				return true;
			case CONTEXT_EXTRACT: {
				final BaseFileBrowser other = otherPane(pane);
				// The destination chooser starts from the other pane's local folder.
				ChooserDialog.showDialog(this, R.string.context_archive_extract, R.drawable.file_archive, LocalFileSystem.getInstance(),
						localPath(other), hiddenKey(tab), true, new ArchiveCommand(this, pane, tab, true));
				return true;
			}
			case CONTEXT_TEST:
				try {
					// Building the ArchiveFileSystem can throw; the error text is then shown
					// instead of starting a test.
					startTask(tab, FileAction.T_ARCHIVE,
							new CrcVerifier(new ArchiveFileSystem(entry.toEntry(), getArchiveType(entry))), null);
				} catch (Throwable t) {
					MessageBox.showDialog(this, AppResources.getString(R.string.worker_test_status), t.toString(), R.drawable.mbox_error);
				}
				return true;
			default:
				// Folder items shown on an empty-space long press arrive here with MENU_ ids.
				return doAction(item.getItemId(), tab);
		}
	}
	
	private final String describeSelection() {
		final int count = this.contextSelection.getAll().size();
		// One entry shows its name; for example, 3 entries are shown through the
		// context_both_selected format with 3.
		return (count == 1) ? this.contextEntry.getName() : String.format(AppResources.getString(R.string.context_both_selected), count);
	}
	
	private final void openAs(FileEntry entry, String mime) {
		openFile(fileUri(entry), mime);
	}
	
	//=========================================================================
	// MENUS
	//=========================================================================
	
	private static final void addFolderItems(Menu menu) {
		// Shared by the options menu and the empty-space context menu, so both offer the same
		// folder actions.
		menu.add(0, MENU_REFRESH, 0, R.string.menu_both_refresh);
		menu.add(0, MENU_HOME, 0, R.string.menu_both_home);
		menu.add(0, MENU_BOOKMARKS, 0, R.string.dialog_book_title);
		menu.add(0, MENU_ADDBOOK, 0, R.string.menu_both_addbook);
		menu.add(0, MENU_SETHOME, 0, R.string.menu_both_sethome);
		menu.add(0, MENU_CREATEF, 0, R.string.dialog_createf_title);
		// Paste is enabled only when the clipboard holds a clip.
		menu.add(0, MENU_PASTE, 0, R.string.menu_both_paste).setEnabled(ClipboardState.hasClip());
		menu.add(0, MENU_FIND, 0, R.string.menu_both_find);
		menu.add(0, MENU_SORT, 0, R.string.common_sort);
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// the small main menu (old icon menus only)
		if (AppPrefs.isUiSmallmmenu()) {
			// The preference chooses between the compact icon menu style and the restored default
			// style.
			MenuReflection.applyIconMenuStyle();
			MenuReflection.applyIconLayout(menu);
		} else {
			MenuReflection.restoreIconMenuStyle();
			MenuReflection.restoreIconLayout(menu);
		}
		menu.add(0, MENU_SWITCH, 0, R.string.menu_both_switch);
		menu.add(0, MENU_VIEWMODE, 0, R.string.menu_both_viewmode);
		addFolderItems(menu);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings_title);
		menu.add(0, MENU_EXIT, 0, R.string.menu_both_exit);
		return true;
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Checked each time the menu is shown, since the clip can change after the menu was built.
		menu.findItem(MENU_PASTE).setEnabled(ClipboardState.hasClip());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Options always act on the visible page's pane.
		return doAction(item.getItemId(), getActivePage()) || super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The tab is found by whether the pressed view is, or lies in, the local pane's views.
		this.contextTab = (v == this.localPane.fileView || this.localPane.fileView.containsView(v)) ? 1 : 2;
		final BaseFileBrowser pane = paneOf(this.contextTab);
		final boolean small = AppPrefs.isUiSmallcmenu();
		if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
			// long press on empty space: the folder's menu; a row's menu, already filled, passes here through its parent
			if (menu.size() > 0) {
				return;
			}
			MenuReflection.setContextHeader(small, this, menu, pane.location.describe());
			addFolderItems(menu);
			return;
		}
		final FileEntry entry = (FileEntry) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
		final FolderListing checked = pane.getSelection();
		// A row without an entry gets no items.
		if (entry == null) {
			return;
		}
		this.contextEntry = entry;
		// A long press on a checked entry acts on all checked entries; otherwise it acts on the
		// pressed entry alone.
		if (checked.getAll().contains(entry)) {
			this.contextSelection = checked;
		} else {
			this.contextSelection = new FolderListing(pane.location.getFolder(), pane.location.getPath());
			this.contextSelection.add(entry);
		}
		MenuReflection.setContextHeader(small, this, menu, describeSelection(), FileTypes.getIcon(entry));
		final boolean single = (this.contextSelection.getAll().size() == 1);
		// Entries inside an archive are read-only here: move, cut, delete, rename, extract, test
		// and compress are never added for them.
		final boolean archived = inArchive(entry);
		// Open and its variants need exactly one valid entry.
		if (single && entry.isValid()) {
			menu.add(0, CONTEXT_OPEN, 0, R.string.context_both_open);
			if (!archived) {
				final SubMenu sub = menu.addSubMenu(0, CONTEXT_OPENAS, 0, R.string.context_both_openas);
				MenuReflection.setSubMenuHeader(small, this, sub);
				sub.add(CONTEXT_OPENAS, 0, 0, R.string.type_full_document);
				sub.add(CONTEXT_OPENAS, 1, 0, R.string.type_full_image);
				sub.add(CONTEXT_OPENAS, 2, 0, R.string.type_full_audio);
				sub.add(CONTEXT_OPENAS, 3, 0, R.string.type_full_video);
				sub.add(CONTEXT_OPENAS, 4, 0, R.string.context_openas_user);
			}
			final FileType type = FileTypes.getFileType(entry);
			// Streaming is offered only for audio or video and only when the server started.
			if ((type == FileType.AUDIO || type == FileType.VIDEO) && this.streamServer != null) {
				menu.add(0, CONTEXT_STREAM, 0, R.string.context_both_stream);
			}
		}
		menu.add(0, CONTEXT_COPYTO, 0, R.string.context_both_copyto);
		if (!archived) {
			menu.add(0, CONTEXT_MOVETO, 0, R.string.context_both_moveto);
		}
		menu.add(0, CONTEXT_COPY, 0, R.string.context_both_copy);
		if (!archived) {
			menu.add(0, CONTEXT_CUT, 0, R.string.context_both_cut);
			menu.add(0, CONTEXT_DELETE, 0, R.string.context_both_delete);
			if (single) {
				menu.add(0, CONTEXT_RENAME, 0, R.string.context_both_rename);
			}
		}
		if (single) {
			menu.add(0, CONTEXT_INFO, 0, R.string.context_both_info);
		}
		// Go-to is offered only when the pane shows search results.
		if (single && (pane.location.getFolder() instanceof SearchFileSystem)) {
			menu.add(0, CONTEXT_GOTO, 0, R.string.context_search_goto);
		}
		if (single && !archived && entry.isValid() && getArchiveType(entry) != null) {
			menu.add(0, CONTEXT_EXTRACT, 0, R.string.context_archive_extract);
			menu.add(0, CONTEXT_TEST, 0, R.string.context_archive_test);
		}
		if (!archived) {
			final SubMenu sub = menu.addSubMenu(0, CONTEXT_COMPRESS, 0, R.string.context_archive_create);
			for (ArchiveType type : ArchiveType.values()) {
				// gzip holds one file
				if (type != ArchiveType.GZip || (single && entry.isValid())) {
					sub.add(CONTEXT_COMPRESS, type.ordinal(), 0, type.toString());
				}
			}
		}
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		// Unhandled items go to super.
		return doContextAction(item) || super.onContextItemSelected(item);
	}
	
	//=========================================================================
	// LIFE CYCLE
	//=========================================================================
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the locale again after a configuration change.
		this.localeManager.updateLocale(this, null);
	}
	
	@Override
	protected final void onCreate(Bundle state) {
		super.onCreate(state);
		// Resources and preferences are set up first, because createPane and refreshUI read them.
		AppResources.init(this);
		AppPrefs.init(this);
		BookmarkStore.init(this);
		WakeLockManager.init(this);
		MediaScanner.connect(this);
		DisplayConfig.setDensity(getResources().getDisplayMetrics());
		
		// create the locale manager
		this.localeManager = new LocaleManager(this);
		
		setContentView(R.layout.main);
		
		// The handlers exist before any task starts or callback arrives.
		this.resultHandler = new ResultHandler(this);
		this.commandHandler = new CommandHandler(this);
		this.refreshHandler = new RefreshHandler(this);
		this.pages = (ViewFlipper) findViewById(R.id.main_id_pages);
		this.labels[0] = (TextView) findViewById(R.id.main_id_label1);
		this.labels[1] = (TextView) findViewById(R.id.main_id_label2);
		for (int i = 0; i < 2; i++) {
			// Each listener captures its own page index, not the changing loop variable.
			final int page = i;
			this.labels[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pages.setDisplayedChild(page);
					refreshUI();
				}
			});
		}
		this.zoomControls = (BlendZoomControls) findViewById(R.id.main_id_zoom);
		// Zoom in is given -1 and zoom out +1, matching refreshUI's min and max checks.
		this.zoomControls.setOnZoomInClickListener(new ZoomClickListener2(this, -1));
		this.zoomControls.setOnZoomOutClickListener(new ZoomClickListener2(this, 1));
		this.zoomToggle = (ToggleButton) findViewById(R.id.main_id_zoom_toggle);
		this.zoomToggle.setOnCheckedChangeListener(new MainCheckedListener(this));
		
		this.localPane = createPane(R.id.main_id_view1, true);
		this.remotePane = createPane(R.id.main_id_view2, false);
		// Runs after both panes exist, because it reads the active pane's view.
		refreshUI();
		
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1; the listings load whether or not access is granted.
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
		// Both tabs start listing at once and run in parallel.
		startTask(1, FileAction.REFRESH, null, null);
		startTask(2, FileAction.REFRESH, null, null);
		
		// trim the thumbnail cache to its size
		SearchLauncher.startWithLimit(ThumbnailCache.getThumbnailDirPath(), AppPrefs.getCacheSize());
		
		try {
			// If the server cannot start, streaming stays off rather than failing the screen.
			this.streamServer = new StreamServer(this);
		} catch (Throwable t) {
			this.streamServer = null;
		}
		
		// ads wait for the licence check
		this.adView = findViewById(R.id.main_id_ad);
		this.forcedAdView = findViewById(R.id.main_id_forced_ad);
		((AdView) this.adView).setAdListener(new ForcedAdListener(this));
		this.licenseConnection = new ServiceConnector(this);
		// If binding fails, there is nothing to unbind later, and ads are requested at once
		// instead of waiting.
		if (!bindService(new Intent().setClassName("com.example.license", "com.example.license.LicenseService"),
				this.licenseConnection, Context.BIND_AUTO_CREATE)) {
			this.licenseConnection = null;
			this.adEventListener.proceed();
		}
		SpotDialog.showIfNeeded(this);
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// Both panes are listed again after any permission answer, granted or not.
		startTask(1, FileAction.REFRESH, null, null);
		startTask(2, FileAction.REFRESH, null, null);
	}
	
	@Override
	protected final void onResume() {
		super.onResume();
		this.localeManager.updateLocale(this, null);
		// the power settings may have changed on the settings screen
		WakeLockManager.setActive(AppPrefs.isPowerLock());
		WakeLockManager.setWakeEnabled(AppPrefs.isPowerWake());
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
		// Saved on every pause, so a later kill loses no pane state.
		saveState();
	}
	
	@Override
	protected final void onDestroy() {
		if (this.streamServer != null) {
			// The server is stopped and the service unbound only when they were set up.
			this.streamServer.stop();
		}
		if (this.licenseConnection != null) {
			unbindService(this.licenseConnection);
		}
		// Releases the thumbnails each pane's adapter holds.
		ThumbnailCache.release(this.localPane.adapter);
		ThumbnailCache.release(this.remotePane.adapter);
		MediaScanner.disconnect();
		super.onDestroy();
	}
}
