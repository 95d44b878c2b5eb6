/*
 * Deletes the folders and files of a listing as a cancellable Task, publishing each item's
 * location before removing it. Each folder is first tried with a single remove. When that fails,
 * the folder is emptied by recursing into its own listing and then removed again. Errors are
 * swallowed, so run returns true once started, whatever was left behind.
 */
package it.medieval.library.extract;

import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

public final class DeleteTask extends Task
{
	private final FolderListing root;
	
	public DeleteTask(FolderListing root)
		{
			this.root = root;
		}
	
	private final void deleteTree(FolderListing list)
		{
			FileEntry entry;
			
			for (int i = 0, j = list.getDirectories().size(); i < j; i++)
			{
				entry = (FileEntry)list.getDirectories().get(i);
				// After cancellation the loop keeps going but skips each remaining item.
				if (!isRunning()) continue;
				
				setPath(entry.getPath());
				setFileName(null);
				publish(false);
				
				boolean removed = false;
				try
				{
					removed = entry.getFolder().remove(entry.getPath(), entry.getName());
				}
				catch (Throwable g) 
				{
					removed = false;
				}
				// A refused remove is treated as a non-empty folder: its contents are deleted
				// depth-first, then the folder itself is removed once more.
				if (!removed)
				{
					final Path path = entry.getPath();
					
					try
					{
						path.append(entry.getName());
						setPath(path);
						setFileName(null);
						publish(false);
						
						try
						{
							deleteTree(entry.getFolder().list(path));
						}
						catch (Throwable g)
						{
						}
						
						// Undoes the append so the parent location is published again before the
						// second remove.
						path.removeLast();
						setPath(path);
						setFileName(null);
						publish(false);

						entry.getFolder().remove(entry.getPath(), entry.getName());
					}
					catch (Throwable g) {}
				}
			}
			
			// Files are removed only after every folder of this level has been handled.
			for (int i = 0, j = list.getFiles().size(); i < j; i++)
			{
				entry = (FileEntry)list.getFiles().get(i);
				if (!isRunning()) continue;

				setPath(entry.getPath());
				setFileName(entry.getFileName());
				publish(false);
				
				try	{entry.getFolder().remove(entry.getPath(), entry.getName());}
				catch (Throwable g) {}
			}
		}
	
		
	@Override
	public final boolean run(ProgressListener listener)
		{
			if (!super.run(listener)) return false;
			deleteTree(root);
			// Always true once super.run accepts, even if some items could not be deleted.
			return true;
		}
}
