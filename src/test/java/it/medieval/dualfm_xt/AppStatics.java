/*
 * Test helper that empties the app's cached static state through reflection before each launch.
 */
package it.medieval.dualfm_xt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tests share one class loader, so the app's once-only statics (preferences, resources, bookmarks,
 * chosen locale) would keep the first test's objects; each test clears them before it starts.
 */
final class AppStatics {
    /**
     * Field names are looked up by string, so renaming one in the app makes getDeclaredField throw
     * NoSuchFieldException here; the AtomicReference and the list are emptied in place rather than
     * replaced.
     */
    static void reset() throws Exception {
        ((AtomicReference) field(AppPrefs.class, "prefs").get(null)).set(null);
        field(AppResources.class, "resources").set(null, null);
        field(BookmarkStore.class, "prefs").set(null, null);
        ((ArrayList) field(BookmarkStore.class, "bookmarks").get(null)).clear();
        LocaleManager.setCurrentLocale(null);
    }

    private static Field field(final Class<?> c, final String name) throws Exception {
        final Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
