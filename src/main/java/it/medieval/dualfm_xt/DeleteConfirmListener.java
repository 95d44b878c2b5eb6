package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.library.extract.DeleteTask;
import it.medieval.library.vfs.FolderListing;

/**
 * Starts deletion of the listing only when the positive button is pressed. The task runs on the
 * given tab and refreshes the pane other than the given one.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final AMain main;
	private final FolderListing entry;
	private final int tab;
	private final BaseFileBrowser pane;
	
	DeleteConfirmListener(final AMain main, final FolderListing entry, final int tab, final BaseFileBrowser pane)
	{
		this.main = main;
		this.entry = entry;
		this.tab = tab;
		this.pane = pane;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			final DeleteTask delTask = new DeleteTask(entry);
			main.startTask(tab, FileAction.DELETE, delTask, main.otherPane(pane));
		}
	}
}
