package it.medieval.library.extract;

import it.medieval.library.vfs.FileEntry;

/**
 * One conflict between item and conflicting, answered from another thread.
 */
public final class ConflictChoice
{
	// public fields
	public final FileEntry item;
	public final FileEntry conflicting;
	
	// private
	private ConflictAction choice;
	private boolean applyToAll;
	
	
	ConflictChoice(FileEntry item, FileEntry conflicting)
		{
			this.item = item;
			this.conflicting = conflicting;
			choice = null;
			applyToAll = false;
		}
		
	final synchronized void awaitChoice()
		{
			// Blocks until setChoice gives a non-null action, waiting again after a spurious wakeup.
			// An interrupt returns with getChoice possibly null.
			while (choice == null)
			{
				try {wait();}
				catch (InterruptedException g) {return;}
			}
		}
	
	public final synchronized void setChoice(ConflictAction action, boolean toAll)
		{
			// A null action is ignored and wakes nobody.
			if (action != null)
			{
				choice = action;
				applyToAll = toAll;
				notify();
			}
		}
	
	final synchronized ConflictAction getChoice()
		{
			return choice;
		}
	
	final synchronized boolean isApplyToAll()
		{
			return applyToAll;
		}

}
