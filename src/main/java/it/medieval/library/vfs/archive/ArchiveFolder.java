/*
 * Listing container for one archive directory; toPath exposes the inherited path so
 * ArchiveFileSystem.list can give each entry the folder's path.
 */
package it.medieval.library.vfs.archive;

import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

final class ArchiveFolder extends FolderListing  {
	// constructor
	protected ArchiveFolder(Folder folder, Path path) {
		super(folder, path);
	}//constructor

	protected final Path toPath() {
		return(path);
	}

}//ArchiveFolder
