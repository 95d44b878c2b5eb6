/*
 * Runs a low-priority background thread that turns a shared queue of file entries into thumbnail
 * drawables and reports each one to the cache owner's listener. Entries are taken round-robin. For
 * each, the loop first checks the drawable cache, then either decodes an existing thumbnail file
 * or builds a new one: a package icon for a local Android archive, album art or a captured frame
 * for local audio and video, or a subsampled decode for images. New bitmaps are scaled into the
 * thumbnail box, put in the drawable cache, written to the thumbnail directory when storage is
 * available, and handed to ThumbnailCache.deliver. The queue, pending count and current-request
 * reference are shared with the ThumbnailCache, and cancel may run from another thread at any
 * moment, so the queue, stream opening and decode options are guarded.
 */
package it.medieval.dualfm_xt.imagecache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import it.medieval.dualfm_xt.FileType;
import it.medieval.dualfm_xt.FileTypes;
import it.medieval.dualfm_xt.WakeLockManager;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Worker thread whose state is split between its own fields and objects borrowed from the
 * ThumbnailCache. The run loop consumes the queue, while startLoading, setQueueIndex and cancel
 * are called from other threads.
 */
final class ThumbnailLoader extends Thread {
    /**
     * Reflected no-arg AssetManager constructor and addAssetPath method. Both stay null when the
     * lookup fails, which turns off the last icon fallback in run.
     */
    private static final Constructor assetManagerCtor;
    private static final Method addAssetPathMethod;
    /**
     * Multiplying a natural logarithm by this gives the base-2 logarithm used by updateSampleSize.
     */
    private static final double inverseLog2 = 1.0d / Math.log(2.0d);
    /**
     * Names, not paths, of the thumbnail files saveBitmap is writing at the moment. Guarded by
     * synchronizing on the set itself and queried by isFileBeingWritten.
     */
    private static final HashSet activeFileNames;
    private final Context context;
    /**
     * The cache's own item list, not a copy: takeNext nulls each slot it consumes and cancel
     * clears the whole list, so the cache sees both changes. Every access here is synchronized on
     * this list.
     */
    private final ArrayList queue;
    private final ImageListener listener;
    private final boolean useCache;
    /**
     * Options for the next BitmapFactory call. setSampleSize and readBounds each install a fresh
     * object, so cancel's requestCancelDecode reaches whichever options the worker is decoding
     * with.
     */
    private final AtomicReference decodeOptions;
    /**
     * Stream of the decode in progress. Opening a stream and cancel both lock this reference, so a
     * stream is either opened before cancel and closed by it, or not opened at all.
     */
    private final AtomicReference currentStream;
    /**
     * Entry whose thumbnail is being generated; the same reference object the cache holds.
     */
    private final AtomicReference currentRequest;
    /**
     * Set by startLoading and cleared when run finishes.
     */
    private final AtomicBoolean started;
    /**
     * Set by cancel: it ends the loop, blocks new streams and silences notifyLoaded.
     */
    private final AtomicBoolean cancelled;
    /**
     * Slot last taken by takeNext; -1 makes the next search start at slot 0.
     */
    private int queueIndex;
    private int pendingCount;

    static {
        Constructor constructor = null;
        Method method = null;
        activeFileNames = new HashSet();

        // Any failure, including a method the platform lacks, is swallowed and leaves the fields
        // null.
        try {
            Class assetManagerClass = Class.forName("android.content.res.AssetManager");
            constructor = assetManagerClass.getConstructor();
            constructor.setAccessible(true);
            method = assetManagerClass.getMethod("addAssetPath", String.class);
            method.setAccessible(true);
        } catch (Throwable ignored) {
        } finally {
            // Assigned in finally so the static finals are set exactly once whether reflection
            // succeeded or not.
            assetManagerCtor = constructor;
            addAssetPathMethod = method;
        }

    }

