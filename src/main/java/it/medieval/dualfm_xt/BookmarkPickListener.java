/*
 * Handles a tap on a bookmark row. The tapped position indexes the adapter, and a non-null path
 * goes to the callback as entered text before the dialog closes.
 */
package it.medieval.dualfm_xt;

import android.content.DialogInterface;

/* package */ final class BookmarkPickListener implements DialogInterface.OnClickListener {
    private final InputCallback callback;
    
    private final BookmarkAdapter adapter;
    
    /* package */ BookmarkPickListener(final InputCallback callback, final BookmarkAdapter adapter) {
        this.callback = callback;
        
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (this.callback != null) {
            final String path = (String)this.adapter.getItem(which);
            
            if (path != null)
                this.callback.onTextEntered(path);
        }
        
        // The dialog closes even when no callback was given.
        dialog.dismiss();
    }
}
