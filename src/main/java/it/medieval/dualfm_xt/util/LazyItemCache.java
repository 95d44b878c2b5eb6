/*
 * Caches drawables from AppResources.getDrawable by resource key, loading each only on its first
 * request.
 */
package it.medieval.dualfm_xt.util;

import it.medieval.dualfm_xt.AppResources;

public final class LazyItemCache extends LazyIntCache {
    @Override
    protected final Object createValue(int key) {
        return AppResources.getDrawable(key);
    }
}
