package it.medieval.dualfm_xt;

import android.content.DialogInterface;

import it.medieval.library.extract.DeleteTask;
import it.medieval.library.vfs.FolderListing;

/**
 * Starts deletion of the listing only when the positive button is pressed. The task gets the list
 * position and the other pane of the item.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final AMain main;
	private final FolderListing entry;
	private final int position;
	private final BaseFileBrowser item;
	
	DeleteConfirmListener(final AMain main, final FolderListing entry, final int position, final BaseFileBrowser item)
	{
		this.main = main;
		this.entry = entry;
		this.position = position;
		this.item = item;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			final DeleteTask delTask = new DeleteTask(entry);
			main.startTask(position, FileAction.DELETE, delTask, main.otherPane(item));
		}
	}
}
