/*
 * Adapts a folder's entries for an AbsListView. reload drops hidden entries unless a preference
 * allows them, sorts with a comparator built from the SortConfig and stores the result as pending.
 * notifyDataSetChanged publishes pending as shown, and shown is the list that getCount, getItem
 * and indexOf read. Check state is one list of entries, updated from the check boxes' tags and
 * trimmed on every reload. Thumbnail callbacks are posted to the main looper and routed to the
 * visible row whose tag is the same entry object.
 */
package it.medieval.dualfm_xt.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import it.medieval.dualfm_xt.AppPrefs;
import it.medieval.dualfm_xt.SortConfig;
import it.medieval.dualfm_xt.SortKey;
import it.medieval.dualfm_xt.files.sort.SortComparators;
import it.medieval.dualfm_xt.imagecache.ImageListener;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.FolderNavigator;
import it.medieval.library.vfs.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the navigator's current folder, sorted and filtered, and keeps the checked entries. reload
 * may run on a worker thread: it builds the next list, and notifyDataSetChanged, on the UI thread,
 * shows it. The thumbnail loader reports through ImageListener from its own thread.
 */
public final class FileAdapter extends BaseAdapter implements ImageListener, CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private final FolderNavigator navigator;
    private final ViewFile fileView;
    /**
     * Name of the boolean preference that shows hidden entries.
     */
    private final String hiddenPref;
    /**
     * Bound to the main looper, so Runnables posted from the thumbnail loader's thread touch views
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Entries the user checked; every access locks this list itself rather than the adapter, so
     * check changes never wait on the list swap.
     */
    private final ArrayList checked = new ArrayList();
    /**
     * pending is the newest list reload built; shown is the one the view reads, and they start as
     * the same empty list, so the count is 0 before the first reload.
     */
    private ArrayList pending = new ArrayList();
    private ArrayList shown = pending;
    private SortConfig sortConfig = SortConfig.defaults();
    private boolean checkable = true;

    public FileAdapter(final Context context, final FolderNavigator navigator, final ViewFile fileView, final String hiddenPref) {
        this.context = context;
        this.navigator = navigator;
        this.fileView = fileView;
        this.hiddenPref = hiddenPref;
        // Gets or creates the thumbnail cache tied to this adapter; ViewFileList.setAdapter later
        // finds the same cache through ThumbnailCache.findCache.
        ThumbnailCache.getOrCreate(this);
    }

    /**
     * Folder chooser mode: the check boxes are off, so a tap anywhere on an item enters it.
     */
    public final void disableCheckBoxes() {
        checkable = false;
    }

    public final synchronized void setSortConfig(final SortConfig config) {
        // A null config is ignored, so the previous order stays in force.
        if (config != null)
            sortConfig = config;
    }

    public final void setSortOrder(final SortConfig config) {
        setSortConfig(config);
    }

    public final void applySort(final SortConfig config) {
        setSortConfig(config);
    }

    /**
     * Folders come first unless the config is mixed, then each key decides in turn.
     */
    private final synchronized Comparator createComparator() {
        // Read once under the lock, so the returned comparator keeps this config even if a new one
        // is set while a sort runs.
        final boolean mixed = sortConfig.isMixed();
        final ArrayList keys = new ArrayList();
        for (SortKey key : sortConfig.getSortKeys()) {
            final Comparator c = SortComparators.createComparator(key);
            // Keys without a comparator are skipped and have no effect on the order.
            if (c != null)
                keys.add(c);
        }

        return new Comparator() {
            @Override
            public final int compare(final Object x, final Object y) {
                final boolean dx = ((FileEntry) x).isDirectory();
                // With mixed false, a folder x against a file y returns -1, so all folders come
                // before any file whatever the keys say.
                if (!mixed && dx != ((FileEntry) y).isDirectory())
                    return dx ? -1 : 1;
                for (Object c : keys) {
                    final int r = ((Comparator) c).compare(x, y);
                    if (r != 0)
                        return r;
                }
                // All keys tie; Collections.sort is stable, so such entries keep their listing
                // order.
                return 0;
            }
        };
    }

    /**
     * Builds the next list from the navigator's listing. Checked entries that are gone are
     * unchecked.
     */
    public final void reload() {
        final FolderListing listing = navigator.getListing();
        final ArrayList list = new ArrayList();
        // Read on every reload, so changing the preference only takes effect at the next reload.
        final boolean showHidden = AppPrefs.getBooleanPref(hiddenPref);

        // A null listing yields an empty list, which also unchecks every entry below.
        if (listing != null)
            for (Object entry : listing.getAll())
                if (showHidden || !((FileEntry) entry).isHidden())
                    list.add(entry);
        // Sorts the new local list outside any lock, so readers of shown are not blocked
        // meanwhile.
        Collections.sort(list, createComparator());

        synchronized (checked) {
            // Uses FileEntry.equals; a checked entry missing from the new list loses its check, so
            // getSelection never returns a vanished entry.
            checked.retainAll(list);
        }
        synchronized (this) {
            // The view still reads the old shown list until notifyDataSetChanged runs on the UI
            // thread.
            pending = list;
        }
    }

    public final void refresh() {
        reload();
    }

    /**
     * Reloads; the caller then selects the named entry through indexOf.
     */
    public final void reloadWith(final String name) {
        reload();
    }

    public final void selectByName(final String name) {
        reloadWith(name);
    }

    /**
     * A copy of the latest list, in the order it is shown.
     */
    public final synchronized ArrayList getItems() {
        // Copies pending, not shown, so it reflects the latest reload even before the view has
        // been notified.
        return new ArrayList(pending);
    }

    public final ArrayList getState() {
        return getItems();
    }

    public final ArrayList getSnapshot() {
        return getItems();
    }

    public final synchronized int indexOf(final String name) {
        // Searches shown, the list on screen, with an exact case-sensitive match, and returns the
        // first hit or -1.
        for (int i = 0; i < shown.size(); ++i)
            if (((FileEntry) shown.get(i)).getName().equals(name))
                return i;
        return -1;
    }

    /**
     * The checked entries, in the order they are shown.
     */
    public final FolderListing getSelection(final Folder folder, final Path path) {
        final FolderListing selection = new FolderListing(folder, path);
        // Walks the newest list, so the selection follows the sort order rather than the order of
        // checking.
        for (Object entry : getItems())
            if (isChecked(entry))
                selection.add((FileEntry) entry);
        return selection;
    }

    private final boolean isChecked(final Object entry) {
        synchronized (checked) {
            return checked.contains(entry);
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        synchronized (this) {
            // The only place shown changes, so the count the view sees moves together with its
            // notification.
            shown = pending;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final synchronized int getCount() {
        return shown.size();
    }

    @Override
    public final synchronized Object getItem(final int position) {
        return shown.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final FileEntry entry = (FileEntry) getItem(position);
        // A recycled view is reused only if this file view created it; otherwise a new row is made
        // with this adapter as its check listener.
        final FileItem item = fileView.isOwnItemView(convertView) ? (FileItem) convertView : fileView.createItemView(context, this);

        // The check state comes from the checked list, because recycled rows carry no state of
        // their own.
        item.bind(entry, Boolean.valueOf(isChecked(entry)));
        item.setCheckable(checkable);
        return (View) item;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        // The row puts its entry in the check box's tag, so the button leads back to the entry.
        final Object entry = button.getTag();
        synchronized (checked) {
            // Removed first, so a check never adds a second copy; a null tag only unchecks.
            checked.remove(entry);
            if (isChecked && entry != null)
                checked.add(entry);
        }
    }

    /**
     * The shown item bound to the entry, or null.
     */
    private final View findItem(final FileEntry entry) {
        final AbsListView list = fileView.getCurrentListView();
        // Compares tags by identity, so only a row bound to the very same entry object matches; a
        // row scrolled off screen returns null and the update is dropped.
        for (int i = 0; list != null && i < list.getChildCount(); ++i)
            if (list.getChildAt(i).getTag() == entry)
                return list.getChildAt(i);
        return null;
    }

    @Override
    public final void setBusy(final FileEntry entry, final boolean busy) {
        // Posted rather than run here, because the loader calls from its own thread and views may
        // only change on the UI thread.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                final View item = findItem(entry);
                if (item instanceof IconFileItem)
                    ((IconFileItem) item).setBusy(busy);
            }
        });
    }

    @Override
    public final void setImage(final FileEntry entry, final Drawable image) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                final View item = findItem(entry);
                if (item instanceof IconFileItem)
                    ((IconFileItem) item).setIcon(image);
            }
        });
    }
}
