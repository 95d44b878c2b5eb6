package it.medieval.dualfm_xt;

import it.medieval.library.vfs.local.LocalFileSystem;

/**
 * Callback per bookmark.
 */
final class BookmarkCallback2 implements InputCallback {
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
     *            (P, B) pannello chiamante
     */
    BookmarkCallback2(final AMain parent, final int index, final BaseFileBrowser browser) {
        super();

        // setta parametri
        this.parent = parent;
        this.tab = index;
        this.browser = browser;
    }

    @Override
    public final void onTextEntered(final String path) {
        // esegue check percorso valido
        if (path != null) {
            // Ignored while the tab is busy, or when the local file system already shows this
            // path. The file system is switched before the task because BOOKMARK sets the path on
            // the location's current file system.
            if (!this.parent.isTabBusy(this.tab)) {
                // cambia path correntemente
                if ((this.browser.location.getFileSystem() != LocalFileSystem.getInstance()) ||
                    !this.browser.location.getPath().equals(path)) {

                    // assegna sorgente dati al pannello di destinazione
                    this.browser.location.setFileSystem(LocalFileSystem.getInstance());

                    // naviga su cartella
                    this.parent.startTask(this.tab, FileAction.BOOKMARK, path, null);
                }
            }
        }
    }
}
