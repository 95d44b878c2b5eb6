/*
 * Holds no state; the private constructor leaves its class object as its only use.
 */
package android.support.v4.collection;

/**
 * Its class object is the lock of ObjectArrayMap's recycled array caches.
 */
final class ArrayLock {
    private ArrayLock() {
    }
}
