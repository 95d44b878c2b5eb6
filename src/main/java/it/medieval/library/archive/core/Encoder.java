/*
 * Takes one entry's bytes in chunks through write; finish completes the entry.
 */
package it.medieval.library.archive.core;

import java.io.IOException;

public interface Encoder {

    public abstract void write(byte[] buff, int length) throws IOException;
    public abstract void finish() throws IOException;

}
