/*
 * Groups strings under long ids in a HashMap of ArrayLists. A list is created on the first add,
 * and the key is dropped once its last value is removed, so every present key has a nonempty list.
 */
package it.medieval.dualfm_xt.imagecache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Simple multimap that maps long keys (id) to lists of strings.
 */

final class LongStringMultiMap {

	private final HashMap map;

	public LongStringMultiMap() {
		super();
		map = new HashMap();
	}

	public final ArrayList getValues(long key) {
		final ArrayList list = (ArrayList) map.get(Long.valueOf(key));
		// Returns a copy, so callers can iterate while values change. Gives null for an unknown
		// key.
		return list != null ? new ArrayList(list) : null;
	}

	public final void addValue(long key, String value) {
		ArrayList list = (ArrayList) map.get(Long.valueOf(key));
		if (list == null) {
			list = new ArrayList();
			map.put(Long.valueOf(key), list);
		}
		list.add(value);
	}

	public final boolean isEmpty() {
		return map.isEmpty();
	}

	public final Set keys() {
		// This is the live key set backed by the map, and its elements are Long objects.
		return map.keySet();
	}

	public final void removeValue(long key, String value) {
		ArrayList list = (ArrayList) map.get(Long.valueOf(key));
		if (list != null) {
			// Only the first equal occurrence is removed, so a value added twice needs two
			// removals.
			final int index = list.indexOf(value);
			if (index >= 0) {
				list.remove(index);
			}
			if (list.isEmpty()) {
				map.remove(Long.valueOf(key));
			}
		}
	}

}
