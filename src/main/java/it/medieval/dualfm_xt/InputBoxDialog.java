/*
 * Shows a modal text prompt and reports the result to an InputCallback. showInputBox builds the
 * dialog with this object as the listener for every button, for cancel and dismiss, and for the
 * Enter key. It then posts a message so that InputBoxHandler raises the soft keyboard after the
 * dialog is shown, and onDismiss hides the keyboard again. When the initial value is a FileEntry,
 * a third button toggles a leading dot on the name and passes the result to the same callback.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;

//..............................................................................
public final class InputBoxDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, View.OnKeyListener
{
	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------
	final EditText               editText;
	private final InputCallback  callback;
	
	/**
	 * Assigned once the builder creates the dialog; onKey dismisses it after Enter confirms the
	 * input.
	 */
	private       AlertDialog    dialog;
	
	/**
	 * Name text of the initial FileEntry. It stays null for other initial values, which turns off
	 * the neutral branch of onClick.
	 */
	private       String         value;
	
	/**
	 * InputBoxHandler reads this to show the keyboard and onDismiss reads it to hide the keyboard.
	 * It may be null, and both callers check for that.
	 */
	final         InputMethodManager inputMethod;
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	private InputBoxDialog(final Context context, final EditText view, final InputCallback target)
	{
		this.editText = view;
		this.callback = target;
		this.editText.setOnKeyListener(this);
		this.inputMethod = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	//--------------------------------------------------------------------------
	// Overloaded creator
	//--------------------------------------------------------------------------
	public static final void showInputBox(final Context context,
	final int titleId, final int iconId, final int promptId, final Object initValue,
	final InputCallback callback)
	{
		// Same as the full form with hidden set to false.
		showInputBox(context, titleId, iconId, promptId, initValue, false, callback);
	}

	public static final void showInputBox(final Context context,
	final int titleId, final int iconId, final int promptId, final Object initValue,
	final boolean hidden, final InputCallback callback)
	{
		final View   layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.inputbox, null);
		final EditText edit = (EditText)layout.findViewById(R.id.inputbox_id_value);
		final InputBoxDialog inputBox = new InputBoxDialog(context, edit, callback);
		
		// An Integer is taken as a string resource id, not as a number to display.
		if (initValue instanceof Integer) edit.setText((Integer)initValue);
		else edit.setText((initValue != null) ? (initValue.toString()) : (null));
		
		((TextView)layout.findViewById(R.id.inputbox_id_prompt)).setText(promptId);
		// When hidden is true the typed text is masked as a password.
		if (hidden) edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		boolean isEntry = (initValue instanceof FileEntry);
		if (isEntry)
		{
			final FileEntry file = (FileEntry)initValue;
			if (file.isValid())
			{
				final FileName  name = file.getFileName();
				final String    extension = name.getExtension(false);
				
				// Pre-selects the name without its extension, so typing replaces only the base.
				// For example, a 10-character name with a 3-character extension selects characters
				// 0 to 7.
				edit.setSelection(0, name.toString().length() - extension.length());
			}
			else edit.selectAll();
		}
		else edit.selectAll();
		
		// Errors while building or showing the dialog are swallowed, and the callback is then
		// never called.
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setNegativeButton(R.string.common_cancel, inputBox);
			builder.setPositiveButton(R.string.common_ok, inputBox);
			builder.setOnCancelListener(inputBox);
			builder.setTitle(titleId);
			builder.setIcon(iconId);
			builder.setView(layout);
			if (isEntry)
			{
				inputBox.value = ((initValue != null) ? (initValue.toString()) : (""));
				// The label follows the current state: a name that starts with a dot offers
				// unhide, and any other name offers hide.
				builder.setNeutralButton(inputBox.value.startsWith(".") ? 
				(R.string.common_unhide) : (R.string.common_hide), inputBox);
			}
			inputBox.dialog = builder.create();
			inputBox.dialog.setOnDismissListener(inputBox);
			
			// A Handler built this way is bound to the calling thread's looper, so showInputBox
			// must run on a thread that has one.
			final Message msg = (new InputBoxHandler()).obtainMessage(987700, inputBox);
			
			inputBox.dialog.show();
			// Sends a copy of the message after show, so the keyboard request runs on a later pass
			// of the message loop, once the dialog's window exists.
			Message.obtain(msg).sendToTarget();
		}
		catch (Throwable thr) {
		}
	}
	
	//--------------------------------------------------------------------------
	// DialogInterface.OnCancelListener interface
	//--------------------------------------------------------------------------
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// The back key or a tap outside the dialog is handled like the cancel button.
		this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
	
	//--------------------------------------------------------------------------
	// DialogInterface.OnClickListener interface
	//--------------------------------------------------------------------------
	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		// Confirming passes the edited text. Cancelling notifies only callbacks that implement
		// CancellableInputCallback.
		if ((id             ==    DialogInterface.BUTTON_POSITIVE)  && 
		    (this.callback  !=   null)        && 
		    (this.editText  !=   null))
		{
			this.callback.onTextEntered(this.editText.getText().toString());
		}
		if ((id             ==    DialogInterface.BUTTON_NEGATIVE)  && 
		    (this.callback  instanceof CancellableInputCallback))
		{
			((CancellableInputCallback)this.callback).onInputCancelled();
		}
		if ((id             ==    DialogInterface.BUTTON_NEUTRAL)   && 
		    (this.callback  !=   null)        && 
		    (this.value     !=   null))
		{
			final String toggled;
			// Neutral toggles the dot on the initial name, not on the edited text. Every leading
			// dot is stripped, so "..cfg" becomes "cfg", and a name without one gains one, so
			// "notes" becomes ".notes".
			if (this.value.startsWith("."))
			{
				int pos = 0;
				while (pos < this.value.length() && this.value.charAt(pos) == '.') pos++;
				toggled = this.value.substring(pos);
			}
			else toggled = "." + this.value;
			
			this.callback.onTextEntered(toggled);
		}
	}
	
	//--------------------------------------------------------------------------
	// DialogInterface.OnDismissListener interface
	//--------------------------------------------------------------------------
	@Override
	public final void onDismiss(final DialogInterface dialog)
	{
		if (this.inputMethod != null) {
			// Uses the edit field's window token to close the keyboard that InputBoxHandler
			// raised.
			this.inputMethod.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
		}
	}
	
	//--------------------------------------------------------------------------
	// View.OnKeyListener stuff
	//--------------------------------------------------------------------------
	@Override
	public final boolean onKey(final View view, final int keyCode, final KeyEvent event)
	{
		// Enter confirms and closes the dialog; returning true consumes the key so it never
		// reaches the field. onClick ignores its dialog argument, so passing null is enough.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
		{
			this.onClick(null, DialogInterface.BUTTON_POSITIVE);
			this.dialog.dismiss();
			
			return true;
		}
		return false;
	}
}
