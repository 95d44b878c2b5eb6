/*
 * Writes an archive. prepareEncode takes an entry's path, metadata and compression level and
 * returns the Encoder that receives its data; open and close bracket the writing.
 */
package it.medieval.library.archive.core;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract interface ArchiveWriter {

    public abstract Encoder prepareEncode(String path, String password, long size, long date, int attributes, int level) throws IOException;

    public abstract void open() throws FileNotFoundException;
    public abstract void close() throws IOException;

}
