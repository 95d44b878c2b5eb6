package app.bytes;

import app.bytes.source.ByteSource;

/**
 * Holds its own copy of a byte array together with another byte source it is
 * chained to.
 */
public final class ChainedBytes implements ByteSource {
    //
    // PRIVATE MEMBERS
    //

    private byte[]     bytes;
    private ByteSource source;


    //
    // CONSTRUCTORS
    //

    /**
     * Chains the passed source and copies all the passed bytes to the internal
     * buffer.
     *
     * @param source The chained byte source.
     * @param bytes  The byte array to copy.
     * @throws NullPointerException Thrown if the passed byte array is null.
     */
    public ChainedBytes(final ByteSource source, final byte[] bytes) {
        // Reading bytes.length is what throws NullPointerException for a null array. The source is
        // never checked and may be null.
        this(source, bytes, bytes.length);
    }


    /**
     * Chains the passed source and copies the first "length" bytes of the
     * passed array to the internal buffer.
     *
     * @param source The chained byte source.
     * @param linked The byte array to copy.
     * @param length The number of bytes to copy from the passed array.
     * @throws NullPointerException Thrown if the passed byte array is null.
     */
    private ChainedBytes(final ByteSource source, final byte[] linked, final int length) {
        // The source for the chain;
        this.bytes  = new byte[length];
        this.source = source;

        // And copy the data.
        System.arraycopy(linked, 0, this.bytes, 0, length);
    }


    //
    // ACCESSORS
    //

    final public byte[] getBytes() {
        // This is the internal copy itself, so writes by callers change this object's bytes.
        return bytes;
    }

    /**
     * Returns the chained source exactly as passed, null included.
     */
    final public ByteSource getSource() {
        return source;
    }
}
