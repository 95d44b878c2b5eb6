/*
 * One queued waiter: deliver calls task.notifyLoaded(entry, drawable) once its key's load
 * finishes.
 */
package it.medieval.dualfm_xt.imagecache;

import it.medieval.library.vfs.FileEntry;

final class PendingRequest {
    
    public final ThumbnailLoader task;
    public final FileEntry entry;
    
    public PendingRequest(ThumbnailLoader task, FileEntry entry) {
        this.task = task;
        this.entry = entry;
    }
}