    /**
     * Takes the listener, queue, pending count and current-request reference from cache, so this
     * loader and the cache share those items. The pending count is read once, here.
     */
    public ThumbnailLoader(Context context, ThumbnailCache cache, boolean useCache) {
        WakeLockManager.init(context);
        // Lowest priority, to keep the UI responsive.
        this.setPriority(Thread.MIN_PRIORITY);
        this.useCache = useCache;
        this.context = context;
        this.started = new AtomicBoolean();
        this.cancelled = new AtomicBoolean();
        this.decodeOptions = new AtomicReference();
        this.currentStream = new AtomicReference();
        this.listener = ThumbnailCache.getOwner(cache);
        this.queue = cache.getItems();
        this.queueIndex = -1;
        this.pendingCount = cache.getValidCount();
        // Shared with the cache. setRequestActive sets it to the entry being generated and back to
        // null.
        this.currentRequest = cache.currentEntry;
        // Starts with full-size decode options so decodeOptions already holds an object when
        // cancel calls requestCancelDecode.
        this.setSampleSize(0);
    }

    /**
     * Returns the digits after marker up to the next '-' or, when there is none, the next '.'. For
     * "a-gH=240-mode=10.raw", "-gH=" gives 240 and "-mode=" gives 10. Gives -1 when the marker is
     * absent, nothing follows it, or the text is not a number.
     */
    private static final int parseNumberAfter(String text, String marker) {
        try {
            int pos = text.indexOf(marker);
            if (pos >= 0) {
                int at = pos + marker.length();
                if (at < text.length()) {
                    int end = text.indexOf('-', at);
                    if (end < 0) {
                        end = text.indexOf('.', at);
                    }
                    if (end > at) {
                        return Integer.parseInt(text.substring(at, end));
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return -1;
    }

    // Fits the bitmap into the thumbnail bounds, keeping the original aspect ratio.
    private static final Bitmap scaleBitmap(Bitmap src, int originalWidth, int originalHeight, int srcWidth, int srcHeight) {
        // Bitmaps within the dpiX/dpiY limits are returned as they are, neither scaled nor copied.
        if (srcWidth > DisplayConfig.dpiX || srcHeight > DisplayConfig.dpiY) {
            Matrix matrix = new Matrix();
            double sx = DisplayConfig.densityX;
            double sy = DisplayConfig.densityY;
            // Crops rows beyond the height the original aspect implies at the source width, taken
            // from the top. For example, with a 400x300 original and a 200x160 source,
            // fittedHeight is 150 and only the top 150 rows are kept.
            double aspect = (double) originalHeight / (double) originalWidth;
            int fittedHeight = (int) ((double) srcWidth * aspect + 0.5D);
            if (fittedHeight > 0 && fittedHeight < srcHeight) {
                srcHeight = fittedHeight;
            }

            // Shrinks one side of the densityX by densityY box to keep the aspect. With a 96x96
            // box and aspect 0.75, sy becomes 72 and the result is 96x72. With aspect 2, sx
            // becomes 48 and the result is 48x96.
            double scaledHeight = sx * aspect;
            if (scaledHeight > sy) {
                sx = sy / aspect;
            } else {
                sy = scaledHeight;
            }

            // Factors map the cropped source region onto the fitted size; the filtered
            // createBitmap then produces the scaled copy.
            matrix.setScale((float) (sx / (double) srcWidth), (float) (sy / (double) srcHeight));
            Point targetSize = new Point(srcWidth, srcHeight);
            Bitmap scaled = Bitmap.createBitmap(src, 0, 0, targetSize.x, targetSize.y, matrix, true);
            // The source is recycled, so callers must use only the returned bitmap.
            src.recycle();
            src = scaled;
        }

        return src;
    }

    /**
     * Reads the whole dump, whose byte count is in info.right, with a single read from a stream
     * that decodeRawFile opened. It then copies the bytes into a new bitmap of info.left by
     * info.top pixels. The stream is closed in every case.
     */
    private final Bitmap decodeRaw(Margins info) {
        byte[] raw = null;

        try {
            raw = new byte[info.right];
            ((InputStream) this.currentStream.get()).read(raw);
        } catch (Throwable ignored) {
            // A failed or cancelled read gives no bitmap rather than a blank one.
            raw = null;
        } finally {
            this.closeStream();
        }

        if (raw != null) {
            try {
                int width = info.left;
                int height = info.top;
                android.graphics.Bitmap.Config config;
                // Mode 10 selects RGB_565 and any other mode ARGB_4444. Both take two bytes per
                // pixel, which matches how readRawHeader derives the width.
                switch (info.bottom) {
                    case 10:
                        config = android.graphics.Bitmap.Config.RGB_565;
                        break;
                    default:
                        config = android.graphics.Bitmap.Config.ARGB_4444;
                }

                Bitmap result = Bitmap.createBitmap(width, height, config);
                result.copyPixelsFromBuffer(ByteBuffer.wrap(raw));
                return result;
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Opens the entry through its folder's openStream rather than as a java.io.File, then decodes
     * with the current decodeOptions. With bounds-only options the decode fills outWidth and
     * outHeight and gives no bitmap.
     */
    private final Bitmap decodeRequest(FileEntry entry) {
        Bitmap bitmap = null;

        try {
            // Checking cancelled and opening under the same lock as cancel keeps cancel from
            // missing a stream opened at the same moment.
            synchronized (this.currentStream) {
                this.currentStream.set(this.cancelled.get() ? null : entry.getFolder().openStream(entry.getPath(), entry.getFileName(), entry.getSize()));
            }
            bitmap = this.decodeCurrentStream();
        } catch (Throwable ignored) {
        }

        return bitmap;
    }

    /**
     * Treats the file as a raw pixel dump first, which succeeds only for names readRawHeader
     * accepts, then falls back to BitmapFactory.
     */
    private final Bitmap loadBitmap(File file) {
        Bitmap bitmap = this.decodeRawFile(file);
        if (bitmap == null) {
            bitmap = this.decodeFile(file);
        }

        return bitmap;
    }

    /**
     * run calls this twice for album art: first with bounds-only options just to learn the size,
     * then with the sample size derived from it.
     */
    private final Bitmap decodeBytes(byte[] data) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, (BitmapFactory.Options) this.decodeOptions.get());
        } catch (Throwable ignored) {
        }

        return bitmap;
    }

    /**
     * A null bitmap becomes a null drawable, which cacheDrawable ignores.
     */
    private final Drawable wrapAndCache(FileEntry entry, String key, Bitmap bitmap) {
        Drawable drawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
        return this.cacheDrawable(entry, key, drawable);
    }

    /**
     * A null drawable leaves the drawable cache untouched and sends no notification.
     */
    private final Drawable cacheDrawable(FileEntry entry, String key, Drawable drawable) {
        if (drawable != null) {
            ThumbnailCache.drawableCache.store(key, drawable);
            this.notifyLoaded(entry, drawable);
        }

        return drawable;
    }

    /**
     * Picks the largest power-of-two reduction that still leaves the picture at least as big as
     * the box along its larger ratio. With a 100x100 box, a 1600x1200 picture gives ratios 16 and
     * 12, log2 values 4 and about 3.58, so level 4 and inSampleSize 16.
     */
    private final void updateSampleSize(int originalWidth, int originalHeight) {
        double widthRatio = (double) originalWidth / DisplayConfig.densityX;
        double heightRatio = (double) originalHeight / DisplayConfig.densityY;
        double widthLevel = Math.log(widthRatio) * inverseLog2;
        double heightLevel = Math.log(heightRatio) * inverseLog2;
        // The cast truncates toward zero, so a picture smaller than the box gives level 0 or below
        // and is decoded at full size.
        this.setSampleSize((int) Math.max(widthLevel, heightLevel));
    }

    /**
     * active=true moves currentRequest from null to entry. active=false moves it from entry
     * back to null. The listener hears only about a transition that actually happens, so repeated
     * release calls for the same entry are harmless.
     */
    private final void setRequestActive(FileEntry entry, boolean active) {
        if (entry != null) {
            FileEntry expected = active ? null : entry;
            if (this.currentRequest.compareAndSet(expected, active ? entry : null) && this.listener != null) {
                this.listener.setBusy(entry, active);
            }
        }

    }

    /**
     * Writes the bitmap as a quality-100 PNG when it has alpha, otherwise as a quality-100 JPEG.
     * Returns whether compress reported success; any exception counts as failure. While the write
     * runs, the file's name is listed in activeFileNames.
     */
    private static final boolean saveBitmap(Bitmap bitmap, File output) {
        boolean success = false;
        OutputStream out = null;

        try {
            boolean hasAlpha = bitmap.hasAlpha();
            android.graphics.Bitmap.Config config = bitmap.getConfig();
            Bitmap toWrite;
            android.graphics.Bitmap.CompressFormat format;
            if (hasAlpha) {
                format = android.graphics.Bitmap.CompressFormat.PNG;
            } else {
                format = android.graphics.Bitmap.CompressFormat.JPEG;
            }

            synchronized (activeFileNames) {
                activeFileNames.add(output.getName());
            }

            out = new FileOutputStream(output);
            // A bitmap with no known config is first copied to ARGB_8888 or RGB_565; the copy is
            // recycled after writing.
            if (config == null) {
                toWrite = bitmap.copy(hasAlpha ? android.graphics.Bitmap.Config.ARGB_8888 : android.graphics.Bitmap.Config.RGB_565, false);
                success = toWrite.compress(format, 100, out);
                toWrite.recycle();
            } else {
                success = bitmap.compress(format, 100, out);
            }
        } catch (Throwable ignored) {
            success = false;
        }

        // Flush and close run after a failed write too, and their own errors do not change the
        // result.
        if (out != null) {
            try {
                out.flush();
            } catch (Throwable ignored) {
            }

            try {
                out.close();
            } catch (Throwable ignored) {
            }
        }

        // Removed even when writing failed, so a failed save does not leave the name marked as in
        // progress.
        synchronized (activeFileNames) {
            activeFileNames.remove(output.getName());
        }

        return success;
    }

    /**
     * True only for a BitmapDrawable whose bitmap is not the given one. run uses it to tell a real
     * package icon from the default activity icon, so any non-bitmap drawable counts as no icon.
     */
    private static final boolean hasOtherBitmap(Drawable drawable, Bitmap bitmap) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != bitmap;
    }

    /**
     * Matches by file name alone; equally named files in different directories are not told apart.
     */
    public static final boolean isFileBeingWritten(String fileName) {
        synchronized (activeFileNames) {
            return activeFileNames.contains(fileName);
        }
    }

    /**
     * Builds an AssetManager over the archive at apkPath through the reflected members. Returns
     * null when they were not found or the call throws; the caller closes the result.
     */
    private static final AssetManager createAssetManager(String apkPath) {
        if (assetManagerCtor != null && addAssetPathMethod != null) {
            try {
                AssetManager manager = (AssetManager) assetManagerCtor.newInstance();
                addAssetPathMethod.invoke(manager, apkPath);
                return manager;
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Same open-under-lock and decode steps as decodeRequest, but for a local file; used for
     * existing thumbnail and index files.
     */
    private final Bitmap decodeFile(File file) {
        Bitmap bitmap = null;

        try {
            synchronized (this.currentStream) {
                this.currentStream.set(this.cancelled.get() ? null : new FileInputStream(file));
            }

            bitmap = this.decodeCurrentStream();
        } catch (Throwable ignored) {
        }

        return bitmap;
    }

    /**
     * Level n gives inSampleSize 2^n; for example, level 3 keeps every eighth pixel in each
     * direction. A level of zero or below keeps the default full-size decode.
     */
    private final void setSampleSize(int level) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (level > 0) {
            options.inSampleSize = 1 << level;
        }

        this.decodeOptions.set(options);
    }

    // Raw pixel dumps carry their height and pixel mode in the file name.
    private static final Margins readRawHeader(File file) {
        // For a 115200-byte file named "x-gH=240-mode=10.raw": height is 240, mode is 10, and
        // width is (115200 / 240) >>> 1 = 240, since each pixel takes two bytes. Returns null for
        // other names, missing or unparsable fields, empty files or a zero width.
        if (file != null) {
            try {
                String fileName = file.getName();
                if (fileName.endsWith(".raw")) {
                    int height = parseNumberAfter(fileName, "-gH=");
                    int formatId = parseNumberAfter(fileName, "-mode=");
                    if (height != -1 && formatId != -1) {
                        int length = (int) file.length();
                        if (length > 0) {
                            // Division binds before the shift, so this is the bytes per row
                            // halved. A parsed height of 0 throws here, is caught and gives null.
                            int width = length / height >>> 1;
                            if (width > 0) {
                                return new Margins(width, height, length, formatId);
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Only files with a valid raw header are opened; the stream is handed to decodeRaw through
     * currentStream, and decodeRaw closes it.
     */
    private final Bitmap decodeRawFile(File file) {
        Bitmap bitmap = null;
        Margins info = readRawHeader(file);
        if (info != null) {
            try {
                synchronized (this.currentStream) {
                    this.currentStream.set(this.cancelled.get() ? null : new FileInputStream(file));
                }

                bitmap = this.decodeRaw(info);
            } catch (Throwable ignored) {
            }
        }

        return bitmap;
    }

    /**
     * run checks this once before taking the wake lock.
     */
    private boolean hasPending() {
        synchronized (this.queue) {
            return this.pendingCount > 0 && !this.queue.isEmpty();
        }
    }

    /**
     * Scans forward from the slot after queueIndex, wrapping to 0 and skipping nulled slots. For
     * example, with size 5, queueIndex 3, slot 4 null and slot 0 filled, it takes slot 0. The scan
     * relies on a positive pendingCount meaning at least one slot is still non-null.
     */
    private final FileEntry takeNext() {
        FileEntry next = null;
        synchronized (this.queue) {
            if (this.pendingCount > 0) {
                int size = this.queue.size();

                do {
                    ++this.queueIndex;
                    if (this.queueIndex >= size) {
                        this.queueIndex = 0;
                    }

                    next = (FileEntry) this.queue.get(this.queueIndex);
                } while (next == null);

                --this.pendingCount;
                // Nulling the slot keeps the same entry from being taken again.
                this.queue.set(this.queueIndex, null);
            }

            return next;
        }
    }

    /**
     * A file that cannot be deleted now is scheduled for deletion when the VM exits.
     */
    private static final void deleteFile(File file) {
        try {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Installs bounds-only options and returns them, so the caller can read outWidth and outHeight
     * after the next decode that uses decodeOptions.
     */
    private final android.graphics.BitmapFactory.Options readBounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        this.decodeOptions.set(opts);
        return opts;
    }

    /**
     * Closes the stream whether the decode succeeds, fails or is interrupted by cancel; a failure
     * gives null.
     */
    private final Bitmap decodeCurrentStream() {
        try {
            return BitmapFactory.decodeStream((InputStream) this.currentStream.get(), null, (BitmapFactory.Options) this.decodeOptions.get());
        } catch (Throwable ignored) {
            return null;
        } finally {
            this.closeStream();
        }
    }

    /**
     * getAndSet makes the worker and cancel race safely: only the caller that takes the stream out
     * closes it.
     */
    private final void closeStream() {
        InputStream stream = (InputStream) this.currentStream.getAndSet(null);
        if (stream != null) {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Synchronized with cancel. The compareAndSet means calls made while started is set start
     * nothing.
     */
    public final synchronized void startLoading() {
        if (this.started.compareAndSet(false, true)) {
            // Clears a cancel left from earlier so the new loop is not stopped at once.
            this.cancelled.set(false);
            this.start();
        }

    }

    /**
     * Stored one below index because takeNext increments before reading. Index 0 becomes -1, so
     * the next search begins at slot 0. Out-of-range values are ignored.
     */
    public final void setQueueIndex(int index) {
        synchronized (this.queue) {
            if (index >= 0 && index < this.queue.size()) {
                this.queueIndex = index - 1;
            }

        }
    }

    /**
     * After cancel, results are still cached and delivered but no longer reported to the listener.
     */
    final void notifyLoaded(FileEntry entry, Drawable drawable) {
        if (this.listener != null && !this.cancelled.get()) {
            this.listener.setImage(entry, drawable);
        }

    }

    /**
     * Empties the shared queue and resets index and count so takeNext returns null. It then
     * interrupts the running decode, closes its stream and releases the busy entry. A loader that
     * was never started is left untouched.
     */
    public final synchronized void cancel() {
        if (this.started.get()) {
            synchronized (this.queue) {
                this.queue.clear();
                this.queueIndex = -1;
                this.pendingCount = 0;
            }

            ((BitmapFactory.Options) this.decodeOptions.get()).requestCancelDecode();
            // Setting the flag and closing inside this lock pairs with the open-under-lock in the
            // decode methods.
            synchronized (this.currentStream) {
                this.cancelled.set(true);
                this.closeStream();
            }

            // Notifies the listener that the current entry is no longer busy, if one is set.
            this.setRequestActive((FileEntry) this.currentRequest.get(), false);
        }
    }

    public final boolean isStarted() {
        return this.started.get();
    }

    @Override
    public final void run() {
        // Read once per run. When false, no thumbnail file is written or deleted, and beginLoad is
        // told so.
        boolean storageAvailable = ThumbnailCache.ensureDirectories();
        Resources resources = this.context.getResources();
        PackageManager pm = this.context.getPackageManager();
        // The default activity icon's bitmap is the reference that hasOtherBitmap compares package
        // icons against.
        Drawable defaultDrawable = pm.getDefaultActivityIcon();
        Bitmap defaultBitmap = null;
        if (defaultDrawable instanceof BitmapDrawable) {
            defaultBitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
        }

        // An indexing failure only means no index files are available for the lookups below.
        if (this.useCache) {
            try {
                ThumbnailIndexer.indexThumbnails(this.context);
            } catch (Throwable ignored) {
            }
        }

        // The wake lock is held only while queued work exists and is released in finally however
        // the loop ends.
        if (this.hasPending()) {
            try {
                WakeLockManager.acquire();

                while (!this.cancelled.get()) {
                    FileEntry entry = this.takeNext();
                    if (entry == null) {
                        break;
                    }

                    // Cleared without notifying the listener so the compareAndSet from null in
                    // setRequestActive can succeed for this entry.
                    this.currentRequest.set(null);

                    // A failure on one entry must not stop the remaining ones.
                    try {
                        FileEntry resolved = entry.toEntry();
                        String cacheKey = ThumbnailCache.keyFor(resolved);
                        // A cache hit is reported directly; nothing is decoded, delivered or
                        // marked busy.
                        Drawable drawable = ThumbnailCache.drawableCache.loadDrawable(cacheKey, false);
                        if (drawable != null) {
                            this.notifyLoaded(entry, drawable);
                            continue;
                        }

                        File outputFile = new File(ThumbnailCache.thumbnailDir, cacheKey);
                        // beginLoad chooses the path: 2 decodes the thumbnail already at
                        // outputFile at full size, 0 builds a new one here, and any other value
                        // skips the entry.
                        int loadState = ThumbnailCache.beginLoad(cacheKey, outputFile, storageAvailable, this, entry);
                        if (loadState == 2) {
                            this.setRequestActive(entry, true);
                            try {
                                this.setSampleSize(0);
                                this.wrapAndCache(entry, cacheKey, this.decodeFile(outputFile));
                            } finally {
                                this.setRequestActive(entry, false);
                            }

                            continue;
                        }

                        if (loadState != 0) {
                            continue;
                        }

                        // Every continue below still runs the finally at the end, which deletes an
                        // unsaved output file, calls deliver and releases the entry.
                        this.setRequestActive(entry, true);
                        boolean saved = false;

                        try {
                            FileType fileType = FileTypes.getFileType(resolved);
                            boolean local = resolved.getFolder() == LocalFileSystem.getInstance();
                            if (local && fileType == FileType.APP_ANDROID) {
                                String path = resolved.getPath().toString() + resolved.getName();
                                PackageInfo packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_UNINSTALLED_PACKAGES);
                                if (packageInfo != null && packageInfo.applicationInfo != null) {
                                    // Pointing both source directories at the archive lets the
                                    // icon loaders read resources from the file itself.
                                    packageInfo.applicationInfo.sourceDir = path;
                                    packageInfo.applicationInfo.publicSourceDir = path;
                                    drawable = packageInfo.applicationInfo.loadIcon(pm);
                                    // Falls back step by step while the result is still the
                                    // default icon: loadIcon, then getApplicationIcon, then the
                                    // icon resource id loaded through Resources built over the
                                    // archive's own assets.
                                    if (!hasOtherBitmap(drawable, defaultBitmap)) {
                                        drawable = pm.getApplicationIcon(packageInfo.applicationInfo);
                                        if (!hasOtherBitmap(drawable, defaultBitmap) && packageInfo.applicationInfo.icon != 0) {
                                            AssetManager assetManager = createAssetManager(path);
                                            if (assetManager != null) {
                                                try {
                                                    Resources apkResources = new Resources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
                                                    drawable = apkResources.getDrawable(packageInfo.applicationInfo.icon);
                                                } finally {
                                                    assetManager.close();
                                                }
                                            }
                                        }
                                    }

                                    // Busy is released before the slower file write so the
                                    // listener is free as soon as the icon is shown.
                                    if (hasOtherBitmap(drawable, defaultBitmap)) {
                                        this.cacheDrawable(entry, cacheKey, drawable);
                                        this.setRequestActive(entry, false);
                                        if (storageAvailable && drawable instanceof BitmapDrawable) {
                                            saved = saveBitmap(((BitmapDrawable) drawable).getBitmap(), outputFile);
                                        }
                                    } else {
                                        // A result that is still the default icon, or not a
                                        // bitmap, is dropped so deliver receives null.
                                        drawable = null;
                                    }
                                }

                                continue;
                            }

                            if (local && (fileType == FileType.AUDIO || fileType == FileType.VIDEO)) {
                                Bitmap frameBitmap = null;
                                byte[] extractedImage = null;
                                // With useCache on, a frame that ThumbnailIndexer prepared under
                                // the same key is tried before the media retriever.
                                if (this.useCache) {
                                    File idxFile = ThumbnailIndexer.getFileByKey(cacheKey);
                                    if (ThumbnailCache.fileExists(idxFile)) {
                                        this.setSampleSize(0);
                                        frameBitmap = this.loadBitmap(idxFile);
                                    }
                                }

                                if (frameBitmap == null && !this.cancelled.get()) {
                                    String filePath = resolved.getPath().toString() + resolved.getName();
                                    MetadataRetriever retriever = new MetadataRetriever();

                                    try {
                                        // Audio yields embedded album-art bytes and video a
                                        // captured frame; retriever errors are ignored and it is
                                        // always released.
                                        if (fileType == FileType.AUDIO) {
                                            retriever.setMode(retriever.metadataMode);
                                            retriever.setDataSource(filePath);
                                            extractedImage = retriever.extractAlbumArt();
                                        } else {
                                            retriever.setMode(retriever.captureFrameMode);
                                            retriever.setDataSource(filePath);
                                            frameBitmap = retriever.captureFrame();
                                        }
                                    } catch (Throwable ignored) {
                                    } finally {
                                        try {
                                            retriever.release();
                                        } catch (Throwable ignored) {
                                        }

                                    }

                                    // The first decodeBytes uses bounds-only options, so it only
                                    // learns the size. The second decodes the art with the
                                    // matching sample size.
                                    if (frameBitmap == null && extractedImage != null) {
                                        BitmapFactory.Options opts = this.readBounds();
                                        frameBitmap = this.decodeBytes(extractedImage);
                                        if (frameBitmap == null && opts.outWidth > 0 && opts.outHeight > 0) {
                                            this.updateSampleSize(opts.outWidth, opts.outHeight);
                                            frameBitmap = this.decodeBytes(extractedImage);
                                        }
                                    }
                                }

                                if (frameBitmap != null) {
                                    int width = frameBitmap.getWidth();
                                    int height = frameBitmap.getHeight();
                                    if (width > 0 && height > 0) {
                                        // Original and source sizes are both the decoded size
                                        // here, so no crop happens and only the fit scaling
                                        // applies.
                                        Bitmap scaledBitmap = scaleBitmap(frameBitmap, width, height, width, height);
                                        drawable = this.wrapAndCache(entry, cacheKey, scaledBitmap);
                                        this.setRequestActive(entry, false);
                                        if (storageAvailable) {
                                            saved = saveBitmap(scaledBitmap, outputFile);
                                        }
                                    }
                                }

                                continue;
                            }

                            if (fileType == FileType.IMAGE) {
                                // This first decodeRequest runs with bounds-only options and
                                // normally yields only the size in opts.
                                BitmapFactory.Options opts = this.readBounds();
                                Bitmap decoded = this.decodeRequest(entry);
                                if (opts.outWidth > 0 && opts.outHeight > 0) {
                                    int requestedPixels = opts.outWidth * opts.outHeight;
                                    Bitmap ready = decoded;
                                    // The index file is tried only for pictures of at least 307200
                                    // pixels; 640x480 qualifies, while 600x500 (300000) does not.
                                    if (this.useCache && decoded == null && requestedPixels >= 307200) {
                                        File idxFile = ThumbnailIndexer.getFileByKey(cacheKey);
                                        if (ThumbnailCache.fileExists(idxFile)) {
                                            this.setSampleSize(0);
                                            ready = this.loadBitmap(idxFile);
                                        }
                                    }

                                    // Reopens the entry and decodes it again, this time subsampled
                                    // toward the thumbnail box.
                                    if (ready == null && !this.cancelled.get()) {
                                        this.updateSampleSize(opts.outWidth, opts.outHeight);
                                        ready = this.decodeRequest(entry);
                                    }

                                    if (ready != null) {
                                        int width = ready.getWidth();
                                        int height = ready.getHeight();
                                        if (width > 0 && height > 0) {
                                            // Passes the original size so the aspect comes from
                                            // the full picture rather than the subsampled one.
                                            Bitmap scaledBitmap = scaleBitmap(ready, opts.outWidth, opts.outHeight, width, height);
                                            drawable = this.wrapAndCache(entry, cacheKey, scaledBitmap);
                                            this.setRequestActive(entry, false);
                                            if (storageAvailable) {
                                                saved = saveBitmap(scaledBitmap, outputFile);
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            // Removes any output file that was not written successfully, so a
                            // partial or stale thumbnail is not kept.
                            if (storageAvailable && !saved) {
                                deleteFile(outputFile);
                            }

                            // Called for every generated entry, with null when no drawable was
                            // produced.
                            ThumbnailCache.deliver(cacheKey, drawable);
                            // Repeats the release; it does nothing if the entry was already
                            // released above.
                            this.setRequestActive(entry, false);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } finally {
                WakeLockManager.release();
            }
        }

        // Cleared last so isStarted reports false once the loop has ended.
        this.started.set(false);
    }
}
