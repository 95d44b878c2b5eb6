package it.medieval.dualfm_xt;

import android.content.DialogInterface;

/**
 * Uscita.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
	final AMain parent;

	/**
	 * Costruttore.
	 * 
	 * @param parent
	 *            activity principale
	 */
	ExitClickListener(final AMain parent) {
		super();

		this.parent = parent;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		// Any button except negative, including neutral, exits. State is saved before finish.
		if (which != DialogInterface.BUTTON_NEGATIVE) {
			// salva stato correntemente selezionato
			this.parent.saveState();

			// esce da programma
			this.parent.finish();
		}
	}
}
