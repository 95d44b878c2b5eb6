/*
 * Builds the search form inside an AlertDialog and returns the entered criteria to a
 * SearchCallback. The constructor restores the last criteria from a SharedPreferences file chosen
 * by parmId, or falls back to defaults. It then shows each value in its row. Tapping a row opens a
 * TypeDialog, SizeDialog or DateDialog, and the answer comes back through onTypesChosen,
 * onValuePicked or onDateResult, which update both the field and its label. Find saves every value
 * and passes a SearchFilter to the callback, Reset erases the stored file and passes null, and
 * Cancel or back passes null. The busy flag allows only one sub-dialog at a time.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SearchDialog implements DialogInterface.OnCancelListener,
										   DialogInterface.OnClickListener,
										   View.OnClickListener,
										   DateCallback,
										   ValueListener,
										   TypeDialogListener {

	/* Variabili private */
	private final Context context;
	/**
	 * When false, the archive checkbox is hidden and the filter always gets false for the archive
	 * option, whatever is stored.
	 */
	private final boolean showArchive;
	/**
	 * Picks the preferences file "db_find_parm_<parmId>", so each id keeps its own remembered
	 * criteria; load, save and reset all build the same name.
	 */
	private final int parmId;
	private final SearchCallback callback;
	/**
	 * Set by the row tap handler when it opens a sub-dialog and cleared by every result callback,
	 * including on cancel; while it is set, further taps are ignored.
	 */
	private final AtomicBoolean busy;
	private final View rootView;
	private final EditText searchText;
	private final CheckBox archiveCheck;
	private final ImageButton typeButton;
	private final ImageButton greaterButton;
	private final ImageButton lowerButton;
	private final ImageButton newerButton;
	private final ImageButton olderButton;
	private final TextView typeTitle;
	private final TextView greaterTitle;
	private final TextView lowerTitle;
	private final TextView newerTitle;
	private final TextView olderTitle;
	private final TextView typeValue;
	private final TextView greaterValue;
	private final TextView lowerValue;
	private final TextView newerValue;
	private final TextView olderValue;
	/**
	 * Untyped list of FileType values; saved as consecutive keys "file0", "file1", and so on, and
	 * handed to the filter on Find.
	 */
	private final ArrayList selectedTypes;
	private boolean includeFolders;
	/**
	 * A value of zero or less means no bound: setSizeValue shows it as undefined, and a reset from
	 * SizeDialog is stored as -1.
	 */
	private long greaterSize;
	private long lowerSize;
	/**
	 * Zero means no date bound, as setDateValue treats 0 as undefined; the dates keep this default
	 * when no preferences exist.
	 */
	private long newerDate;
	private long olderDate;

	/**
	 * Preferences are loaded before the rows are filled, so the labels show restored values;
	 * listeners are attached to the button, title and value of each row, so a tap on any of the
	 * three opens the same sub-dialog.
	 */
	private SearchDialog(Context context, boolean showArchive, SearchCallback callback, int parmId) {
		/* Inizializza variabili */
		this.context = context;
		this.showArchive = showArchive;
		this.callback = callback;
		this.parmId = parmId;
		this.busy = new AtomicBoolean();
		this.selectedTypes = new ArrayList();

		/* Crea vista */
		this.rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_dialog, null);
		this.searchText = (EditText)this.rootView.findViewById(R.id.dialog_search_id_search_value);
		this.archiveCheck = (CheckBox)this.rootView.findViewById(R.id.dialog_search_id_chk_archive);
		this.typeButton = (ImageButton)this.rootView.findViewById(R.id.dialog_search_id_type_button);
		this.greaterButton = (ImageButton)this.rootView.findViewById(R.id.dialog_search_id_greater_button);
		this.lowerButton = (ImageButton)this.rootView.findViewById(R.id.dialog_search_id_lower_button);
		this.newerButton = (ImageButton)this.rootView.findViewById(R.id.dialog_search_id_newer_button);
		this.olderButton = (ImageButton)this.rootView.findViewById(R.id.dialog_search_id_older_button);
		this.typeTitle = (TextView)this.rootView.findViewById(R.id.dialog_search_id_type_title);
		this.greaterTitle = (TextView)this.rootView.findViewById(R.id.dialog_search_id_greater_title);
		this.lowerTitle = (TextView)this.rootView.findViewById(R.id.dialog_search_id_lower_title);
		this.newerTitle = (TextView)this.rootView.findViewById(R.id.dialog_search_id_newer_title);
		this.olderTitle = (TextView)this.rootView.findViewById(R.id.dialog_search_id_older_title);
		this.typeValue = (TextView)this.rootView.findViewById(R.id.dialog_search_id_type_value);
		this.greaterValue = (TextView)this.rootView.findViewById(R.id.dialog_search_id_greater_value);
		this.lowerValue = (TextView)this.rootView.findViewById(R.id.dialog_search_id_lower_value);
		this.newerValue = (TextView)this.rootView.findViewById(R.id.dialog_search_id_newer_value);
		this.olderValue = (TextView)this.rootView.findViewById(R.id.dialog_search_id_older_value);

		/* Carica preferenze */
		if (!this.loadPreferences()) {
			// With no saved data, both sizes become unset and the dates stay at 0; the search text
			// and archive checkbox keep their layout defaults.
			this.greaterSize = -1;
			this.lowerSize = -1;
			// The default type selection fills selectedTypes, and its return value becomes
			// includeFolders.
			this.includeFolders = TypeDialog.selectDefaultTypes(this.selectedTypes);
		}

		/* Imposta listener tasti */
		this.typeButton.setOnClickListener(this);
		this.greaterButton.setOnClickListener(this);
		this.lowerButton.setOnClickListener(this);
		this.newerButton.setOnClickListener(this);
		this.olderButton.setOnClickListener(this);
		this.typeTitle.setOnClickListener(this);
		this.greaterTitle.setOnClickListener(this);
		this.lowerTitle.setOnClickListener(this);
		this.newerTitle.setOnClickListener(this);
		this.olderTitle.setOnClickListener(this);
		this.typeValue.setOnClickListener(this);
		this.greaterValue.setOnClickListener(this);
		this.lowerValue.setOnClickListener(this);
		this.newerValue.setOnClickListener(this);
		this.olderValue.setOnClickListener(this);

		/* Inizializza valori */
		setTypeValue(this.typeValue, this.selectedTypes, this.includeFolders);
		setSizeValue(this.greaterValue, this.greaterSize);
		setSizeValue(this.lowerValue, this.lowerSize);
		setDateValue(this.newerValue, this.newerDate);
		setDateValue(this.olderValue, this.olderDate);
		// The checkbox is only hidden, so loadPreferences may still have checked it; onClick masks
		// its value through showArchive.
		if (!this.showArchive) {
			this.archiveCheck.setVisibility(View.GONE);
		}
	}

	/* Mostra finestra di dialogo */
	public static final void show(Context context, boolean showArchive, SearchCallback callback, int parmId) {
		SearchDialog dialog;
		AlertDialog.Builder builder;

		/* Crea l'oggetto */
		dialog = new SearchDialog(context, showArchive, callback, parmId);

		/* Crea il dialog */
		builder = new AlertDialog.Builder(context);
		builder.setNegativeButton(R.string.common_cancel, dialog);
		builder.setNeutralButton(R.string.common_reset, dialog);
		builder.setPositiveButton(R.string.common_find, dialog);
		builder.setOnCancelListener(dialog);
		builder.setIcon(R.drawable.menu_find);
		builder.setTitle(R.string.menu_both_find);
		builder.setView(dialog.rootView);
		builder.show();
	}

	/* Imposta valore a dimensione */
	private static final void setSizeValue(TextView view, long value) {
		// Only a positive size counts as set: 2048 is shown through SizeDialog.formatSize, while 0
		// or -1 gets the nulled style and the undefined text.
		if (value > 0) {
			view.setTextAppearance(view.getContext(), R.style.TextSearchDialogValued);
			view.setText(SizeDialog.formatSize(value));
		} else {
			view.setTextAppearance(view.getContext(), R.style.TextSearchDialogNulled);
			view.setText(AppResources.getString(R.string.common_undefined));
		}
	}

	/* Imposta valore a tipo */
	private static final void setTypeValue(TextView view, List selectedTypes, boolean includeFolders) {
		// The type is styled as unset only when no types are chosen and includeFolders is false.
		if ((selectedTypes.isEmpty()) && (!includeFolders)) {
			view.setTextAppearance(view.getContext(), R.style.TextSearchDialogNulled);
		} else {
			view.setTextAppearance(view.getContext(), R.style.TextSearchDialogValued);
		}
		view.setText(TypeDialog.describeTypes(selectedTypes, includeFolders));
	}

	/* Carica le preferenze salvate */
	private boolean loadPreferences() {
		SharedPreferences prefs;
		String key;
		int i;
		int version;

		/* Carica preferenze */
		prefs = this.context.getSharedPreferences("db_find_parm_" + Integer.toString(this.parmId), Context.MODE_PRIVATE);

		/* Compatibilita' versione */
		version = prefs.getInt("version", 0);

		/* Se ci sono dati salvati */
		if ((version != 0) || (prefs.getBoolean("dataok", false))) {
			/* Carica dalle preferenze le tipologie di file */
			this.selectedTypes.clear();
			// Reads "file0", "file1", ... and stops at the first missing index, so the stored
			// types must use unbroken indices from 0; onClick's prefs.clear() before saving keeps
			// it that way.
			i = 0;
			while (true) {
				key = "file" + Integer.toString(i);
				if (!prefs.contains(key)) {
					break;
				}
				int fileType = prefs.getInt(key, 0);
				/* Se versione obsoleta */
				if (version == 0) {
					/* Corregge il valore tipologia */
					fileType -= 0x10000;
					if (fileType < 0) {
						fileType = 589824;
					}
				}
				this.selectedTypes.add(FileType.fromCode(fileType));
				i++;
			}

			/* Carica altri valori */
			this.searchText.setText(prefs.getString("text", ""));
			this.archiveCheck.setChecked(prefs.getBoolean("arch", false));
			this.includeFolders = prefs.getBoolean("folder", false);
			// The fallback values match the unset meanings used by setSizeValue and setDateValue.
			this.greaterSize = prefs.getLong("greater", -1);
			this.lowerSize = prefs.getLong("lower", -1);
			this.newerDate = prefs.getLong("newer", 0);
			this.olderDate = prefs.getLong("older", 0);

			/* OK */
			return true;
		}

		/* Nessun dato salvato */
		return false;
	}

	/* Imposta valore di data */
	private static final void setDateValue(TextView view, long value) {
		// Unlike sizes, any non-zero date counts as set, and only exactly 0 is shown as undefined.
		if (value != 0) {
			view.setTextAppearance(view.getContext(), R.style.TextSearchDialogValued);
			view.setText(DateDialog.formatDate(value));
		} else {
			view.setTextAppearance(view.getContext(), R.style.TextSearchDialogNulled);
			view.setText(AppResources.getString(R.string.common_undefined));
		}
	}

	/* Callback data scelta */
	@Override
	public final void onDateResult(int dialogId, long value) {
		// A negative value means the date picker was dismissed, so nothing changes; busy is still
		// cleared below so rows can be tapped again.
		if (value >= 0) {
			switch (dialogId) {
				/* Data minima */
				case 3276:
					setDateValue(this.newerValue, value);
					this.newerDate = value;
					break;
				/* Data massima */
				case 3549:
					setDateValue(this.olderValue, value);
					this.olderDate = value;
					break;
			}
		}
		this.busy.set(false);
	}

	/* Callback tipo o declinazione scelta */
	@Override
	public final void onTypesChosen(List selectedTypes, boolean includeFolders) {
		// A null list means the type picker was cancelled. The list is copied into
		// this.selectedTypes.
		if (selectedTypes != null) {
			setTypeValue(this.typeValue, selectedTypes, includeFolders);
			this.selectedTypes.clear();
			this.selectedTypes.addAll(selectedTypes);
			this.includeFolders = includeFolders;
		}
		this.busy.set(false);
	}

	/* Callback dimensione scelta */
	@Override
	public final void onValuePicked(int dialogId, long value) {
		// A negative value is a cancel and is ignored. A 0 comes from SizeDialog's reset: it is
		// stored as -1, and setSizeValue(0) shows undefined. A picked 5000 is stored and shown as
		// 5000.
		if (value >= 0) {
			switch (dialogId) {
				case SizeDialog.DIALOG_ID_SIZE_GREATER:
					this.greaterSize = (value > 0 ? value : -1);
					setSizeValue(this.greaterValue, value);
					break;
				case SizeDialog.DIALOG_ID_SIZE_LOWER:
					this.lowerSize = (value > 0 ? value : -1);
					setSizeValue(this.lowerValue, value);
					break;
			}
		}
		this.busy.set(false);
	}

	/* Callback cancellazione */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// A back press or a tap outside the dialog is handled exactly like the Cancel button, so
		// the callback still receives null.
		this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	/* Callback scelta */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		/* Se la callback e' specificata */
		if (this.callback != null) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					SharedPreferences.Editor prefs;
					int i;

					/* Salva preferenze */
					prefs = this.context.getSharedPreferences("db_find_parm_" + Integer.toString(this.parmId), Context.MODE_PRIVATE).edit();
					// Clearing first removes "fileN" keys left from a longer earlier list. Without
					// it, going from three types to one would leave "file1" and "file2" behind,
					// and loadPreferences would read them back as selected.
					prefs.clear();

					/* Tipologie file */
					i = 0;
					for (FileType type : (ArrayList<FileType>)this.selectedTypes) {
						prefs.putInt("file" + Integer.toString(i), FileType.getCode(type));
						i++;
					}

					/* Altri valori */
					prefs.putString("text", this.searchText.getText().toString());
					prefs.putBoolean("arch", this.archiveCheck.isChecked());
					prefs.putBoolean("folder", this.includeFolders);
					prefs.putLong("greater", this.greaterSize);
					prefs.putLong("lower", this.lowerSize);
					prefs.putLong("newer", this.newerDate);
					prefs.putLong("older", this.olderDate);
					// Writing version 2 makes loadPreferences skip the version 0 code adjustment
					// on the next load.
					prefs.putInt("version", 2);
					// commit() writes synchronously, so the saved criteria are in place before the
					// callback runs.
					prefs.commit();

					/* Costruisce filtro ed esce */
					this.callback.onSearchReady(new SearchFilter(
							this.searchText.getText().toString(),
							(this.showArchive ? this.archiveCheck.isChecked() : false),
							this.selectedTypes,
							this.includeFolders,
							this.greaterSize,
							this.lowerSize,
							this.newerDate,
							this.olderDate
						));
					break;
				// There is no break here on purpose: Reset erases the stored file and then falls
				// into the Cancel case, so the callback receives null in both cases.
				case DialogInterface.BUTTON_NEUTRAL:
					/* Annulla preferenze */
					prefs = this.context.getSharedPreferences("db_find_parm_" + Integer.toString(this.parmId), Context.MODE_PRIVATE).edit();
					prefs.clear();
					prefs.commit();
				case DialogInterface.BUTTON_NEGATIVE:
					this.callback.onSearchReady(null);
					break;
			}
		}
	}

	/* Callback pressione tasti */
	@Override
	public final void onClick(View view) {
		// getAndSet checks and claims the flag in one step, so a second tap before a result
		// arrives does nothing.
		if (!this.busy.getAndSet(true)) {
			if ((view == this.typeButton) || (view == this.typeTitle) || (view == this.typeValue)) {
				/* Seleziona tipologia file */
				TypeDialog.show(view.getContext(), this.selectedTypes, this.includeFolders, this);
			} else if ((view == this.greaterButton) || (view == this.greaterTitle) || (view == this.greaterValue)) {
				/* Scelta dimensione */
				SizeDialog.show(view.getContext(), R.string.search_greater, this.greaterSize, 0, this.lowerSize, this, SizeDialog.DIALOG_ID_SIZE_GREATER);
			} else if ((view == this.lowerButton) || (view == this.lowerTitle) || (view == this.lowerValue)) {
				/* Scelta dimensione */
				SizeDialog.show(view.getContext(), R.string.search_lower, this.lowerSize, this.greaterSize, 0, this, SizeDialog.DIALOG_ID_SIZE_LOWER);
			} else if ((view == this.newerButton) || (view == this.newerTitle) || (view == this.newerValue)) {
				/* Scelta data */
				DateDialog.show(view.getContext(), R.string.search_newer, this.newerDate, 0, this.olderDate, this, 3276);
			} else if ((view == this.olderButton) || (view == this.olderTitle) || (view == this.olderValue)) {
				/* Scelta data */
				DateDialog.show(view.getContext(), R.string.search_older, this.olderDate, this.newerDate, 0, this, 3549);
			}
		}
	}
}
