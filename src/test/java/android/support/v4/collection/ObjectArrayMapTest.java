/*
 * Checks that ObjectArrayMap keeps keys apart when their hash codes collide, the null key
 * included, across insert, overwrite and remove.
 */
package android.support.v4.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectArrayMapTest {
    @Test
    public void keysWithEqualHashesStayApart() {
        // "Aa" and "BB" share one hash code; null keys hash as 0.
        final ObjectArrayMap map = new ObjectArrayMap();
        final String[] keys = { "Aa", "BB", "z", null, "y", "x", "w", "v", "u", "t" };
        for (int i = 0; i < keys.length; i++) {
            assertNull(map.put(keys[i], i));
        }
        // Overwriting returns the old value 1 and adds no slot, so size stays 10.
        assertEquals(1, map.put("BB", 11));
        assertEquals(keys.length, map.size());
        assertEquals(0, map.get("Aa"));
        assertEquals(11, map.get("BB"));
        assertEquals(3, map.get(null));

        // After "Aa" goes, its hash twin and the last key added still read back.
        assertEquals(0, map.remove("Aa"));
        assertFalse(map.containsKey("Aa"));
        assertEquals(11, map.get("BB"));
        assertEquals(9, map.get("t"));
    }
}
