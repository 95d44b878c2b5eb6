/*
 * Waits for the user to enter a destination folder, then builds an ArchiveExtractor from the
 * stored source listing and settings and starts it as an N_ARCHIVE task on the local file system.
 * AMain.paneToRefresh chooses, from the target pane, which pane is refreshed afterwards.
 * Cancelling only re-scans the target pane's thumbnails, and only when finishOnDone is set.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.extract.ArchiveExtractor;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;

//  Cancellable input callback that starts the archive extractor into the
//  entered folder. On cancel the target pane is refreshed if requested.
final class ExtractCommand implements CancellableInputCallback {
    final AMain             main;
    private final int       tab;
    private final boolean   finishOnDone;
    /**
     * Stored as Object but cast to FolderListing when text is entered, so it must be a
     * FolderListing by then or the cast throws a ClassCastException.
     */
    private final Object    source;
    private final ArchiveSettings settings;
    private final BaseFileBrowser target;

    //  CONSTRUCTOR
    ExtractCommand(final AMain main, final Object source,
                   final ArchiveSettings settings,
                   final int tab,
                   final BaseFileBrowser target,
                   final boolean finishOnDone) {
        this.main          = main;
        this.source        = source;
        this.settings      = settings;
        this.target        = target;
        this.finishOnDone  = finishOnDone;
        this.tab           = tab;
    }

    /*                              onInputCancelled                         */
    @Override
    public final void onInputCancelled() {
        // Refresh the listing
        if (this.finishOnDone) {
            // The cache's items are replaced with the adapter's current list before the scan
            // starts, so the scan covers what the pane shows now.
            this.target.thumbnailCache.setItems(target.adapter.getItems());
            this.target.thumbnailCache.startScan(this.main,AppPrefs.isCacheSys());
        }
    }

    /*                              onTextEntered                            */
    @Override
    public final void onTextEntered(final String path) {
        final ArchiveExtractor extractor=
                               new ArchiveExtractor((FolderListing) this.source,
                                                     this.settings,LocalFileSystem.getInstance(),
                                                                   new Path(path));
        this.main.startTask(this.tab,FileAction.N_ARCHIVE,extractor,
                            this.main.paneToRefresh(this.target));
    }

}
