/*
 * Holds an archive entry, a target pane and a request code until the user enters a folder, then
 * hands all four on to the main activity, which opens the archive there.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.vfs.FileEntry;

//  Input callback passing the entered folder on to open the archive
final class ArchiveOpener implements InputCallback {
    final    AMain              main;

    private final BaseFileBrowser     target;
    private final FileEntry           archive;
    private final int                 requestCode;

    //  CONSTRUCTOR
    ArchiveOpener(final AMain main, final int requestCode,
                  final FileEntry archive, final BaseFileBrowser target) {
        this.main = main;
        this.requestCode = requestCode;
        this.archive = archive;
        this.target = target;
    }

    /*                              onTextEntered                            */
    @Override
    public final void onTextEntered(final String path) {
        // Passes the entered text on unchanged; the main activity's openArchiveIn decides how the
        // folder is used.
        this.main.openArchiveIn(this.requestCode,this.archive,this.target,path);
    }

}
