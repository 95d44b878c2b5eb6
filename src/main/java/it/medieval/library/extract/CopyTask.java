/*
 * Copies or moves the entries of a source folder listing into a directory of a destination Folder,
 * recursing into subfolders and reporting progress through the inherited publish. start calls
 * copyListing. copyListing lists the destination into a map keyed by lowercase name, which
 * resolveName checks for clashes and, when needed, settles through the ConflictHandler. Folders
 * are created and filled before the listing's files are copied by copyEntry, or by copyViaTemp
 * when source and destination are the same folder. destDir is one Path that is appended and
 * trimmed around each recursion, and with move set each source is removed after it has been
 * copied.
 */
package it.medieval.library.extract;

import it.medieval.dualfm_xt.MediaScanner;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;
import it.medieval.library.vfs.virtual.VirtualEntry;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class CopyTask extends Task {

    /**
     * Read once by start; setListing can replace it before the task is started.
     */
    private FolderListing sourceListing;
    /**
     * destDir changes during recursion; initialDir keeps the starting directory for the equals
     * check in copyListing.
     */
    private final Path destDir, initialDir;
    /**
     * One 32768-byte buffer shared by copyEntry and copyViaTemp, which never run at the same time.
     */
    private final byte[] buffer;
    private final Folder dest;
    private final boolean move;
    private final String forcedName;
    private final ConflictHandler conflictResolver;
    /**
     * Slot 0 holds the remembered action for files and slot 1 the one for folders; null means the
     * handler must be asked again.
     */
    private final ConflictAction[] conflictDecisions;
    /**
     * Paths of folders this task created directly inside initialDir, stored as copies because
     * destDir keeps changing.
     */
    private final ArrayList createdDirs;

    /**
     * Returns the number of bytes written, or -1 on any failure or cancel. A successful local
     * rename returns the length of the moved file instead of a counted byte total.
     */
    private final long copyEntry(final FileEntry source, final String newName) {
        long bytesWritten = 0L, totalBytesWritten = 0L;
        final FileName newFileName = new FileName(newName);
        OutputStream out = null;
        InputStream in = null;
        File srcFile, dstFile;

        final FileEntry sourceEntry = source.toEntry();

        // The rename shortcut is tried only for a move between local folders. If renameTo returns
        // false or throws, control falls through to the stream copy below.
        if (move && (sourceEntry.getFolder() instanceof LocalFileSystem) && (dest instanceof LocalFileSystem)) {
            try {
                setPath(source.getPath());
                setNode(newFileName);
                setProgress(0L);
                // A total of -1 marks the rename step as having no byte-level progress.
                setTotal(-1L);
                publish(true);

                srcFile = new File(sourceEntry.getPath().toString(), sourceEntry.getName());
                dstFile = new File(destDir.toString(), newName);

                if (srcFile.renameTo(dstFile)) {
                    return dstFile.length();
                }
            }
            catch (final Throwable e) { /* Silently ignored */ }
        }

        try {
            int n = 0;

            // The destination is opened before the source. If createStream throws, in is still
            // null and closeQuietly skips it.
            out = dest.createStream(destDir, newFileName, source.getType(), source.getSize(), source.getLastModified());
            in = source.getFolder().openStream(source.getPath(), source.getFileName(), source.getSize());

            long total = source.getSize();

            // A size of 0 or less falls back to in.available(), which for a stream is only an
            // estimate and may be 0.
            if (total <= 0) {
                total = in.available();
            }

            setPath(source.getPath());
            setNode(newFileName);
            setProgress(0L);
            setTotal(total);
            publish(true);

            // isRunning is checked before every chunk, so cancel stops the copy midway through a
            // file.
            while (isRunning()) {
                if ((n = in.read(buffer)) <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                bytesWritten += n;
                totalBytesWritten += n;
                setProgress(totalBytesWritten);
                publish(false);
            }

            out.flush();

            if (dest == LocalFileSystem.getInstance()) {
                MediaScanner.scanFile((new File(destDir.toString(), newName)).toString());
            }
            // A cancel reports -1, so copyListing neither records the name nor removes the source.
            if (!isRunning()) {
                bytesWritten = -1L;
            }
        }
        catch (final Throwable e) {
            bytesWritten = -1L;
        }

        // The catch does not return, so both streams are closed on success and on failure alike.
        closeQuietly(out);
        closeQuietly(in);

        return bytesWritten;
    }

    /**
     * Returns the name to create, or null to skip the entry. Lookups use the lowercase name, so
     * "Photo.JPG" clashes with an existing "photo.jpg". A null map means every name is treated as
     * free.
     */
    private final String resolveName(final boolean isFile, final FileEntry source, String desiredName, final HashMap existingEntries) {
        final String key = desiredName.toLowerCase();
        FileEntry existing;

        if (existingEntries != null && existingEntries.containsKey(key)) {
            existing = (FileEntry)existingEntries.get(key);

            final FileEntry sourceEntry = source.toEntry();
            // same means the source is the existing entry itself, with matching validity and the
            // same file or folder kind.
            final boolean same = (existing != null && sourceEntry.equals(existing) &&
                                  sourceEntry.isValid() == existing.isValid() &&
                                  sourceEntry.isDirectory() == existing.isDirectory());

            if (move && same) {
                desiredName = null; // Cannot move a file/folder onto itself on the same VFS
            }
            else if (conflictResolver != null) {
                // A decision stored with "apply to all" is reused for every later clash of the
                // same kind without asking.
                ConflictAction action = conflictDecisions[isFile ? 0: 1];

                if (action == null) {
                    final ConflictChoice choice = new ConflictChoice(source, existing);

                    // The choice's lock is held while it is handed to the handler and until
                    // awaitChoice returns, and only then is the answer read.
                    synchronized (choice) {
                        conflictResolver.handle(choice);
                        choice.awaitChoice();
                    }

                    action = choice.getChoice();

                    if (choice.isApplyToAll()) {
                        conflictDecisions[isFile ? 0: 1] = action;
                    }
                }

                // Picks the first free prefix. For "a.txt" with "[1] a.txt" already present, i=1
                // is taken and i=2 gives "[2] a.txt".
                if (action == ConflictAction.RENAME) {
                    String candidate;
                    int i = 0;

                    do {
                        ++i;
                        candidate = "[" + Integer.toString(i) + "] " + desiredName;
                    } while (existingEntries.containsKey(candidate.toLowerCase()));

                    desiredName = candidate;
                }
                else if (action == ConflictAction.SKIP || (action == ConflictAction.OVERWRITE && same && isFile)) {
                    desiredName = null; // Skip
                }
            }
            else if (same && isFile) {
                desiredName = null; // Skip old
            }
        }

        return desiredName;
    }

    private static final void closeQuietly(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (final Throwable e) {
                // Silently ignore
            }
        }
    }

    /**
     * Rejects null, empty, ".", ".." and any name with '/', so appending the name adds exactly one
     * element to destDir.
     */
    private static final boolean isSingleName(final String name) {
        return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..") &&
               name.indexOf('/') < 0;
    }

    /**
     * Used when the destination folder is also the source's folder. The file is first read into a
     * temporary file, then written from it to the destination. The return value counts only the
     * second pass, or is -1 on failure or cancel.
     */
    private final long copyViaTemp(final FileEntry source, final String newName) {
        long bytesWritten = 0L, totalBytesWritten = 0L;
        final FileName newFileName = new FileName(newName);
        InputStream in = null;
        File tempFile;

        try {
            tempFile = File.createTempFile("dualfm_xt", ".temp");

            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            // The temporary file is also deleted explicitly on every path below; deleteOnExit
            // covers the case where the process ends first.
            tempFile.deleteOnExit();
        }
        catch (final Throwable e0) {
            return -1L;
        }

        OutputStream out = null;

        try {
            out = new FileOutputStream(tempFile);
            in = source.getFolder().openStream(source.getPath(), source.getFileName(), source.getSize());

            setNode(newFileName);
            setPath(source.getPath());
            setProgress(0L);

            long total = source.getSize();
            if (total <= 0) {
                total = in.available();
            }
            // Both passes add to one counter, so the total is doubled. A 1000-byte file gives a
            // total of 2000, with progress reaching 1000 after the first pass. An unknown size
            // gives -1.
            setTotal(total > 0 ? total << 1 : -1);

            publish(true);

            while (isRunning()) {
                int n;
                if ((n = in.read(buffer)) <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
                // Only the running total grows here; bytesWritten counts the second pass alone.
                totalBytesWritten += n;

                setProgress(totalBytesWritten);
                publish(false);
            }

            out.flush();
        }
        catch (final Throwable e1) {
            closeQuietly(out);
            closeQuietly(in);

            try {
                tempFile.delete();
            }
            catch (final Throwable e2) {
                // Silently ignore
            }

            return -1L;
        }

        closeQuietly(out);
        closeQuietly(in);

        // A cancel between the passes drops the temporary file before the destination is ever
        // opened.
        if (!isRunning()) {
            try {
                tempFile.delete();
            }
            catch (final Throwable e2) {
                // Silently ignore
            }

            return -1L;
        }

        OutputStream out2 = null;
        InputStream in2 = null;

        try {
            // The destination stream is created only after the source has been read completely.
            out2 = dest.createStream(destDir, newFileName, source.getType(), source.getSize(), source.getLastModified());

            in2 = new FileInputStream(tempFile);

            while (isRunning()) {
                int n;
                if ((n = in2.read(buffer)) <= 0) {
                    break;
                }
                out2.write(buffer, 0, n);
                bytesWritten += n;
                totalBytesWritten += n;

                setProgress(totalBytesWritten);
                publish(false);
            }

            out2.flush();
        }
        catch (final Throwable e1) {
            closeQuietly(out2);
            closeQuietly(in2);

            try {
                tempFile.delete();
            }
            catch (final Throwable e2) {
                // Silently ignore
            }

            return -1L;
        }

        closeQuietly(out2);
        closeQuietly(in2);

        if (!isRunning()) {
            bytesWritten = -1L;
        }

        // Reached only when the second pass did not throw, so the temporary file is removed on
        // every way out of the method.
        try {
            tempFile.delete();
        }
        catch (final Throwable e) {
            // Silently ignore
        }

        return bytesWritten;
    }

    /**
     * Copies one listing into the current destDir: folders first, each recursively, then files. It
     * runs within the state of any recursive call above it, sharing destDir, createdDirs and
     * conflictDecisions.
     */
    private final void copyListing(final FolderListing sourceList) {
        long bytesWritten;
        String newName, currName;
        Path currSourceDir;
        HashMap existingEntries = null;
        FileEntry e;

        setNode(null);
        setPath(destDir);
        setTotal(Long.MIN_VALUE);
        publish(true);

        // If the source listing is empty, or listing the destination throws, existingEntries stays
        // null and resolveName treats every name as free.
        if (sourceList.getAll().size() > 0) {
            try {
                final FolderListing tmpList = dest.list(destDir);
                final Vector entries = tmpList.getAll();

                existingEntries = new HashMap(entries.size());

                for (final Object entry: entries) {
                    e = (FileEntry)entry;
                    existingEntries.put(e.toString().toLowerCase(), e);
                }
            }
            catch (final Throwable e1) {
                // Silently ignore
            }
        }

        for (final FileEntry child: (Vector<FileEntry>) sourceList.getDirectories()) {
            if (!isRunning()) break;
            e = child;

            // A folder this task created in the initial directory can show up again in a source
            // listing when the source tree contains the destination. Skipping it keeps the copy
            // from copying itself.
            if ((e.getFolder() == dest && createdDirs.contains(e.getFullPath())) || !isRunning()) {
                continue; // Skip new folders we just created
            }

            currSourceDir = e.getPath();

            // Find a valid name for the item, considering existing files/folders
            if (!isSingleName(e.getName())) continue;
            if ((newName = resolveName(false, e, e.getName(), existingEntries)) == null) continue;

            try {
                // First, we have to create the folder
                if (!dest.createFolder(destDir, newName)) continue;

                // Tested before the append, because the append changes destDir.
                final boolean inInitialDir = destDir.equals(initialDir);

                // Both paths are extended for the recursion and trimmed after it. Each append
                // must stay paired with its removeLast.
                currSourceDir.append(e.getName());
                destDir.append(newName);

                if (inInitialDir) {
                    createdDirs.add(destDir.copy());
                }

                setNode(null);
                setPath(currSourceDir);
                setTotal(1L);
                setProgress(0L);
                publish(true);

                // Then, recursively copy the entire contents of the directory
                try {
                    // A failure to list the subfolder is ignored; the created destination folder
                    // remains.
                    copyListing(e.getFolder().list(currSourceDir));
                }
                catch (final Throwable e1) {
                    // Silently ignore
                }

                // Trims both paths back, so the next sibling starts from the same destDir.
                destDir.removeLast();
                currSourceDir.removeLast();

                // The new folder is recorded as a VirtualEntry so later clash checks in this
                // listing see it.
                if (existingEntries != null) {
                    currName = newName.toLowerCase();

                    if (!existingEntries.containsKey(currName)) {
                        existingEntries.put(currName, new VirtualEntry(false, dest, destDir, newName, System.currentTimeMillis(), -1L));
                    }
                }

                if (move && isRunning()) {
                    try {
                        e.getFolder().remove(e.getPath(), e.getName());
                    }
                    catch (final Throwable e1) { /* Silently ignored */ }
                }

                // Progress is published again after the recursion, which may have changed the path
                // and totals.
                setNode(null);
                setPath(currSourceDir);
                setTotal(1L);
                setProgress(0L);
                publish(true);
            }
            catch (final Throwable e1) {
                // Silently ignore
            }
        }

        for (final FileEntry file: (Vector<FileEntry>) sourceList.getFiles()) {
            if (!isRunning()) break;
            e = file;
            if (!isRunning()) continue;

            // A forced name skips both the name check and conflict resolution, and is used for
            // every file in this listing.
            if (forcedName != null) {
                newName = forcedName;
            }
            else if (!isSingleName(e.getName()) || (newName = resolveName(true, e, e.getName(), existingEntries)) == null) {
                continue;
            }

            // Copying within the same readable folder goes through a temporary file; all other
            // cases stream directly.
            bytesWritten = (e.getFolder() == dest && dest.isReadable(destDir)) ?
                            copyViaTemp(e, newName):
                            copyEntry(e, newName);

            // Only successful copies are recorded, so a failed name can still clash later.
            if (bytesWritten >= 0L && existingEntries != null) {
                currName = newName.toLowerCase();

                if (!existingEntries.containsKey(currName)) {
                    existingEntries.put(currName, new VirtualEntry(true, dest, destDir, newName, System.currentTimeMillis(), bytesWritten));
                }
            }

            // With move, the source file is removed only after a successful copy and while the
            // task is still running.
            if (bytesWritten >= 0L && move && isRunning()) {
                try {
                    e.getFolder().remove(e.getPath(), e.getName());
                }
                catch (final Throwable e1) { /* Silently ignored */ }
            }
        }
    }

    /**
     * Replaces the listing that start will copy; it has no effect once start has read it.
     */
    public final void setListing(final FolderListing lst) {
        sourceListing = lst;
    }

    /**
     * Runs the whole copy on the calling thread. It returns false without copying if the task is
     * already running.
     */
    @Override
    public final boolean start(final ProgressListener listener) {
        if (!super.start(listener)) {
            return false;
        }
        copyListing(sourceListing);
        return true;
    }

    /**
     * Same as the full constructor with no forced name.
     */
    public CopyTask(final ConflictHandler conflictResolver, final FolderListing listing, final Folder dest, final Path destDir, boolean move) {
        this(conflictResolver, listing, dest, destDir, null, move);
    }

    public CopyTask(final ConflictHandler conflictResolver, final FolderListing listing, final Folder dest, final Path path, final String forcedName, boolean move) {
        sourceListing = listing;
        this.conflictResolver = conflictResolver;
        this.dest = dest;
        destDir = new Path(path);
        initialDir = destDir.copy();
        createdDirs = new ArrayList();
        this.forcedName = forcedName;
        this.move = move;
        // A 32768-byte transfer buffer.
        buffer = new byte[32768];
        // Both remembered conflict decisions start as null, so the first clash of each kind asks
        // the handler.
        conflictDecisions = new ConflictAction[2];
    }
}
