/*
 * Checks that CopiedBytes and ChainedBytes copy the arrays they are given: changing the callers'
 * arrays afterwards alters neither the chain's bytes nor its source's.
 */
package app.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BytesTest {
    @Test
    public void chainHoldsCopiesOfItsBytes() {
        final byte[] first = { 1, 2, 3 };
        final byte[] second = { 4, 5 };
        final CopiedBytes head = new CopiedBytes(first);
        final ChainedBytes chain = new ChainedBytes(head, second);
        first[0] = 9;
        second[0] = 9;

        assertSame(head, chain.getSource());
        assertArrayEquals(new byte[] { 1, 2, 3 }, chain.getSource().getBytes());
        assertArrayEquals(new byte[] { 4, 5 }, chain.getBytes());
    }
}
