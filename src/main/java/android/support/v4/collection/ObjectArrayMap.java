/*
 * A map that keeps its entries sorted by key hash code, so lookups are a binary search plus a
 * short scan over equal hashes. Entry i has its hash in hashes[i], its key in array[2i] and its
 * value in array[2i+1]. put and removeAt shift both arrays together and grow or shrink them
 * through allocArrays. Arrays that are no longer needed go to freeArrays, which keeps them in
 * shared static pools of capacity 4 and 8 so later maps can reuse them; all pool access locks on
 * ArrayLock.class.
 */
package android.support.v4.collection;

import java.util.Map;

/**
 * Map keeping the sorted key hashes in one array and the keys and values,
 * interleaved, in another one.
 */
public class ObjectArrayMap {
    // Recycled arrays of capacity 4, chained through element 0.
    static Object[] smallCache = null;
    /**
     * Number of arrays in the small pool; freeArrays stops adding once it reaches 10.
     */
    static int smallCacheSize = 0;
    // Recycled arrays of capacity 8, chained through element 0.
    static Object[] largeCache = null;
    /**
     * Number of arrays in the large pool, also capped at 10.
     */
    static int largeCacheSize = 0;

    /**
     * Sorted hash codes. Only the first size slots are live, and the length of this array is the
     * capacity.
     */
    int[] hashes = MapHelpers.EMPTY_INTS;
    /**
     * Interleaved keys and values, twice the length of hashes.
     */
    Object[] array = MapHelpers.EMPTY_OBJECTS;

    int size = 0;

    /**
     * Returns arrays of capacity 8 or 4 to the matching pool. Other capacities, and arrays offered
     * to a full pool, are left to the garbage collector.
     */
    private static void freeArrays(int[] oldHashes, Object[] oldArray, int count) {
        if (oldHashes.length == 8) {
            synchronized (ArrayLock.class) {
                if (largeCacheSize < 10) {
                    // Slot 0 links to the previous pool head and slot 1 keeps the matching hashes
                    // array, so a pooled entry needs no extra node object.
                    oldArray[0] = largeCache;
                    oldArray[1] = oldHashes;
                    // Clears the key and value slots of the count live entries, down to index 2,
                    // so pooled arrays hold no references. For example, count 3 clears slots 5 to
                    // 2.
                    for (int i = (count << 1) - 1; i >= 2; i--) {
                        oldArray[i] = null;
                    }
                    largeCache = oldArray;
                    largeCacheSize += 1;
                }
            }
        } else if (oldHashes.length == 4) {
            synchronized (ArrayLock.class) {
                if (smallCacheSize < 10) {
                    oldArray[0] = smallCache;
                    oldArray[1] = oldHashes;
                    for (int i = (count << 1) - 1; i >= 2; i--) {
                        oldArray[i] = null;
                    }
                    smallCache = oldArray;
                    smallCacheSize += 1;
                }
            }
        }
    }

    /**
     * Takes a pooled pair when capacity is 4 or 8 and that pool is not empty. Otherwise it
     * allocates new arrays; for example, capacity 12 gives int[12] and Object[24].
     */
    private void allocArrays(int capacity) {
        if (capacity == 8) {
            synchronized (ArrayLock.class) {
                if (largeCache != null) {
                    Object[] cached = largeCache;
                    array = cached;
                    largeCache = (Object[]) cached[0];
                    hashes = (int[]) cached[1];
                    // Clears the pool link and hashes reference so the reused array starts with
                    // only null slots.
                    cached[1] = null;
                    cached[0] = null;
                    largeCacheSize -= 1;
                    return;
                }
            }
        } else if (capacity == 4) {
            synchronized (ArrayLock.class) {
                if (smallCache != null) {
                    Object[] cached = smallCache;
                    array = cached;
                    smallCache = (Object[]) cached[0];
                    hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    smallCacheSize -= 1;
                    return;
                }
            }
        }
        hashes = new int[capacity];
        array = new Object[capacity << 1];
    }

    private Object keyAt(int index) {
        return array[index << 1];
    }

