/*
 * Holds the shared empty arrays and a binary search over a prefix of a sorted int array, which
 * returns either a hit index or an encoded insertion point.
 */
package android.support.v4.collection;

/**
 * Shared empty arrays and the hash search of ObjectArrayMap.
 */
final class MapHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Binary search in the first size sorted values.
     *
     * @return The index of an element equal to value, or ~insertionPoint if there is none.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // An unsigned shift halves the sum, so a large lo + hi that overflows int still yields
            // the correct midpoint.
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // The insertion point is encoded as a negative value; for example, searching 6 in {2, 5,
        // 9} ends with lo 2 and returns ~2, which is -3.
        return ~lo;
    }
}
