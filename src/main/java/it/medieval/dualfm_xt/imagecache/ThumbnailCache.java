/*
 * Keeps one cache object per ImageListener owner, the thumbnail directory on external storage, and
 * a shared table of loads in progress keyed by a 42-character file key. An owner registers with
 * getOrCreate, hands over a list through setItems, which filters it, then startScan launches a
 * single ThumbnailLoader; cancel stops it and release unregisters the owner. Loaders coordinate
 * through beginLoad and deliver: the first caller for a key gets 0 and must later call deliver,
 * while callers arriving meanwhile are queued and receive the drawable from deliver.
 */
package it.medieval.dualfm_xt.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import it.medieval.dualfm_xt.FileType;
import it.medieval.dualfm_xt.FileTypes;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class ThumbnailCache {

    /**
     * Set by startScan and, being private, cleared only by cancel, so once a loader is set further
     * startScan calls return early until cancel runs.
     */
    private final AtomicReference activeTask;
    /**
     * Package-visible and read without the instance lock; isCurrent compares against it by
     * reference.
     */
    final AtomicReference currentEntry;
    
    /**
     * Directory for cached thumbnails; also the lock object used by ensureDirectories.
     */
    static final File thumbnailDir;
    
    private static final File legacyDir;
    private static final File baseDir;
    
    /**
     * Ends with the separator character, so a file name can be appended directly.
     */
    static final String thumbnailPrefix;
    
    static final ImageCache drawableCache;
    
    /**
     * Sixteen symbols, one per 4-bit nibble value, used by encodeKey.
     */
    private static final char[] alphabet;
    /**
     * cacheByOwner and ownerByCache are inverse maps, changed together only in getOrCreate and
     * release under the class lock.
     */
    private static final HashMap cacheByOwner;
    private static final HashMap ownerByCache;
    /**
     * Maps each key with a load in progress to the PendingRequest list of callers waiting for it;
     * guarded by synchronizing on the map itself.
     */
    private static final HashMap pendingRequests;
    
    /**
     * After setItems, positions that are not thumbnailable hold null so indices still match the
     * caller's list; validCount is the number of non-null slots.
     */
    private ArrayList items;
    private int validCount;
    
    private ThumbnailCache() {
        this.activeTask = new AtomicReference();
        this.currentEntry = new AtomicReference();
    }
    
    /**
     * Returns 3 if the key already has a load in progress (queuing task and entry when both are
     * non-null), 2 if createFile is set and the file exists, 1 if the file could not be created,
     * and 0 when the caller now owns the key. Only 0 registers the key, and that caller must
     * finish with deliver(key, ...), or every later call for the key keeps returning 3. With
     * createFile false no disk check is made.
     */
    static final int beginLoad(String key, File file, boolean createFile, ThumbnailLoader task, FileEntry entry) {
        synchronized (pendingRequests) {
            final ArrayList list;
            
            // Already pending: queue the request
            if ((list = (ArrayList)ThumbnailCache.pendingRequests.get(key)) != null) {
                if (task != null && entry != null) {
                    list.add(new PendingRequest(task, entry));
                }
                
                return 3;
            }
            
            // File exists, no more work to do
            if (createFile && fileExists(file)) {
                return 2;
            }
            
            if (createFile) {
                boolean created;
                
                try {
                    created = file.createNewFile();
                } catch (Throwable e1) {
                    // The file could not be created
                    return 1;
                }
                
                if (!created) {
                    // The file could not be created
                    return 1;
                }
            }
            
            // The empty list marks the key as in progress; later callers append to it.
            ThumbnailCache.pendingRequests.put(key, new ArrayList());
        }
        
        return 0;
    }
    
    /**
     * Entries that are not thumbnailable return null without touching drawableCache; the key comes
     * from the resolved toEntry() entry, as in isThumbnailable.
     */
    public static Drawable loadDrawable(FileEntry entry, boolean loadFromDisk) {
        return ThumbnailCache.isThumbnailable(entry) ? ThumbnailCache.drawableCache.loadDrawable(ThumbnailCache.keyFor(entry.toEntry()), loadFromDisk) : null;
    }
    
    public static final synchronized ImageListener getOwner(ThumbnailCache cache) {
        return (ImageListener)ThumbnailCache.ownerByCache.get(cache);
    }
    
    /**
     * A null owner gives null. The same owner gets the same instance until release, and both maps
     * change under the class lock so getOwner and findCache agree.
     */
    public static final synchronized ThumbnailCache getOrCreate(ImageListener owner) {
        if (owner == null) {
            return null;
        }
        
        ThumbnailCache cache;
        
        // Return the registered cache
        if ((cache = findCache(owner)) != null) {
            return cache;
        }
        
        // Create and register a new cache
        ThumbnailCache.cacheByOwner.put(owner, cache = new ThumbnailCache());
        ThumbnailCache.ownerByCache.put(cache, owner);
        return cache;
    }
    
    public static final String getThumbnailDirPath() {
        return ThumbnailCache.thumbnailDir.getPath();
    }
    
    /**
     * Layout: 8 hash chars, '-', 16 seconds chars, '-', 16 size chars, 42 in all, each field
     * written least significant nibble first. Example: fileSize 300 is 0x12C, so chars 26 to 28
     * are alphabet[0xC], alphabet[2], alphabet[1] and chars 29 to 41 are alphabet[0].
     */
    private static String encodeKey(int nameHash, long seconds, long fileSize) {
        final char[] chars;
        final String encoded;
        
        chars = new char[42];
        
        chars[8] = '-';
        chars[25] = '-';
        
        for (int n = 0; n < 8; ++n) {
            chars[n] = ThumbnailCache.alphabet[nameHash & 0xF];
            nameHash >>>= 4;
        }
        
        for (int n = 9; n < 25; ++n) {
            chars[n] = ThumbnailCache.alphabet[(int)seconds & 0xF];
            seconds >>>= 4;
        }
        
        for (int n = 26; n < 42; ++n) {
            chars[n] = ThumbnailCache.alphabet[(int)fileSize & 0xF];
            fileSize >>>= 4;
        }
        
        encoded = new String(chars);
        
        return encoded;
    }
    
    /**
     * Time is truncated to seconds, so two modification times within the same second give the same
     * key when name hash and size also match.
     */
    public static final String keyFor(FileEntry entry) {
        return encodeKey(entry.getNameHash(), entry.getLastModified() / 1000, entry.getSize());
    }
    
    /**
     * Same encoding from a java.io.File; for a missing file lastModified and length are 0, so
     * those two fields are all alphabet[0].
     */
    public static final String keyFor(File file) {
        return encodeKey(FileEntry.hashName(file.getName()), file.lastModified() / 1000, file.length());
    }
    
    /**
     * The key is removed even when drawable is null, so a failed load stops blocking later beginLoad
     * calls. Queued tasks are then not notified. Callbacks run while pendingRequests is locked.
     */
    static final void deliver(String key, Drawable drawable) {
        synchronized (pendingRequests) {
            final ArrayList list = (ArrayList)pendingRequests.remove(key);
            
            // Deliver the loaded image to the waiting tasks
            if (list != null && drawable != null) {
                final int count = list.size();
                
                for (int n = 0; n < count; ++n) {
                    final PendingRequest request = (PendingRequest)list.get(n);
                    // Waiters are notified in the order beginLoad queued them.
                    request.task.notifyLoaded(request.entry, drawable);
                }
            }
        }
    }
    
    /**
     * Checks the shape encodeKey produces: 42 chars, no dot, and dashes only at positions 8 and
     * 25; the symbols themselves are not checked.
     */
    public static final boolean isValidKey(String key) {
        return key != null && key.length() == 42 && key.indexOf('.') == -1 &&
               key.indexOf('-') == 8 && key.lastIndexOf('-') == 25;
    }
    
    public static final synchronized ThumbnailCache findCache(ImageListener owner) {
        return (ThumbnailCache)ThumbnailCache.cacheByOwner.get(owner);
    }
    
    private static synchronized boolean isRegistered(ThumbnailCache cache) {
        return ThumbnailCache.cacheByOwner.containsValue(cache);
    }
    
    /**
     * A null file or an exception from exists counts as missing.
     */
    static final boolean fileExists(File file) {
        try {
            return file != null && file.exists();
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * An unknown owner returns null and changes nothing. A running loader is not cancelled here,
     * but startScan on the released cache returns at once because isRegistered fails.
     */
    public static final synchronized ThumbnailCache release(ImageListener owner) {
        final ThumbnailCache cache;
        
        cache = (ThumbnailCache)ThumbnailCache.cacheByOwner.remove(owner);
        ThumbnailCache.ownerByCache.remove(cache);
        
        return cache;
    }
    
    /**
     * Images qualify on any file system except an archive that is not ready; APP_ANDROID, VIDEO
     * and AUDIO qualify only on the local file system. Null or invalid entries never qualify.
     */
    private static boolean isThumbnailable(FileEntry entry) {
        if (entry == null || !entry.isValid()) {
            return false;
        }
        
        entry = entry.toEntry();
        
        if (entry.getFolder() instanceof ArchiveFileSystem && !((ArchiveFileSystem)entry.getFolder()).isReady()) {
            // Archive not ready
            return false;
        }
        
        final FileType type;
        
        // Images are always thumbnailable
        if ((type = FileTypes.getFileType(entry)) == FileType.IMAGE) {
            return true;
        }
        
        if (type == FileType.APP_ANDROID || type == FileType.VIDEO || type == FileType.AUDIO) {
            // Thumbnail only local files
            return entry.getFolder() == LocalFileSystem.getInstance();
        }
        
        return false;
    }
    
    /**
     * Order matters: baseDir is made first because it is the parent of thumbnailDir, then
     * legacyDir is renamed into place, and only then is thumbnailDir created if still absent. The
     * results of the baseDir mkdir and the rename are not checked; only whether thumbnailDir ends
     * up existing decides the result.
     */
    static final boolean ensureDirectories() {
        try {
            
            synchronized (ThumbnailCache.thumbnailDir) {
                
                if (!ThumbnailCache.baseDir.exists()) {
                    // Create base data directory
                    ThumbnailCache.baseDir.mkdir();
                }
                
                if (ThumbnailCache.legacyDir.exists()) {
                    // Rename the thumbnail cache folder to the new path
                    ThumbnailCache.legacyDir.renameTo(ThumbnailCache.thumbnailDir);
                }
                
                if (!ThumbnailCache.thumbnailDir.exists()) {
                    // Ensure the new thumbnail cache folder exists
                    if (!ThumbnailCache.thumbnailDir.mkdir() || !ThumbnailCache.thumbnailDir.exists()) {
                        // Failed
                        return false;
                    }
                }
            }
            
        } catch (Throwable e) {
            return false;
        }
        
        return true;
    }

    /**
     * Does nothing when no loader is active.
     */
    public final void notifyProgress(int position) {
        final ThumbnailLoader task;
        
        if ((task = (ThumbnailLoader)this.activeTask.get()) != null) {
            task.setQueueIndex(position);
        }
    }
    
    /**
     * With useSystemCache a scan starts even with no items. Otherwise at least one thumbnailable item is
     * needed. At most one loader runs per cache.
     */
    public final synchronized void startScan(Context context, boolean useSystemCache) {
        // Check if we're still active
        if (!isRegistered(this)) {
            return;
        }
        
        if (useSystemCache || (this.items != null && this.validCount > 0)) {
            if (this.activeTask.get() != null) {
                // Already scanning
                return;
            }
            
            final ThumbnailLoader task;
            
            // Create a new loader
            task = new ThumbnailLoader(context, this, useSystemCache);
            // The loader is stored before startLoading, so notifyProgress and cancel can already
            // reach it while it starts.
            this.activeTask.set(task);
            task.startLoading();
        }
    }
    
    /**
     * Changes the given list in place. Example: [image, text file, local video] becomes [image,
     * null, local video] with validCount 2.
     */
    public final synchronized void setItems(ArrayList items) {
        this.items = items;
        this.validCount = 0;
        
        if (this.items != null) {
            final int count = this.items.size();
            
            int n;
            FileEntry entry;
            
            for (n = 0; n < count; ++n) {
                entry = (FileEntry)this.items.get(n);
                
                if (isThumbnailable(entry)) {
                    ++this.validCount;
                } else {
                    this.items.set(n, null);
                }
            }
        }
    }
    
    /**
     * getAndSet lets only one caller cancel a given loader; items and count are reset only when a
     * loader was active.
     */
    public final synchronized void cancel() {
        final ThumbnailLoader task;
        
        if ((task = (ThumbnailLoader)this.activeTask.getAndSet(null)) != null) {
            task.cancel();
            
            this.validCount = 0;
            this.items = null;
        }
    }
    
    /**
     * Identity check, so an equal but distinct FileEntry returns false.
     */
    public final boolean isCurrent(FileEntry entry) {
        return entry == this.currentEntry.get();
    }
    
    public final synchronized boolean isScanning() {
        final ThumbnailLoader task;
        
        // False when a loader exists but isStarted reports it has not started yet.
        return (task = (ThumbnailLoader)this.activeTask.get()) != null && task.isStarted();
    }
    
    /**
     * Returns a copy, null slots included, so callers can iterate it while setItems swaps in a new
     * list.
     */
    final synchronized ArrayList getItems() {
        return this.items != null ? new ArrayList(this.items) : new ArrayList();
    }
    
    final synchronized int getValidCount() {
        return this.validCount;
    }
    
    static {
        alphabet = new char[] { 'o', 'e', 'n', 'f', 'i', 's', 'w', 'y', 'z', 'p', 'd', 'h', 'b', 'v', 'a', 'q' };
        
        cacheByOwner = new HashMap();
        ownerByCache = new HashMap();
        pendingRequests = new HashMap();
        
        drawableCache = ImageCache.create();
        
        // thumbnailDir must be assigned before thumbnailPrefix and ensureDirectories, which both
        // read it.
        thumbnailDir = new File(Environment.getExternalStorageDirectory(), ".medieval_software/.DualFM_thumbnails");
        
        legacyDir = new File(Environment.getExternalStorageDirectory(), ".DualFM_thumbnails");
        baseDir = new File(Environment.getExternalStorageDirectory(), ".medieval_software/");
        
        thumbnailPrefix = new StringBuilder(ThumbnailCache.thumbnailDir.getPath()).append(File.separatorChar).toString();
        
        // Ensure thumbnail directories exist
        ensureDirectories();
    }
}
