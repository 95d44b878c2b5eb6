package it.medieval.dualfm_xt;

/**
 * RENAME.
 */
final class RenameCallback implements InputCallback {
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
     * @param pan
     *            (P) pannello chiamante
     */
    RenameCallback(final AMain parent, final int index, final BaseFileBrowser pan) {
        super();

        // setta parametri
        this.parent = parent;
        this.tab = index;
        this.browser = pan;
    }

    /**
     * The data layout {entry, new name} must match the RENAME branch in ActionTask. The entry is
     * the first item of the context selection.
     */
    @Override
    public final void onTextEntered(final String txt) {
        // lancia rename sul filesystem
        this.parent.startTask(
                this.tab,
                FileAction.RENAME,
                new Object[] { this.parent.contextSelection.getItems().firstElement(), txt },
                this.parent.paneToRefresh(this.browser));
    }
}