    /**
     * Finds the null key, which put stores with hash 0. Null and non-null keys whose hash is 0
     * share one run of hashes, so the run is scanned both ways from the binary search hit.
     */
    final int indexOfNull() {
        int count = size;
        int index;
        if (count == 0) {
            index = -1;
        } else {
            index = MapHelpers.binarySearch(hashes, count, 0);
            // A hit whose key is not null means another key with hash 0 landed here, so the
            // neighbours must be checked.
            if (index >= 0 && array[index << 1] != null) {
                int end;
                for (end = index + 1; end < count && hashes[end] == 0; end++) {
                    if (array[end << 1] == null) {
                        return end;
                    }
                }
                for (index--; index >= 0 && hashes[index] == 0; index--) {
                    if (array[index << 1] == null) {
                        return index;
                    }
                }
                // Not found: encode the insertion point.
                return ~end;
            }
        }
        return index;
    }

    /**
     * Linear scan over the value slots, which are the odd indexes. It returns the entry index by
     * halving, so slot 5 gives entry 2.
     */
    final int indexOfValue(Object value) {
        int end = size * 2;
        Object[] entries = array;
        if (value == null) {
            for (int i = 1; i < end; i += 2) {
                if (entries[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < end; i += 2) {
                if (value.equals(entries[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * Binary search on hash, then a scan forward and backward over equal hashes. For example, with
     * hashes [3,5,5,5,9] and no matching key, the forward scan stops at end 4 and the method
     * returns ~4 (-5). put then inserts at 4, which keeps equal hashes next to each other.
     */
    final int indexOf(Object key, int hash) {
        int count = size;
        int index;
        if (count == 0) {
            index = -1;
        } else {
            index = MapHelpers.binarySearch(hashes, count, hash);
            // Callers pass only non-null keys here; null keys go through indexOfNull.
            if (index >= 0 && !key.equals(array[index << 1])) {
                int end;
                for (end = index + 1; end < count && hashes[end] == hash; end++) {
                    if (key.equals(array[end << 1])) {
                        return end;
                    }
                }
                for (index--; index >= 0 && hashes[index] == hash; index--) {
                    if (key.equals(array[index << 1])) {
                        return index;
                    }
                }
                // Not found: encode the insertion point.
                return ~end;
            }
        }
        return index;
    }

    /**
     * Grows only. The old arrays are copied first and only then handed to freeArrays, because
     * pooling clears their slots.
     */
    public final void ensureCapacity(int minimumCapacity) {
        if (hashes.length < minimumCapacity) {
            int[] oldHashes = hashes;
            Object[] oldArray = array;
            allocArrays(minimumCapacity);
            if (size > 0) {
                System.arraycopy(oldHashes, 0, hashes, 0, size);
                System.arraycopy(oldArray, 0, array, 0, size << 1);
            }
            freeArrays(oldHashes, oldArray, size);
        }
    }

    public final Object valueAt(int index) {
        return array[(index << 1) + 1];
    }

    /**
     * Returns the removed value. It either empties the map, closes the gap in place, or moves the
     * remaining entries into smaller arrays.
     */
    public final Object removeAt(int index) {
        Object old = array[(index << 1) + 1];
        int capacity;
        // Removing the last entry releases both arrays and falls back to the shared empty arrays.
        if (size <= 1) {
            freeArrays(hashes, array, size);
            hashes = MapHelpers.EMPTY_INTS;
            array = MapHelpers.EMPTY_OBJECTS;
            size = 0;
        } else if ((hashes.length <= 8) || (size >= hashes.length / 3)) {
            size -= 1;
            if (index < size) {
                System.arraycopy(hashes, index + 1, hashes, index, size - index);
                // Shifts the later entries left by one, keys and values together.
                System.arraycopy(array, index + 1 << 1, array, index << 1, size - index << 1);
            }
            // Nulls the old last slot pair so removed objects are not kept reachable.
            array[size << 1] = null;
            array[(size << 1) + 1] = null;
        } else {
            // Shrink the storage, since it is mostly unused.
            capacity = 8;
            // The new capacity uses the size before decrement. For example, size 10 in a capacity
            // of 36 gives 15, and size 7 in 24 gives 8.
            if (size > 8) {
                capacity = size + (size >> 1);
            }
            int[] oldHashes = hashes;
            Object[] oldArray = array;
            // Entries before and after the removed index are copied into the new arrays around the
            // gap.
            allocArrays(capacity);
            size -= 1;
            if (index > 0) {
                System.arraycopy(oldHashes, 0, hashes, 0, index);
                System.arraycopy(oldArray, 0, array, 0, index << 1);
            }
            if (index < size) {
                System.arraycopy(oldHashes, index + 1, hashes, index, size - index);
                System.arraycopy(oldArray, index + 1 << 1, array, index << 1, size - index << 1);
            }
        }
        return old;
    }

    public void clear() {
        if (size != 0) {
            freeArrays(hashes, array, size);
            hashes = MapHelpers.EMPTY_INTS;
            array = MapHelpers.EMPTY_OBJECTS;
            size = 0;
        }
    }

    public boolean containsKey(Object key) {
        if (key == null) {
            if (indexOfNull() < 0) return false;
        } else if (indexOf(key, key.hashCode()) < 0) {
            return false;
        }
        return true;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Accepts any java.util.Map with the same entries, matching the Map contract. A null value
        // needs containsKey to tell it apart from an absent key.
        if (object instanceof Map) {
            Map map = (Map) object;
            if (size() != map.size()) {
                return false;
            }
            // The other map's get or containsKey may throw on null or incompatible keys; that case
            // counts as not equal.
            try {
                for (int i = 0; i < size; i++) {
                    Object key = keyAt(i);
                    Object value = valueAt(i);
                    Object otherValue = map.get(key);
                    if (value == null) {
                        if ((otherValue == null) && (map.containsKey(key))) {
                            continue;
                        }
                        return false;
                    }
                    if (!value.equals(otherValue))
                        return false;
                }
                return true;
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    public Object get(Object key) {
        int index = key == null ? indexOfNull() : indexOf(key, key.hashCode());
        if (index >= 0) {
            return array[(index << 1) + 1];
        }
        return null;
    }

    @Override
    public final int hashCode() {
        // Sums keyHash ^ valueHash over the entries, which is the java.util.Map hash convention.
        // The stored hash is the key's hashCode, or 0 for a null key.
        int[] allHashes = hashes;
        Object[] entries = array;
        int count = size;
        int valueIndex = 1;
        int i = 0;
        int result = 0;
        while (i < count) {
            Object value = entries[valueIndex];
            result += (allHashes[i] ^ (value == null ? 0 : value.hashCode()));
            i++;
            valueIndex += 2;
        }
        return result;
    }

    public boolean isEmpty() {
        return size <= 0;
    }

    /**
     * Returns the previous value when the key exists. Otherwise it returns null after inserting at
     * the search's insertion point.
     */
    public Object put(Object key, Object value) {
        int capacity = 8;
        int index;
        int hash;
        if (key == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }

        if (index >= 0) {
            // Converts the entry index to its value slot.
            index = (index << 1) + 1;
            Object old = array[index];
            array[index] = value;
            return old;
        }

        // Decodes the insertion point that indexOf or indexOfNull returned as a complement.
        index = ~index;
        // Grows when full. From size 8 upward it grows by half (8 to 12, 12 to 18); sizes 4 to 7
        // go to 8, and sizes below 4 go to 4.
        if (size >= hashes.length) {
            if (size >= 8) {
                capacity = size + (size >> 1);
            } else if (size < 4) {
                capacity = 4;
            }
            int[] oldHashes = hashes;
            Object[] oldArray = array;
            allocArrays(capacity);
            if (hashes.length > 0) {
                System.arraycopy(oldHashes, 0, hashes, 0, oldHashes.length);
                System.arraycopy(oldArray, 0, array, 0, oldArray.length);
            }
            // The old arrays are pooled only after their contents were copied.
            freeArrays(oldHashes, oldArray, size);
        }

        // Opens a gap at index by shifting later entries right, which keeps hashes sorted.
        if (index < size) {
            System.arraycopy(hashes, index, hashes, index + 1, size - index);
            System.arraycopy(array, index << 1, array, index + 1 << 1, size - index << 1);
        }

        hashes[index] = hash;
        array[index << 1] = key;
        array[(index << 1) + 1] = value;
        size += 1;
        return null;
    }

    public Object remove(Object key) {
        int index = key == null ? indexOfNull() : indexOf(key, key.hashCode());
        if (index >= 0) {
            return removeAt(index);
        }
        return null;
    }

    public int size() {
        return size;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder(size * 28);
        builder.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) builder.append(", ");
            Object entry = keyAt(i);
            // Prints a self-reference as "(this Map)" instead of recursing into this map's own
            // toString.
            if (entry != this) {
                builder.append(entry);
            } else {
                builder.append("(this Map)");
            }
            builder.append('=');
            entry = valueAt(i);
            if (entry != this) {
                builder.append(entry);
            } else {
                builder.append("(this Map)");
            }
        }
        builder.append('}');
        return builder.toString();
    }
}
