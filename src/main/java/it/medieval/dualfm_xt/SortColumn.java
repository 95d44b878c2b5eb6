package it.medieval.dualfm_xt;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Groups the three views of one sortable column with its field, its label and its current
 * direction. SortDialog tags each view with this object, so any click on the column reaches it.
 */
final class SortColumn {

	/* Campi della colonna */
	final SortDialog owner;
	public final SortField field;
	public final int labelRes;
	public final TextView numberText;
	public final ImageButton iconButton;
	public final TextView titleText;
	/* Direzione: 0 nessuna, 1 crescente, 2 decrescente */
	public int direction;

	/* Costruttore */
	public SortColumn(SortDialog owner, SortField field, int labelRes, TextView numberText, ImageButton iconButton, TextView titleText) {
		this.owner = owner;
		this.field = field;
		this.labelRes = labelRes;
		this.numberText = numberText;
		this.iconButton = iconButton;
		this.titleText = titleText;
	}
}
