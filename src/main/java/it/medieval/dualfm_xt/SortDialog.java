/*
 * Lets the user choose up to two sort keys, each with a direction, plus a folder checkbox, and
 * returns them as a SortConfig. Every column is a SortColumn whose views are tagged with it. The
 * two-slot selected array holds the key order: slot 0 is the primary key. Taps cycle a column from
 * ascending to descending to removed, and a new column pushes out the primary key when both slots
 * are full. show() attaches the AlertDialog after showing it, and updateTitle needs that
 * reference, so the title is set only afterwards.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;

public final class SortDialog implements DialogInterface.OnCancelListener,
								  DialogInterface.OnClickListener,
								  View.OnClickListener {

	/* Variabili private */
	private final SortCallback callback;
	private final int requestId;
	private final View rootView;
	private final CheckBox foldersFirstCheck;
	/**
	 * Filled by findViewById in the constructor; findColumn and refreshColumnIcons skip null
	 * entries.
	 */
	private final SortColumn[] columns;
	/**
	 * Key priority: entries are kept packed from index 0, with null only at the end, because
	 * removeSelected shifts the later entries left.
	 */
	private final SortColumn[] selected;
	private AlertDialog dialog;

	/* Costruttore privato */
	private SortDialog(Context context, SortConfig config, SortCallback callback) {
		SortKey[] keys;
		SortColumn column;
		int i;
		int j;

		/* Inizializza variabili */
		this.callback = callback;
		this.requestId = 0;

		/* Crea la vista */
		this.rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sort_dialog, null);
		this.foldersFirstCheck = (CheckBox)this.rootView.findViewById(R.id.dialog_sort_id_check);

		/* Crea l'array delle colonne */
		this.columns = new SortColumn[SortField.values().length];
		i = 0;
		this.columns[i++] = new SortColumn(
				this,
				SortField.Type,
				R.string.sort_col_type,
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_num_type),
				(ImageButton)this.rootView.findViewById(R.id.dialog_sort_id_btn_type),
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_txt_type)
			);
		this.columns[i++] = new SortColumn(
				this,
				SortField.Name,
				R.string.sort_col_name,
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_num_name),
				(ImageButton)this.rootView.findViewById(R.id.dialog_sort_id_btn_name),
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_txt_name)
			);
		this.columns[i++] = new SortColumn(
				this,
				SortField.Size,
				R.string.sort_col_size,
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_num_size),
				(ImageButton)this.rootView.findViewById(R.id.dialog_sort_id_btn_size),
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_txt_size)
			);
		this.columns[i++] = new SortColumn(
				this,
				SortField.Date,
				R.string.sort_col_date,
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_num_date),
				(ImageButton)this.rootView.findViewById(R.id.dialog_sort_id_btn_date),
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_txt_date)
			);
		this.columns[i++] = new SortColumn(
				this,
				SortField.Ext,
				R.string.sort_col_ext,
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_num_ext),
				(ImageButton)this.rootView.findViewById(R.id.dialog_sort_id_btn_ext),
				(TextView)this.rootView.findViewById(R.id.dialog_sort_id_txt_ext)
			);

		/* Crea l'array dei campi selezionati */
		this.selected = new SortColumn[2];

		/* Carica la configurazione precedente */
		if (config == null) {
			config = SortConfig.defaults();
		}

		/* Imposta le cartelle prima */
		this.foldersFirstCheck.setChecked(config.isMixed());

		/* Carica la configurazione precedente */
		keys = config.getSortKeys();
		j = 0;
		// Each saved key sets its column's direction (1 ascending, 2 descending), but only the
		// first two keys with a matching column take a priority slot.
		for (i = 0; i < keys.length; i++) {
			column = this.findColumn(keys[i].field);
			if (column != null) {
				column.direction = (keys[i].ascending ? 1 : 2);
				if (j < this.selected.length) {
					this.selected[j++] = column;
				}
			}
		}

		/* Imposta i listener */
		for (i = 0; i < this.columns.length; i++) {
			column = this.columns[i];
			// Tagging all three views with their column lets onClick(View) find the column through
			// getTag() with no lookup by view.
			column.numberText.setTag(column);
			column.iconButton.setTag(column);
			column.titleText.setTag(column);
			column.numberText.setOnClickListener(this);
			column.iconButton.setOnClickListener(this);
			column.titleText.setOnClickListener(this);
		}

		/* Aggiorna i valori iniziali */
		this.refreshColumnIcons();
	}

	/* Conta i campi selezionati */
	private final int selectedCount() {
		int count;

		/* Cerca i disponibili */
		for (count = 0; this.selected.length > count; count++) {
			if ((this.selected[count] == null) || (this.selected[count].direction == 0)) {
				break;
			}
		}
		return count;
	}

	/* Trova colonna */
	private final int indexOfSelected(SortColumn column) {
		int i;

		/* Cerca fra gli scelti */
		for (i = 0; i < this.selected.length; i++) {
			if (this.selected[i] == column) {
				return i;
			}
		}
		return -1;
	}

	/* Trova colonna */
	private final SortColumn findColumn(SortField field) {
		for (SortColumn column : this.columns) {
			if ((column != null) && (column.field == field)) {
				return column;
			}
		}
		return null;
	}

	/* Rimuove un elemento e sposta in fondo */
	private final void removeSelected(int index, SortColumn column) {
		// Clears the removed column's direction, shifts the later slots left, and puts column, or
		// null, in the last slot. With [Name, Size], removeSelected(0, Date) gives [Size, Date],
		// with Name set to 0.
		this.selected[index].direction = 0;
		for (; index < this.selected.length - 1; index++) {
			this.selected[index] = this.selected[index + 1];
		}
		this.selected[this.selected.length - 1] = column;
	}

	/* Mostra finestra di dialogo */
	public static final void show(Context context, SortConfig config, SortCallback callback) {
		SortDialog dialog;
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		/* Crea l'oggetto */
		dialog = new SortDialog(context, config, callback);

		/* Crea il dialogo */
		builder = new AlertDialog.Builder(context);
		builder.setNegativeButton(R.string.common_cancel, dialog);
		builder.setNeutralButton(R.string.common_reset, dialog);
		builder.setPositiveButton(R.string.common_sort, dialog);
		builder.setOnCancelListener(dialog);
		builder.setIcon(R.drawable.icon_sort);
		builder.setTitle(FileUtils.spaces());
		builder.setView(dialog.rootView);
		alertDialog = builder.create();
		alertDialog.show();
		// The dialog field is read under the same lock in updateTitle; it is assigned only after
		// show(), so the placeholder title of spaces stays until updateTitle runs.
		synchronized (dialog) {
			dialog.dialog = alertDialog;
		}
		dialog.updateTitle();
	}

	/* Cambia icona alle colonne */
	private final void refreshColumnIcons() {
		int i;

		/* Modifica i valori */
		for (SortColumn column : this.columns) {
			if (column != null) {
				if (column != null) {
					/* Imposta icona */
					switch (column.direction) {
						case 0:
							column.iconButton.setImageResource(R.drawable.sort_none);
							break;
						case 1:
							column.iconButton.setImageResource(R.drawable.sort_asc);
							break;
						case 2:
							column.iconButton.setImageResource(R.drawable.sort_desc);
							break;
						default:
							column.iconButton.setImageDrawable(null);
							break;
					}
				}
				/* Imposta numero ordine */
				i = this.indexOfSelected(column);
				// The priority number is 1-based and is shown only for selected columns with a
				// direction; every other column gets an empty label.
				column.numberText.setText(((i == -1) || (column.direction == 0) ? "" : Integer.toString(i + 1)));
			}
		}
	}

	/* Titolo della finestra di dialogo */
	private final void updateTitle() {
		String s = null;
		SortColumn first, second;

		/* Aggiorna titolo in  base al numero di elementi */
		switch (this.selectedCount()) {
			case 0:
				s = AppResources.getString(R.string.sort_title_0);
				break;
			case 1:
				first = this.selected[0];
				s = String.format(AppResources.getString(R.string.sort_title_1),
						AppResources.getString(first.labelRes).toLowerCase(),
						AppResources.getString((first.direction == 1 ?
							R.string.sort_dir_asc : R.string.sort_dir_desc)));
				break;
			case 2:
				first = this.selected[0];
				second = this.selected[1];
				s = String.format(AppResources.getString(R.string.sort_title_2),
						AppResources.getString(first.labelRes).toLowerCase(),
						AppResources.getString((first.direction == 1 ?
							R.string.sort_dir_asc : R.string.sort_dir_desc)),
						AppResources.getString(second.labelRes).toLowerCase(),
						AppResources.getString((second.direction == 1 ?
							R.string.sort_dir_asc : R.string.sort_dir_desc)));
				break;
		}

		/* Imposta il titolo della finestra */
		synchronized (this) {
			if (this.dialog != null) {
				this.dialog.setTitle(s);
			}
		}
	}

	/* Callback cancellazione */
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	/* Callback scelta */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SortKey[] keys;
		int i;

		/* Se la callback e' specificata */
		if (this.callback != null) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					/* Estrae le chiavi */
					keys = new SortKey[this.selectedCount()];
					i = 0;
					for (SortColumn column : this.selected) {
						if ((column != null) && (column.direction != 0)) {
							keys[i++] = new SortKey(
									column.field,
									column.direction == 1
								);
						}
					}
					/* Esce */
					this.callback.onSortChosen(new SortConfig(
							keys,
							this.foldersFirstCheck.isChecked()
						));
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					/* Ordinamento di default */
					this.callback.onSortChosen(SortConfig.defaults());
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					/* Annullato */
					this.callback.onSortChosen(null);
					break;
			}
		}
	}

	/* Callback pressione tasti */
	@Override
	public final void onClick(View view) {
		SortColumn column, selectedColumn;
		int i;

		/* Controlla input */
		if (view != null) {
			/* Recupera vista */
			column = (SortColumn)view.getTag();
			if (column != null) {
				/* Se non e' selezionata */
				i = this.indexOfSelected(column);
				// An unselected column starts ascending and takes the first free slot; if both
				// slots are full, the current primary key is dropped and this column becomes the
				// second key.
				if (i == -1) {
					/* Nuovo clic */
					column.direction = 1;
					int free = this.indexOfSelected(null);
					if (free != -1) {
						this.selected[free] = column;
					} else {
						this.removeSelected(0, column);
					}
				} else {
					/* Seleziona la direzione, oltre la decrescente la colonna viene rimossa */
					selectedColumn = this.selected[i];
					// Each tap moves from ascending (1) to descending (2) to 3, and 3 removes the
					// column. For [Name asc, Size desc], two taps on Name give [Size, null], and
					// Size becomes the primary key; removeSelected also resets Name's direction to
					// 0.
					selectedColumn.direction++;
					if ((selectedColumn.direction != 0)
					&&  (selectedColumn.direction != 1)
					&&  (selectedColumn.direction != 2)) {
						this.removeSelected(i, null);
					}
				}
				/* Ritorna */
				this.updateTitle();
				this.refreshColumnIcons();
			}
		}
	}
}
