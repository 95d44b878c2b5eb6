package app.bytes;

import app.bytes.source.ByteSource;

/**
 * Holds its own copy of a byte array.
 */
public final class CopiedBytes implements ByteSource {
    //
    // PRIVATE MEMBERS
    //

    private byte[] bytes;


    //
    // CONSTRUCTORS
    //

    /**
     * Copies all the bytes of the passed array to the internal buffer.
     *
     * @param source The source byte array.
     * @throws NullPointerException Thrown if the passed source is null.
     */
    public CopiedBytes(final byte[] source) {
        // We need an own copy.
        this(source, source.length);
    }


    /**
     * Copies the issued bytes: from 0 to "length". The class does not reset
     * nor preprocess the data in any way.
     *
     * @param source The source byte array.
     * @param length The number of bytes to copy from the passed array.
     * @throws NullPointerException Thrown if the passed source is null.
     */
    public CopiedBytes(final byte[] source, int length) {
        // We need an own copy!
        this.bytes = new byte[length];
        // A length above source.length makes arraycopy throw IndexOutOfBoundsException. A negative
        // length already fails at the allocation above with NegativeArraySizeException.
        System.arraycopy(source, 0, this.bytes, 0, length);
    }


    //
    // ACCESSORS
    //

    /**
     * @return The internal copy of the bytes (not a further copy).
     */
    final public byte[] getBytes() {
        // Callers share this array, so writing into it changes this object's bytes.
        return bytes;
    }
}
