/*
 * Runs when the user confirms a removal. It drops the path from the visible adapter and from
 * BookmarkStore, which then saves the shorter list.
 */
package it.medieval.dualfm_xt;

import android.content.DialogInterface;

/* package */ final class BookmarkRemoveListener implements DialogInterface.OnClickListener {
    /* package */ final BookmarkAdapter adapter;
    
    private final String path;
    
    /* package */ BookmarkRemoveListener(final BookmarkAdapter adapter, final String path) {
        this.adapter = adapter;
        
        this.path = path;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.adapter.remove(this.path);
        
        BookmarkStore.removeBookmark(this.path);
    }
}
