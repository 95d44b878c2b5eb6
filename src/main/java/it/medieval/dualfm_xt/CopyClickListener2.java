package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.library.vfs.Path;

/**
 * Salva path in preferenze.
 */
final class CopyClickListener2 implements DialogInterface.OnClickListener {
	final AMain parent;

	private final Path path;

	private final String key;

	/**
	 * Costruttore.
	 * 
	 * @param parent
	 *            activity principale
	 * @param key
	 *            chiave valore
	 * @param path
	 *            path da salvare
	 */
	CopyClickListener2(final AMain parent, final String key, final Path path) {
		super();

		// setta parametri
		this.parent = parent;
		this.key = key;
		this.path = path;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		// Saves only on the positive button. The path is stored as its string form under the
		// caller's key.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// memorizza path
			AppPrefs.saveString(this.key, this.path.toString());
		}
	}
}
