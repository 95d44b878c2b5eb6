/*
 * Listing for one local directory, holding the directory's File next to the inherited path; toPath
 * lets LocalFileSystem.list hand that path to each FileEntry it adds.
 */
package it.medieval.library.vfs.local;

import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

import java.io.File;

public final class FileFolder extends FolderListing {
	// associated file
	protected final File file;
	
	// constructor
	protected FileFolder(Folder folder, Path path, File file) {
		super(folder, path);
		
		this.file = file;
	}//FileFolder

	protected final Path toPath() {
		return(path);
	}//toPath

}//FileFolder
