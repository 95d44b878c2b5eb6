package app.bytes.source;

/**
 * Anything that hands out a byte array.
 */
public interface ByteSource {
    /**
     * Returns the held bytes.
     *
     * @return The byte array.
     */
    byte[] getBytes();
}
