package it.medieval.dualfm_xt.imagecache;

import android.graphics.drawable.Drawable;

import it.medieval.library.vfs.FileEntry;

/**
 * Both calls name the entry they apply to, so a listener can match results to files.
 */
public interface ImageListener {

	// set busy flag for the entry
	public void setBusy(FileEntry entry, boolean busy);

	// set image to listener
	public void setImage(FileEntry entry, Drawable bitmap);

}
