package it.medieval.dualfm_xt.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class SizeLimitedImageCache extends ImageCache {
	
	// small size-limited non-LRU cache
	private long totalBytes;
	private HashMap drawables;

	protected SizeLimitedImageCache() {
		drawables = new HashMap();
	}

	private static final long sizeOf(Drawable drawable) {
		// Counts 4 bytes per pixel, e.g. 100×80 gives 32,000. The multiply runs before the shift.
		return (long) drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() << 2;
	}

	/**
	 * Runs under this cache's lock and takes cacheMap's lock inside, so the lock order is cache,
	 * then cacheMap.
	 */
	private final synchronized void trim() {
		final HashMap cache = drawables;
		// A fresh map is swapped in, so kept entries are re-added and totalBytes is recounted from
		// zero.
		drawables = new HashMap();
		totalBytes = 0;

		for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
			final Drawable drawable = (Drawable) entry.getValue();
			if (drawable != null) {
				// A stored drawable of another type throws ClassCastException here.
				final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

				// keep bitmaps that are still in use, recycle the others
				boolean containsValue;
				synchronized (cacheMap) {
					containsValue = cacheMap.containsValue(bitmap);
				}
				if (containsValue) {
					drawables.put(entry.getKey(), drawable);
					// count sizes of the kept drawables
					totalBytes += sizeOf(drawable);
				} else {
					// Only bitmaps absent from cacheMap are recycled, because a recycled bitmap
					// can no longer be drawn.
					bitmap.recycle();
				}
			}
		}

		// fully clear cache and explicitly call GC
		cache.clear();
		System.gc();
	}

	@Override
	public final synchronized Drawable loadDrawable(String path, boolean loadFromDisk) {
		final Drawable drawable = (Drawable) drawables.get(path);
		return drawable == null ? super.loadDrawable(path, loadFromDisk) : drawable;
	}

	@Override
	public final synchronized void store(String path, Drawable drawable) {
		// The new size is added first, so crossing the limit trims the entries already held before
		// the new one goes in; the trim recounts only those it keeps, so the new size is added again.
		totalBytes += sizeOf(drawable);
		if (totalBytes > DisplayConfig.maxCacheSize) {
			trim();
			totalBytes += sizeOf(drawable);
		}
		drawables.put(path, drawable);
	}

}
