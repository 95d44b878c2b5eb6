/*
 * Holds one set of a task's status values, read together under the task's lock by Task.snapshot
 * and passed to listener callbacks. The Path and FileName values are passed through their
 * constructors rather than stored as given.
 */
package it.medieval.library.extract;

import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Path;

public final class Snapshot {

    public final String name;
    public final FileName node, baseNode;
    public final Path path, basePath;
    public final long progress, total;

    Snapshot(final String name, final Path path, final FileName node, final Path basePath, final FileName baseNode, final long progress, final long total) {
        this.name = name;
        this.path = new Path(path);
        this.node = new FileName(node);
        this.basePath = new Path(basePath);
        this.baseNode = new FileName(baseNode);
        this.progress = progress;
        this.total = total;
    }
}
