/*
 * Shows a size picker whose SeekBar maps its 0..3000 range onto 0..2^31 bytes along a logarithmic
 * curve, so small sizes get fine steps. show() builds the object, which clamps the inputs and sets
 * up the bar, then creates and shows the AlertDialog, and only then binds the OK button, because
 * updateOkButton needs that button. Moving the bar updates the size, the text and whether OK is
 * enabled. Each button reports to the ValueListener with the caller's dialog id: the size for OK,
 * 0 for reset, -1 for cancel.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import it.medieval.dualfm_xt.util.FileUtils;

public final class SizeDialog implements DialogInterface.OnCancelListener,
										 DialogInterface.OnClickListener,
										 SeekBar.OnSeekBarChangeListener {

	/* Valori di ID dialogo */
	public static final int DIALOG_ID_SIZE_GREATER = 2730;
	public static final int DIALOG_ID_SIZE_LOWER = 3003;

	/* Dimensioni massime dei valori */
	private static final long MAX_SIZE = 2147483648L;

	/* Rapporto fra dimensione e range barra */
	private static final long SIZE_RANGE = 3000;

	/* Rapporto fra dimensione e logaritmo */
	private static final double SIZE_EXP = 14;

	/* Variabili private */
	private final ValueListener listener;
	private final View rootView;
	private final SeekBar seekBar;
	private final TextView sizeText;
	private final int dialogId;
	/**
	 * A bound of 0 means no limit in updateOkButton; callers pass 0 or a negative value to leave a
	 * side open.
	 */
	private final long minSize;
	private final long maxSize;
	private long size;
	private Button okButton;

	/* Costruttore privato */
	private SizeDialog(Context context, long size, long minSize, long maxSize, ValueListener listener, int dialogId) {
		/* Dimensioni */
		if (minSize < 0) {
			minSize = 0;
		}
		if (minSize > MAX_SIZE) {
			minSize = MAX_SIZE;
		}
		if (maxSize < 0) {
			maxSize = 0;
		}
		if (maxSize > MAX_SIZE) {
			maxSize = MAX_SIZE;
		}
		if (size < 0) {
			size = 0;
		}
		if (size > MAX_SIZE) {
			size = MAX_SIZE;
		}

		/* Inizializza */
		this.size = size;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.listener = listener;
		this.dialogId = dialogId;

		/* Crea vista */
		this.rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.size_dialog, null);
		this.seekBar = (SeekBar)this.rootView.findViewById(R.id.dialog_size_id_seek);
		this.sizeText = (TextView)this.rootView.findViewById(R.id.dialog_size_id_text);

		/* Imposta range */
		this.seekBar.setMax((int)SIZE_RANGE);
		this.seekBar.setProgress((int)sizeToProgress(size));
		if (this.minSize > 0) {
			// The secondary progress marks the minimum if there is one, otherwise the maximum, as
			// a visual hint of the allowed range.
			this.seekBar.setSecondaryProgress((int)sizeToProgress(this.minSize));
		} else if (this.maxSize > 0) {
			this.seekBar.setSecondaryProgress((int)sizeToProgress(this.maxSize));
		}
		this.seekBar.setOnSeekBarChangeListener(this);

		/* Aggiorna componenti */
		this.updateSizeText();
	}

	/* Formatta dimensione */
	public static final String formatSize(long size) {
		// Sizes of 1024 or more show both the formatted size and the exact count in parentheses;
		// smaller ones show only the count.
		return (size >= 1024 ? (FileUtils.formatSize(size) + " (" + FileUtils.formatCount(size) + ")") : FileUtils.formatCount(size));
	}

	/* Aggiorna testo dimensione */
	private final void updateSizeText() {
		if (this.size > 0) {
			this.sizeText.setText(formatSize(this.size));
		} else {
			this.sizeText.setText(R.string.common_undefined);
		}
	}

	/* Imposta bottone di conferma */
	private final synchronized void bindOkButton(Dialog alertDialog) {
		if (alertDialog != null) {
			try {
				// android.R.id.button1 is the AlertDialog's positive button; any failure to find
				// it is swallowed, leaving okButton null so updateOkButton does nothing.
				this.okButton = (Button)alertDialog.findViewById(android.R.id.button1);
				this.updateOkButton();
			} catch (Throwable e) {
			}
		}
	}

	/* Mostra finestra di dialogo */
	public static final void show(Context context, int titleId, long size, long minSize, long maxSize, ValueListener listener, int dialogId) {
		SizeDialog dialog;
		AlertDialog.Builder builder;
		AlertDialog alertDialog;

		/* Crea l'oggetto */
		dialog = new SizeDialog(context, size, minSize, maxSize, listener, dialogId);

		/* Crea il dialogo */
		builder = new AlertDialog.Builder(context);
		builder.setNegativeButton(R.string.common_cancel, dialog);
		builder.setNeutralButton(R.string.common_reset, dialog);
		builder.setPositiveButton(R.string.common_ok, dialog);
		builder.setOnCancelListener(dialog);
		builder.setIcon(R.drawable.icon_size);
		builder.setTitle(titleId);
		builder.setView(dialog.rootView);
		alertDialog = builder.create();
		alertDialog.show();

		/* Recupera il bottone di conferma */
		dialog.bindOkButton(alertDialog);
	}

	/* Converte dimensione a valore barra */
	private static final long sizeToProgress(long size) {
		if (size > 0) {
			if (size < MAX_SIZE) {
				// progress = 3000 * (1 + ln(size / 2^31) / 14). For size = 2^31 / e^7, about
				// 1,958,000 bytes, this gives 3000 * 0.5 = 1500. Sizes below about 1786 bytes
				// (2^31 * e^-14) give a negative result.
				return (long)(SIZE_RANGE * (1.0 + Math.log((double)size / (double)MAX_SIZE) / SIZE_EXP));
			} else {
				return SIZE_RANGE;
			}
		} else {
			return 0;
		}
	}

	/* Converte valore barra a dimensione */
	private static final long progressToSize(long progress) {
		if (progress > 0) {
			if (progress < SIZE_RANGE) {
				// This is the inverse of sizeToProgress: progress 1500 gives 2^31 * e^-7, about
				// 1,958,000 bytes, and progress 1 gives about 1794 bytes, the smallest non-zero
				// size the bar can produce.
				return (long)(MAX_SIZE * Math.exp((((double)progress / (double)SIZE_RANGE)  - 1.0) * SIZE_EXP));
			} else {
				return MAX_SIZE;
			}
		} else {
			return 0;
		}
	}

	/* Abilita bottone se cambiano i parametri */
	private final synchronized void updateOkButton() {
		if (this.okButton != null) {
			// && binds tighter than ||, so OK is enabled when the size is unset, or when it lies
			// within both bounds. With minSize 1000 and size 500, OK is disabled; with size 0 it
			// stays enabled.
			this.okButton.setEnabled((this.size <= 0)
				|| ((this.minSize <= 0) || (this.size >= this.minSize))
				&& ((this.maxSize <= 0) || (this.size <= this.maxSize)));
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
		if (this.listener != null) {
			if (which != DialogInterface.BUTTON_NEUTRAL) {
				// OK reports the current size and Cancel or back reports -1; callers treat a
				// negative value as leaving the value unchanged.
				this.listener.onValuePicked(this.dialogId, (which == DialogInterface.BUTTON_POSITIVE ? this.size : -1));
			} else {
				this.listener.onValuePicked(this.dialogId, 0);
			}
		}
	}

	/* Callback tacca scorrevole */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the size, so the setProgress calls in the constructor do not
		// overwrite the clamped initial size with a rounded one.
		if (fromUser) {
			this.size = progressToSize(progress);
			this.updateSizeText();
			this.updateOkButton();
		}
	}

	/* Callback non usate */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
