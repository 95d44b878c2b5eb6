package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.library.extract.DeleteTask;

/**
 * Cancella.
 */
final class DeleteClickListener implements DialogInterface.OnClickListener {
    final AMain parent;

    private final BaseFileBrowser browser;
    
    private final int tab;

    /**
     * Costruttore.
     * 
     * @param parent
     *            activity principale
     * @param index
     *            indice tab
     * @param browser
     *            (P) pannello chiamante
     */
    DeleteClickListener(final AMain parent, final int index, final BaseFileBrowser browser) {
        super();

        // setta parametri
        this.parent = parent;
        this.tab = index;
        this.browser = browser;
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which) {
        // Only the positive button deletes. The DeleteTask covers the whole context selection, and
        // the panel from paneToRefresh is refreshed afterwards.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // avvia task di cancellazione
            final DeleteTask task = new DeleteTask(this.parent.contextSelection);
            this.parent.startTask(this.tab, FileAction.DELETE, task, this.parent.paneToRefresh(this.browser));
        }
    }
}
