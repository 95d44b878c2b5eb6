/*
 * Keeps the bookmarks in a static ArrayList mirrored in a private preferences file. There, entries
 * sit in order under the keys "0", "1", and so on, beside a "cur_version" number. init must run
 * first, because it opens the preferences that the other writers use, and it loads the entries.
 * Writers update memory and the file together, except moveBookmark, whose caller must call save.
 * showDialog builds the pick list from a copy of the entries and wires BookmarkAdapter for
 * reordering and removal.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.medieval.library.vfs.Path;

import java.util.ArrayList;

public final class BookmarkStore {
    private static SharedPreferences prefs;
    
    private static int version;
    
    /**
     * Later calls do nothing once prefs is set. A missing version reads as -1, which lets
     * loadBookmarks seed the defaults.
     */
    public static final synchronized void init(final Context context) {
        if (BookmarkStore.prefs == null) {
            BookmarkStore.prefs = context.getSharedPreferences("mah_bookmarks", Context.MODE_PRIVATE);
            
            try {
                BookmarkStore.version = BookmarkStore.prefs.getInt("cur_version", -1);
            } catch (final Throwable t) { }
            
            try {
                BookmarkStore.loadBookmarks();
            } catch (final Throwable t) { }
        }
    }
    
    /**
     * Shows an info box when the list is empty. Otherwise it shows a list dialog with a compact
     * inflated header in the small style, or with a standard title, icon and button.
     */
    public static final void showDialog(final Context context, final InputCallback callback) {
        if (BookmarkStore.isEmpty()) {
            MessageBox.showDialogRes(context, R.string.dialog_book_title, R.string.dialog_book_empty, R.drawable.mbox_info);
        } else {
            final boolean small = AppPrefs.isUiSmallbook();
            
            final BookmarkAdapter adapter = new BookmarkAdapter(context, small, BookmarkStore.getBookmarks());
            
            final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            
            if (small) {
                try {
                    final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.tiny_menu_header, null);
                    
                    final ImageView icon = (ImageView)layout.findViewById(R.id.tiny_menu_header_id_icon);
                    if (icon != null)
                    	icon.setImageResource(R.drawable.icon_book);
                    
                    final TextView title = (TextView)layout.findViewById(R.id.tiny_menu_header_id_title);
                    if (title != null)
                       title.setText(R.string.dialog_book_title);
                    
                    dialog.setCustomTitle(layout);
                } catch (final Throwable t) { }
            } else {
                try {
                    // The positive button carries the Cancel label and no listener, so it only
                    // closes the dialog.
                    dialog.setPositiveButton(R.string.common_cancel, null);
                    dialog.setTitle(R.string.dialog_book_title);
                    dialog.setIcon(R.drawable.icon_book);
                } catch (final Throwable t) { }
            }
            
            dialog.setCancelable(true);
            dialog.setAdapter(adapter, new BookmarkPickListener(callback, adapter));
            
            final AlertDialog alert = dialog.show();
            
            // The context-menu listener is placed on the dialog's own list, so a long press on a
            // row reaches BookmarkAdapter.onCreateContextMenu.
            final ListView list_view = alert.getListView();
            if (list_view != null)
                list_view.setOnCreateContextMenuListener(adapter);
        }
    }
    
    /**
     * Ordered list of path strings without duplicates; after each save, index i matches preference
     * key i.
     */
    private static final ArrayList bookmarks = new ArrayList();
    
    /**
     * Writes the new path under a key equal to the current size; with three stored entries it goes
     * to "3". Duplicates are ignored. The finally block adds the path to memory even when the
     * write fails.
     */
    public static final synchronized void addBookmark(final String path) {
        if (!BookmarkStore.bookmarks.contains(path)) {
            try {
                final SharedPreferences.Editor editor = BookmarkStore.prefs.edit();
                
                // Marks the file as holding user data, so an emptied list is not refilled with
                // defaults on the next load.
                if (BookmarkStore.version < 256) {
                    BookmarkStore.version = 256;
                    editor.putInt("cur_version", 256);
                }
                
                editor.putString(Integer.toString(BookmarkStore.bookmarks.size()), path);
                editor.commit();
            } catch (final Throwable t) { } finally {
                BookmarkStore.bookmarks.add(path);
            }
        }
    }
    
    /**
     * Saves the whole list only when the path was present.
     */
    public static final synchronized void removeBookmark(final String path) {
        if (BookmarkStore.bookmarks.remove(path)) {
            try {
                BookmarkStore.save();
            } catch (final Throwable t) { }
        }
    }
    
    /**
     * Moves one entry a single step in memory only. Returns false when there is at most one entry,
     * or when the move would take index 0 up or the last index down. With 4 entries, moving index
     * 1 down removes it and reinserts it at 2.
     */
    static final synchronized boolean moveBookmark(final int index, final boolean down) {
        final boolean up = !down;
        
        final int count = BookmarkStore.bookmarks.size();
        
        if (count > 1 && (index != 0 || !up) && (index != count - 1 || !down)) {
            final String old = (String)BookmarkStore.bookmarks.remove(index);
            
            if (up)
                BookmarkStore.bookmarks.add(index - 1, old);
            
            if (down)
                BookmarkStore.bookmarks.add(index + 1, old);
            
            return true;
        }
        
        return false;
    }
    
    /* package */ static final synchronized ArrayList getBookmarks() {
        // Returns a copy, so callers such as the adapter, which clears and refills itself, never
        // alter the stored list.
        return new ArrayList(BookmarkStore.bookmarks);
    }
    
    private static final synchronized boolean isEmpty() {
        return BookmarkStore.bookmarks.isEmpty();
    }
    
    /**
     * Reads keys "0", "1" and onward until the first missing key, so entries after a gap are never
     * read.
     */
    private static final synchronized void loadBookmarks() {
        int index = 0;
        
        for (;; ++index) {
            final String key = Integer.toString(index);
            
            final String val = BookmarkStore.prefs.getString(key, null);
            
            if (val == null)
                break;
            
            BookmarkStore.bookmarks.add(val);
        }
        
        // Only a file with no entries and a version below 256 gets the external storage and system
        // folders; addBookmark writes them and raises the version.
        if (index == 0 && BookmarkStore.version < 256) {
            // Default dirs
            
            final Path sdcard = new Path(Environment.getExternalStorageDirectory().toString());
            final Path system = new Path(Environment.getRootDirectory().toString());
            
            BookmarkStore.addBookmark(sdcard.toString());
            BookmarkStore.addBookmark(system.toString());
        }
    }
    
    /* package */ static final synchronized void save() {
        // Rewrites the file from scratch. Clearing first drops keys left from a longer list; after
        // five entries shrink to four, key "4" would otherwise be read back by loadBookmarks.
        final SharedPreferences.Editor editor = BookmarkStore.prefs.edit();
        
        editor.clear();
        editor.putInt("cur_version", 256);
        
        for (int i = 0; i < BookmarkStore.bookmarks.size(); ++i) {
            final String key = Integer.toString(i);
            
            final String val = (String)BookmarkStore.bookmarks.get(i);
            
            editor.putString(key, val);
        }
        
        editor.commit();
    }
}
