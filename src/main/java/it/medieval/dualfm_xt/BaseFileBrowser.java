package it.medieval.dualfm_xt;

import it.medieval.dualfm_xt.files.FileAdapter;
import it.medieval.dualfm_xt.files.ViewFile;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.FolderNavigator;

//
// Base file browser.
//

public final class BaseFileBrowser {
  protected final android.content.Context context;
  protected final FileAdapter adapter;
  protected final ViewFile fileView;
  protected final ThumbnailCache thumbnailCache;
  protected final FolderNavigator location;
  protected final String hiddenPref;
  protected final java.util.Stack history;

  //
  // Create the file browser.
  //

  public BaseFileBrowser(final android.content.Context context, final ViewFile fileView, final FileAdapter adapter, final FolderNavigator navigator, final String hiddenPref) {
    // Keeps the browser state: view, adapter, navigator, hidden-files preference key and a
    // history stack that starts empty.
    this.context = context;
    this.fileView = fileView;
    // The cache is looked up from the adapter given here.
    thumbnailCache = ThumbnailCache.findCache(adapter);
    this.adapter = adapter;
    location = navigator;
    this.hiddenPref = hiddenPref;
    history = new java.util.Stack();

    // Attach the adapter to the view.
    this.fileView.setAdapter(adapter);
  }

  //
  // Return the selection.
  //

  public final FolderListing getSelection() {
    // Uses the navigator's current folder and path at call time.
    return adapter.getSelection(location.getFolder(), location.getPath());
  }
}
