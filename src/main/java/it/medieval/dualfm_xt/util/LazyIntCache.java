/*
 * Memoizes one value per int key. createValue is called on the first get and its result is kept
 * for the cache's lifetime. get is synchronized, so a key is not created twice concurrently.
 */
package it.medieval.dualfm_xt.util;

import java.util.HashMap;

abstract class LazyIntCache {
    private final HashMap cache = new HashMap();

    public LazyIntCache() {
    }

    protected abstract Object createValue(int key);

    public final synchronized Object get(int key) {
        Object value = cache.get(key);
        // A null from createValue is stored but still looks missing, so it is created again next
        // time.
        if (value == null) {
            value = createValue(key);
            cache.put(key, value);
        }

        return value;
    }
}
