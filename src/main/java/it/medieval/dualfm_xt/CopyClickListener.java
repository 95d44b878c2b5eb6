/*
 * Copies the given TextView's text to the clipboard when the dialog button it is attached to is
 * pressed; the text is read at press time, not at construction.
 */
package it.medieval.dualfm_xt;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.TextView;

final class CopyClickListener implements DialogInterface.OnClickListener
{
	final CollisionDialog owner;
	private final TextView textView;
	
	CopyClickListener(final CollisionDialog owner, final TextView txtView)
	{
		this.owner = owner;
		textView = txtView;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int id)
	{
		final ClipboardManager clipboard = (ClipboardManager)(textView.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
		clipboard.setText(textView.getText());
	}
}
