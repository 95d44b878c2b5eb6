/*
 * Shows bookmarked directory paths in a list. Each path is split into its last segment and its
 * parent for two text views, and up and down buttons reorder the entries. A button click moves the
 * entry in BookmarkStore, refills the adapter from a fresh copy of the store's list and saves it.
 * Long-pressing a row opens a confirmation dialog whose OK button passes the path to
 * BookmarkRemoveListener.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/* package */ final class BookmarkAdapter extends ArrayAdapter implements View.OnClickListener, View.OnCreateContextMenuListener {
    private final LayoutInflater inflater;
    
    private final boolean small;
    
    public BookmarkAdapter(final Context context, final boolean small, final ArrayList items) {
        // The item layout follows small, the same choice getView makes when it inflates a row
        // itself; the name view's id is the text view the base class fills.
        super(context, small ? R.layout.bookmark_item_small : R.layout.bookmark_item, R.id.bookmark_title_id_name, items);
        
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.small = small;
    }
    
    /**
     * Expects a path that ends in a separator. For "/sdcard/music/", lastIndexOf searches back
     * from index 12 and finds the slash at 7, so index is 8, which gives "music" and "/sdcard/".
     * Returns null for null and for one-character paths other than "/", and getView then leaves
     * the row's texts unchanged.
     */
    private static final String[] splitPath(final String path) {
        if (path != null) {
            // Root dir special case
            if (path.equals("/")) {
                return new String[] { "<root>", "/" };
            } else {
                if (path.length() >= 2) {
                    final int index = path.lastIndexOf('/', path.length() - 2) + 1;
                    
                    final String text0 = path.substring(index, path.length() - 1);
                    final String text1 = path.substring(0, index);
                    
                    return new String[] { text0, text1 };
                }
            }
        }
        
        return null;
    }
                    
    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        View inflated = view;
        
        // Reuses a recycled row when one is passed; otherwise inflates a new row, not attached to
        // parent.
        if (view == null)
            inflated = this.inflater.inflate((this.small ? R.layout.bookmark_item_small : R.layout.bookmark_item), null);
        
        final ImageButton up = (ImageButton)inflated.findViewById(R.id.bookmark_title_id_btn_up);
        final ImageButton down = (ImageButton)inflated.findViewById(R.id.bookmark_title_id_btn_down);
        final TextView name = (TextView)inflated.findViewById(R.id.bookmark_title_id_name);
        final TextView path = (TextView)inflated.findViewById(R.id.bookmark_title_id_path);
        
        final String[] split = BookmarkAdapter.splitPath((String)this.getItem(position));
        
        if (split != null) {
            name.setText(split[0]);
            path.setText(split[1]);
        }
        
        final int count = this.getCount();
        
        // Up button
        if (up != null) {
            // The buttons are kept out of focus so that taps on the rest of the row still reach
            // the list.
            up.setFocusable(false);
            up.setFocusableInTouchMode(false);
            
            // Tags hold the position plus one so that row 0 still has a sign. For row 2, up stores
            // 3 and down stores -3, and onClick decodes both back to index 2 and a direction.
            up.setTag(new Integer(1 + position));
            
            // Hidden but still taking space on the first row, which has nothing above it, or when
            // only one entry exists.
            up.setVisibility(count > 1 && position != 0 ? View.VISIBLE : View.INVISIBLE);
            
            up.setOnClickListener(this);
        }
        
        // Down button
        if (down != null) {
            down.setFocusable(false);
            down.setFocusableInTouchMode(false);
            
            down.setTag(new Integer(-(1 + position)));
            
            // Hidden in the same way on the last row, which has nothing below it.
            down.setVisibility(count > 1 && position != count - 1 ? View.VISIBLE : View.INVISIBLE);
            
            down.setOnClickListener(this);
        }
        
        return inflated;
    }
    
    @Override
    public final void onClick(final View view) {
        if (view instanceof ImageButton) {
            final ImageButton button = (ImageButton)view;
            final Object tag = button.getTag();
            
            if (tag instanceof Integer) {
                final int data = (Integer)tag;
                
                // Math.abs(data) - 1 recovers the position, and a negative tag means down; when
                // the store refuses the move, nothing below runs.
                if (BookmarkStore.moveBookmark(Math.abs(data) - 1, data < 0)) {
                    // Only the store's list was reordered, so the adapter is emptied and refilled
                    // from a fresh copy of it before the list redraws.
                    this.clear();
                    
                    final ArrayList list = BookmarkStore.getBookmarks();
                    
                    for (final Iterator it = list.iterator(); it.hasNext();)
                        this.add((String)it.next());
                    
                    this.notifyDataSetChanged();
                    
                    // moveBookmark does not write the file itself, so the save happens here.
                    // Failures are dropped, and the new order then lives only in memory.
                    try {
                        BookmarkStore.save();
                    } catch (final Throwable t) { }
                }
            }
        }
    }
    
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
        // Needs list-item menu info, which comes from the dialog list that
        // BookmarkStore.showDialog registers this adapter on.
        final int index = ((AdapterView.AdapterContextMenuInfo)info).position;
        
        final String path = (String)this.getItem(index);
        
        final String[] split = BookmarkAdapter.splitPath(path);
        
        if (split != null) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this.getContext());
            
            dialog.setCancelable(true);
            dialog.setIcon(R.drawable.mbox_warn);
            dialog.setTitle(R.string.dialog_confirm_title);
            dialog.setNegativeButton(R.string.common_cancel, null);
            // The confirmation text is formatted with the folder name, split[0].
            dialog.setMessage(String.format(AppResources.getString(R.string.dialog_book_remove), split[0]));
            // Nothing is removed until OK, which runs BookmarkRemoveListener with the full path.
            dialog.setPositiveButton(R.string.common_ok, new BookmarkRemoveListener(this, path));
            
            dialog.show();
        }
    }
}
