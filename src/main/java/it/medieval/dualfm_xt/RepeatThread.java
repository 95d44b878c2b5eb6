/*
 * Sends one step to the dialog's handler every 40 ms, about 25 per second, until stopRepeating
 * clears the flag; the loop ends after the current sleep, and any exception, interruption
 * included, is ignored.
 */
package it.medieval.dualfm_xt;

import java.util.concurrent.atomic.AtomicBoolean;

final class RepeatThread extends Thread
{
	final PercentageDialog owner;
	private final boolean add;
	private final AtomicBoolean running;
	
	public RepeatThread(final PercentageDialog owner, final boolean add)
	{
		this.owner = owner;
		this.add = add;
		this.running = new AtomicBoolean(true);
	}
	
	public final void stopRepeating()
	{
		running.set(false);
	}
	
	@Override
	public final void run()
	{
		while(running.get())
		{
			try
			{
				owner.handler.sendStep(add);
				sleep(40);
			}
			catch(final Throwable t)
			{
				// Ignored
			}
		}
	}
}
