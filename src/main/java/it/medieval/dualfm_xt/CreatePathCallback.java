package it.medieval.dualfm_xt;

/**
 * CREATEPATH.
 */
final class CreatePathCallback implements InputCallback {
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
    CreatePathCallback(final AMain parent, final int index, final BaseFileBrowser browser) {
        super();

        // setta parametri
        this.parent = parent;
        this.tab = index;
        this.browser = browser;
    }

    /**
     * The entered text is the folder name, created in the caller panel's folder by the CREATEPATH
     * action. The panel from paneToRefresh is reloaded afterwards.
     */
    @Override
    public final void onTextEntered(final String name) {
        // lancia create path sul filesystem
        this.parent.startTask(this.tab, FileAction.CREATEPATH, name, this.parent.paneToRefresh(this.browser));
    }
}
