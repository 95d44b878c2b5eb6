package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.library.vfs.FileEntry;

/**
 * GOTO.
 */
final class GotoClickListener implements DialogInterface.OnClickListener {
	final AMain parent;

	private final BaseFileBrowser browser;

	private final int tab;

	/**
	 * Costruttore.
	 * 
	 * @param parent
	 *            activity principale
	 * @param browser
	 *            (P, S) pannello chiamante
	 * @param index
	 *            indice tab
	 */
	GotoClickListener(final AMain parent, final BaseFileBrowser browser, final int index) {
		super();

		// setta parametri
		this.parent = parent;
		this.browser = browser;
		this.tab = index;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The file system is switched before the task because GOTO sets the path on the
			// location's current file system. Any failure while resolving the entry is swallowed
			// and starts no task.
			try {
				// recupera info entry di destinazione
				final FileEntry entry =
						((FileEntry) this.parent.contextSelection.getItems().firstElement()).toEntry();

				// attiva filesystem della entry
				this.browser.location.setFileSystem(entry.getFileSystem());

				// seleziona in modo esplicito la entry correntemente scelta
				this.parent.startTask(this.tab, FileAction.GOTO, entry, null);
			} catch (final Throwable ee) {
			}
		}
	}
}
