/*
 * Handles the message that showInputBox posts, raising the soft keyboard for the dialog's edit
 * field once the dialog is showing.
 */
package it.medieval.dualfm_xt;

import android.os.Handler;
import android.os.Message;

//..............................................................................
final class InputBoxHandler extends Handler
{
	@Override
	public final void handleMessage(final Message message)
	{
		if (message.what == 987700)
		{
			final InputBoxDialog input = (InputBoxDialog)message.obj;
			if (input.inputMethod != null) {
				input.inputMethod.showSoftInput(input.editText, 0);
			}
		}
	}
}
