package it.medieval.dualfm_xt;

import it.medieval.library.extract.CopyTask;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

/**
 * PASTE.
 */
final class PasteCallback implements CancellableInputCallback {
    final AMain parent;

    private final FolderListing listing;

    private final BaseFileBrowser browser;
    
    private final int tab;

    private final boolean overwrite;
    
    private final boolean useBrowser;

    /**
     * Costruttore.
     * 
     * @param parent
     *            activity principale
     * @param listing
     *            (P, S) lista file copia
     * @param browser
     *            (P, S) browser destinazione
     * @param over
     *            (P, S) sovrascrittura
     * @param index
     *            (P, S) indice tab
     * @param useBrowser
     *            (P, S) usa browser durante copia
     */
    PasteCallback(
            final AMain parent, 
            final FolderListing listing, 
            final BaseFileBrowser browser, 
            final boolean over, 
            final int index, 
            final boolean useBrowser) {
        super();

        // setta parametri
        this.parent = parent;
        this.listing = listing;
        this.browser = browser;
        this.overwrite = over;
        this.tab = index;
        this.useBrowser = useBrowser;
    }

    /**
     * A dismissed prompt starts no copy. Only when useBrowser is set is the destination panel's
     * selection saved and persisted.
     */
    @Override
    public final void onInputCancelled() {
        // salva selezioni
        if (this.useBrowser) {
            // aggiorna stato
            this.browser.thumbnailCache.setItems(this.browser.adapter.getSnapshot());
            this.browser.thumbnailCache.startScan(this.parent, AppPrefs.isCacheSys());
        }
    }

    @Override
    public final void onTextEntered(final String txt) {
        // un taglio si incolla una volta sola
        if (this.overwrite) {
            ClipboardState.clear();
        }
        // avvia task di copia
        final CopyTask task =
                new CopyTask(this.parent,
                        this.listing, this.browser.location.getFolder(),
                        new Path(txt), this.overwrite);
        // The browser is passed as the other panel only when useBrowser is set, so only then is it
        // reloaded after the paste.
        this.parent.startTask(this.tab, FileAction.PASTE, task, (this.useBrowser ? this.browser : null));
    }
}
