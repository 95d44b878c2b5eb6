/*
 * Button handler that copies a text view's text to the system clipboard; FileInfoDialog's detail
 * boxes use it. The text is read when the button is pressed, so the copy holds whatever the view
 * shows at that moment.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.TextView;

//..............................................................................
final class ClipboardCopyListener implements DialogInterface.OnClickListener
{
	//--------------------------------------------------------------------------
	// Members
	//--------------------------------------------------------------------------
	final  FileInfoDialog owner;
	private final TextView   textView;
	
	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	ClipboardCopyListener(final FileInfoDialog info, final TextView view)
	{
		this.owner    = info;
		this.textView = view;
	}
	
	//--------------------------------------------------------------------------
	// DialogInterface.OnClickListener stuff
	//--------------------------------------------------------------------------
	@Override
	@SuppressWarnings("deprecation")
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Uses the older android.text ClipboardManager, which handles plain text only; that is why
		// deprecation warnings are suppressed on this method.
		final ClipboardManager clipman = (ClipboardManager)this.textView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipman.setText(this.textView.getText());
	}
}
