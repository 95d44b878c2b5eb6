/*
 * A LinkedHashMap in access order, capped at 30 entries. The typed get and put are synchronized,
 * and the untyped overrides route through them, so get, put and clear all lock the map.
 */
package it.medieval.dualfm_xt.imagecache;

import android.graphics.drawable.BitmapDrawable;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruDrawableMap extends LinkedHashMap {

	public LruDrawableMap() {
		// Initial capacity 30, load factor 0.75, and true for access order, so get moves an entry
		// to the end and the eldest entry is the least recently used.
		super(10*3, 0.75f, true);
	}

	public final synchronized BitmapDrawable getDrawable(Object key) {
		return (BitmapDrawable) super.get(key);
	}

	public final synchronized BitmapDrawable putDrawable(String key, BitmapDrawable value) {
		return (BitmapDrawable) super.put(key, value);
	}

	@Override
	public final synchronized void clear() {
		super.clear();
	}

	@Override
	public final Object get(Object key) {
		return getDrawable(key);
	}

	@Override
	public final Object put(Object key, Object value) {
		// A non-String key or a non-BitmapDrawable value fails with ClassCastException.
		return putDrawable((String) key, (BitmapDrawable) value);
	}

	// keeps at most 30 entries, evicting the least recently used
	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		return super.size() > 10*3;
	}

}
