package it.medieval.library.extract;

import it.medieval.dualfm_xt.SearchFilter;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

public final class ScanTask extends Task {

    /**
     * Local pseudo-filesystem trees. TreeWalker skips any local directory under these.
     */
    static final Path[] excludedPaths = { new Path("/dev"), new Path("/sys"), new Path("/proc") };

    private FolderListing listing;
    private final Path rootPath;
    private final Folder source;
    final SearchFilter filter;
    final FolderListing results;
    long totalCount, doneCount;

    private final void setListing(final FolderListing listing) {
        synchronized (results) {
            this.listing = listing;
        }
    }

    public final FolderListing snapshot() {
        synchronized (results) {
            return listing;
        }
    }

    @Override
    public final boolean start(final ProgressListener listener) {
        if (!super.start(listener)) {
            return false;
        }

        // The listing stays null while the walk runs and becomes results only after it returns.
        // Both accessors lock on results, so snapshot sees either null or the finished results.
        setListing(null);
        totalCount = doneCount = 0L;
        (new TreeWalker(this, rootPath)).walk(source);
        setListing(results);
        return true;
    }

    public ScanTask(final Folder source, final Path rootPath, final SearchFilter filter) {
        this.source = source;
        this.filter = filter;
        this.rootPath = new Path(rootPath);
        results = new FolderListing(source, rootPath);
    }
}
