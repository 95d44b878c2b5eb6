/*
 * Base class for cancellable background jobs. Status values (name, path, node, progress, total)
 * sit behind synchronized setters, and a running flag is cleared by cancel. A subclass's start
 * must call super.start to claim the run, then check isRunning in its loops and call publish.
 * publish reads all fields at once into a Snapshot and passes it to the listener's onProgress and
 * onStatus, at different rates.
 */
package it.medieval.library.extract;

import android.os.SystemClock;

import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Path;

import java.util.concurrent.atomic.AtomicLong;

public class Task {

    private String name;
    private boolean running;
    private ProgressListener listener;
    private FileName node, baseNode;
    private Path path, basePath;
    private long progress, total;
    /**
     * Times of the last callback of each kind, in SystemClock.elapsedRealtime milliseconds; they
     * start at 0.
     */
    private AtomicLong lastProgressTime = new AtomicLong();
    private AtomicLong lastStatusTime = new AtomicLong();

    protected final synchronized void setName(final String name) {
        this.name = name;
    }

    protected final synchronized void setNode(final FileName node) {
        this.node = node;
    }

    /**
     * Both aliases only forward to the node setters.
     */
    protected final void setFileName(final FileName node) {
        setNode(node);
    }

    protected final void setBaseFileName(final FileName baseNode) {
        setBaseNode(baseNode);
    }

    private final synchronized void setRunning(final boolean running) {
        this.running = running;
    }

    protected final synchronized void setTotal(final long total) {
        this.total = total;
    }

    protected final synchronized void setProgress(final long progress) {
        this.progress = progress;
    }

    protected final synchronized void setPath(final Path path) {
        this.path = path;
    }

    protected final synchronized void setBaseNode(final FileName baseNode) {
        this.baseNode = baseNode;
    }

    /**
     * Synchronized with the setters, so the seven values come from one consistent moment.
     */
    private final synchronized Snapshot snapshot() {
        return new Snapshot(name, path, node, basePath, baseNode, progress, total);
    }

    // Notifies the listener at most every 250 ms / 1000 ms, unless forced
    protected final void publish(final boolean now) {
        // With no listener, publish does nothing; the status is still recorded.
        if (listener != null) {
            // When both callbacks fire in one call, onProgress and onStatus get the same snapshot. A
            // forced call always fires both.
            final Snapshot snapshot1 = (now || SystemClock.elapsedRealtime() - lastProgressTime.get() > 250L ? snapshot(): null);
            if (snapshot1 != null) {
                listener.onProgress(snapshot1);
                lastProgressTime.set(SystemClock.elapsedRealtime());
            }
            if (now || SystemClock.elapsedRealtime() - lastStatusTime.get() > 1000L) {
                listener.onStatus(snapshot1 != null ? snapshot1: snapshot());
                lastStatusTime.set(SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Returns false if the task is already running. The listener is stored after the flag is set.
     */
    public boolean start(final ProgressListener listener) {
        if (isRunning()) return false;
        setRunning(true);
        this.listener = listener;
        return true;
    }

    /**
     * The app starts every task through this: it calls start, so the subclasses' own start runs.
     */
    public boolean run(final ProgressListener listener) {
        return start(listener);
    }

    /**
     * Only clears the flag; the work stops when the running code next checks isRunning.
     */
    public final void cancel() {
        setRunning(false);
    }

    protected Task() { }

    public final synchronized String getName() {
        return name;
    }

    protected final synchronized boolean isRunning() {
        return running;
    }
}
