/*
 * Walks a folder tree for a ScanTask, adding each entry that the task's filter accepts to the
 * task's results. The walker counts visited entries into the task total and accepted ones into its
 * progress. Local directories under the task's excluded paths are not entered. When the filter
 * includes archives, a local file whose extension maps to an archive type is opened and walked by
 * a nested TreeWalker. Errors in any subtree are ignored.
 */
package it.medieval.library.extract;

import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.util.Vector;

/**
 * Depth-first walk. path is changed in place: it is appended before descending and trimmed
 * afterwards, so every append must be matched by a removeLast.
 */
final class TreeWalker {

    /**
     * Fields and counters of the task are read and updated directly.
     */
    final ScanTask task;
    private final Path path;

    private final void processListing(final FolderListing listing) {
        boolean reject;
        FileEntry entry;

        for (final FileEntry entry1 : (Vector<FileEntry>) listing.getDirectories()) {
            // The inner loop runs once; its break only ends the check of local directories against
            // the excluded paths.
            for (reject = false, entry = (entry1 != null ? entry1.toEntry(): null);;) {
                if (entry1 != null && entry.getFolder() == LocalFileSystem.getInstance()) {
                    final Path p = entry.getPath();

                    for (final Path p1: ScanTask.excludedPaths) {
                        if (p.startsWith(p1)) {
                            reject = true;
                            break;
                        }
                    }
                }
                break;
            }
            // After a cancel, the remaining entries are passed over without work.
            if (!task.isRunning() || reject) continue;

            if (task.filter.accepts(entry1)) {
                task.results.add(entry1);
                // Progress counts accepted entries and the total counts visited ones; 10 visited
                // with 3 accepted shows 3 of 10.
                task.setProgress(++task.doneCount);
            }

            // The subfolder is listed through the entry's own folder at the extended path.
            path.append(entry1.getName());
            task.setTotal(++task.totalCount);
            task.publish(false);

            try {
                processListing(listDirectory(entry1.getFolder()));
            }
            catch (final Throwable e1) { /* Silently ignored */ }

            // Trims the path back whether or not the subtree listing failed.
            path.removeLast();
        }
        for (final FileEntry entry1: (Vector<FileEntry>) listing.getFiles()) {
            if (!task.isRunning()) {
                continue;
            }
            if (task.filter.accepts(entry1)) {
                task.results.add(entry1);
                task.setProgress(++task.doneCount);
            }

            task.setTotal(++task.totalCount);
            task.publish(false);

            if (task.filter.getIncludeArchives() && task.isRunning()) {
                entry = entry1.toEntry();

                if (entry.getFolder() instanceof LocalFileSystem) {
                    // The extension is lowercased before the archive type lookup.
                    final ArchiveType type = ArchiveFileSystem.findByExtension(entry1.getFileName().getExtension(true).toLowerCase());

                    if (type != null) {
                        try {
                            task.setNode(entry1.getFileName());
                            // The name "OA" is published while the archive is opened, and cleared
                            // once it has been constructed.
                            task.setName("OA");
                            task.publish(true);

                            final ArchiveFileSystem archive = new ArchiveFileSystem(entry1, type);
                            // The nested walker has its own path, so this walker's path is
                            // unchanged while the archive is walked.
                            final TreeWalker tw = new TreeWalker(task, null);
                            task.setName(null);

                            tw.walk(archive);
                        }
                        catch (final Throwable e) {
                            // Silently ignore
                        }
                        finally {
                            // The outer path and an empty node are published again, even if the
                            // archive failed to open.
                            task.setPath(path);
                            task.setNode(null);
                            task.setName(null);
                            task.publish(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Publishes the path being listed before calling list, which may throw.
     */
    private final FolderListing listDirectory(final Folder folder) throws Throwable {
        task.setPath(path);
        task.publish(true);
        return folder.list(path);
    }

    /**
     * Does nothing if the task is not running; a failure to list the starting folder ends the walk
     * silently.
     */
    public final void walk(final Folder folder) {
        if (task.isRunning()) {
            try {
                processListing(listDirectory(folder));
            }
            catch (final Throwable e) {
                // Silently ignore
            }
        }
    }

    public TreeWalker(final ScanTask task, final Path path) {
        this.task = task;
        this.path = new Path(path);
    }
}
