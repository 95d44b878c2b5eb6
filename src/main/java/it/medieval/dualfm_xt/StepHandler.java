/*
 * Carries repeat steps from RepeatThread to the seek bar on the handler's looper thread: message
 * code 1 adds one step of progress and code 2 removes one, while other codes are ignored.
 */
package it.medieval.dualfm_xt;

import android.os.Handler;
import android.os.Message;

final class StepHandler extends Handler
{
	final PercentageDialog owner;
	
	StepHandler(final PercentageDialog owner)
	{
		this.owner = owner;
	}
	
	protected final void sendStep(final boolean add)
	{
		final Message msg = Message.obtain(this);
		msg.what = add ? 1 : 2;
		msg.obj = null;
		sendMessage(msg);
	}
	
	@Override
	public final void handleMessage(final Message msg)
	{
		switch(msg.what)
		{
			case 1:
				owner.seekBar.incrementProgressBy(1);
				break;
			
			case 2:
				owner.seekBar.incrementProgressBy(-1);
				break;
		}
	}
}
