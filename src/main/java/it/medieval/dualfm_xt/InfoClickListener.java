package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.library.vfs.Path;

/**
 * Inserimento bookmark.
 */
final class InfoClickListener implements DialogInterface.OnClickListener {
	final AMain parent;

	private final Path path;

	/**
	 * Costruttore.
	 * 
	 * @param parent
	 *            activity principale
	 * @param path
	 *            path da inserire
	 */
	InfoClickListener(final AMain parent, final Path path) {
		super();

		// setta parametri
		this.parent = parent;
		this.path = path;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		// Only the positive button adds the bookmark, stored as the path's string form.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// inserisce bookmark
			BookmarkStore.addBookmark(this.path.toString());
		}
	}
}
