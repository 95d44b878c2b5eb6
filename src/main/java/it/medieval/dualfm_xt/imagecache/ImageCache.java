/*
 * Chooses a cache implementation with a platform check and gives subclasses a shared disk
 * fallback. loadDrawable decodes a file under the thumbnail prefix, wraps it and passes it to the
 * subclass's store, so later lookups hit memory. The static map of in-use bitmaps is written only
 * when isBelow15 holds, which is the same case in which create returns the size-limited cache that
 * reads it while trimming.
 */
package it.medieval.dualfm_xt.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import it.medieval.dualfm_xt.AndroidVersion;

import java.util.HashMap;

public abstract class ImageCache {
	
	// bitmaps in use by key - these are not recycled when a size-limited cache is trimmed
	protected static final HashMap cacheMap = new HashMap();
	

	public static final ImageCache create() {
		return AndroidVersion.isBelow15() ? new SizeLimitedImageCache() : new LruImageCache();
	}

	// remove key/bitmap from map
	public static final void removeBitmap(Object key) {
		// The map is kept only for the size-limited cache, because only that cache reads it.
		if (AndroidVersion.isBelow15()) {
			synchronized (cacheMap) {
				cacheMap.remove(key);
			}
		}
	}

	// add key/bitmap to map
	public static final void putBitmap(Object key, Bitmap bitmap) {
		if (AndroidVersion.isBelow15()) {
			synchronized (cacheMap) {
				cacheMap.put(key, bitmap);
			}
		}
	}
	
	public abstract void store(String key, Drawable drawable);
	
	public Drawable loadDrawable(String path, boolean loadFromDisk) {
		// A path reported as being written is not read, and the result is null.
		if (loadFromDisk && !ThumbnailLoader.isFileBeingWritten(path)) {
			BitmapDrawable drawable = null;
			try {
				final Bitmap bitmap = BitmapFactory.decodeFile(ThumbnailCache.thumbnailPrefix + path);
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
					store(path, drawable);
				}
			} catch (Throwable e) {
			}
			// Any decode failure, including errors such as running out of memory, is swallowed and
			// gives null.
			return drawable;
		} else {
			return null;
		}
	}

}
