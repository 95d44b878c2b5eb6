/*
 * Collects the target folder for archiving the first entry of the current context selection, then
 * starts the archive task through AMain.startTask. onTextEntered builds the task arguments and
 * picks the pane to notify when the task ends, by comparing the entered path with the folders
 * shown in the target pane and in the other pane. onInputCancelled only re-scans the target pane's
 * thumbnails, and only when finishOnDone is set.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.extract.CopyTask;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

//  Cancellable input callback that starts the archive task into the entered
//  folder. On cancel the target pane is refreshed if requested.
final class ArchiveCommand implements CancellableInputCallback {
    final AMain                 main;
    /**
     * Set from the constructor's showFinish flag and read only when the input is cancelled.
     */
    private final boolean       finishOnDone;
    private final int           requestCode;
    private final BaseFileBrowser archiveTarget;

    //  CONSTRUCTOR
    ArchiveCommand(final AMain main, final BaseFileBrowser target,
                   final int requestCode, final boolean showFinish) {
        this.main          = main;
        this.archiveTarget = target;
        this.requestCode   = requestCode;
        this.finishOnDone  = showFinish;
    }

    /*                              onInputCancelled                         */
    @Override
    public final void onInputCancelled() {
        // Refresh the listing
        if (this.finishOnDone) {
            this.archiveTarget.thumbnailCache.setItems(archiveTarget.adapter.getItems());
            this.archiveTarget.thumbnailCache.startScan(this.main,AppPrefs.isCacheSys());
        }
    }

    /*                              onTextEntered                            */
    @Override
    public final void onTextEntered(final String path) {
        // Relies on the context selection holding at least one entry.
        final FileEntry    entry = this.main.contextSelection.getEntries().firstElement().
                                              toEntry();                   // first selected entry
        // When the type is null the method returns without starting anything.
        final ArchiveType type = AMain.getArchiveType(entry);
        if (type != null) {       // run the task
            final BaseFileBrowser  other = this.main.
                                        otherPane(this.archiveTarget);// other pane (if any)
            // The other pane is notified only when it browses the local file system at exactly the
            // entered path: with the other pane on local /sdcard/out and the input /sdcard/out
            // this is true, but a remote pane at the same path gives false.
            final boolean showFinish  = (other != null) &&
                                       (other.location.getFileSystem() instanceof LocalFileSystem) &&
                                        other.location.getPath().equals(path);
            final boolean updateCache = (this.archiveTarget.location.getFileSystem() instanceof LocalFileSystem) &&
                                 this.archiveTarget.location.getPath().equals(path);
            // The arguments are, in order, the entry, the archive type, a CopyTask writing into
            // the entered path on the local file system, and the updateCache flag.
            final Object[]        args= new Object[] { entry,type,new CopyTask(this.main,null,LocalFileSystem.getInstance(),
                            new Path(path),false),Boolean.valueOf(updateCache) };
               this.main.startTask(this.requestCode,FileAction.E_ARCHIVE,
                                   args,showFinish ? other : null);
        }
    }

}
