/*
 * Mutable holder for one gzip member's fields. GzipReader.open fills it from the header and
 * footer, with mtime in milliseconds.
 */
package it.medieval.library.archive.gzip;

final class GzipHeader {

    protected GzipFlags flags;
    protected long      mtime;
    protected byte      extraFlags;
    protected byte      osType;
    protected int       size;
    protected int       crc;
    protected String    name;
    protected String    comment;
    protected long      packedSize;

}
