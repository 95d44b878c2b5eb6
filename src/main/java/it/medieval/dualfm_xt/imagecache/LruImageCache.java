/*
 * An in-memory LRU layer over the disk fallback. loadDrawable checks the map and calls the base
 * loader only on a miss, and the base loader calls store to add the decoded drawable.
 */
package it.medieval.dualfm_xt.imagecache;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

final class LruImageCache extends ImageCache {
	
	private final LruDrawableMap lru;

	protected LruImageCache() {
		lru = new LruDrawableMap();
	}

	@Override
	public final synchronized Drawable loadDrawable(String path, boolean loadFromDisk) {
		final Drawable drawable = lru.getDrawable(path);
		return drawable == null ? super.loadDrawable(path, loadFromDisk) : drawable;
	}

	@Override
	public final synchronized void store(String path, Drawable drawable) {
		// Drawables that are not bitmap drawables are not cached.
		if (drawable instanceof BitmapDrawable) {
			lru.putDrawable(path, (BitmapDrawable) drawable);
		}
	}

}
