/*
 * Checks the integrity of every entry of an archive. Each entry's data is read in chunks, a CRC32
 * is computed over it, and the checksum and byte count are compared with the values the entry
 * records. Mismatches and exceptions are collected in a text report that snapshot returns, or null
 * when nothing failed. While it runs, the task name holds the current error count as text, and
 * progress values pack the byte count and the entry index together.
 */
package it.medieval.library.extract;

import it.medieval.library.archive.core.CrcCalculator;
import it.medieval.library.archive.core.EntryInfo;
import it.medieval.library.compress.format.NoCrcEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.archive.ArchiveFileSystem;

import java.io.Closeable;
import java.io.InputStream;

public final class CrcVerifier extends Task {

    /**
     * entryBytesRead and entrySize apply to the current entry; entryIndex counts from 0 up to
     * entryCount.
     */
    private long entryCount, entryIndex, entrySize, entryBytesRead;
    private final StringBuilder report;
    private final ArchiveFileSystem archive;
    private final byte[] buffer;
    private int errorCount;

    /**
     * Entries in the report are separated by a blank line, and each one adds to errorCount.
     */
    private final void appendError(final EntryInfo entry, final String message) {
        if (report.length() > 0) {
            report.append("\n\n");
        }
        report.append(entry.name);
        report.append(":\n");
        report.append(message);
        ++errorCount;
    }

    private static final void closeQuietly(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (final Throwable e) {
                // Silently ignore
            }
        }
    }

    // Byte counts go in the high bits, entry index/count in the low 20 bits
    private final void publishProgress(final boolean now) {
        // For example, 3 bytes read at entry index 5 gives (3<<20)|5 = 3145733. An index or count
        // above 0xFFFFF keeps only its low 20 bits.
        setProgress((entryBytesRead << 20) | (entryIndex & 0xFFFFF));
        setTotal((entrySize << 20) | (entryCount & 0xFFFFF));
        publish(now);
    }

    /**
     * Returns null rather than an empty string when no error was found.
     */
    public final String snapshot() {
        return report.length() == 0 ? null: report.toString();
    }

    @Override
    public final boolean start(final ProgressListener listener) {
        if (!super.start(listener)) return false;

        entryCount = archive.getEntryCount();
        entryIndex = 0L;

        // Stops at the last entry or on cancel; a cancel still returns true.
        while (entryIndex < entryCount && isRunning()) {
            final EntryInfo entry = archive.getEntry((int)entryIndex);

            if (entry != null) {
                String name = entry.name;
                // Only the part after the last '/' is shown as the node.
                final int p = name.lastIndexOf('/');
                if (p != -1) name = name.substring(p + 1);

                entryBytesRead = 0L;
                entrySize = entry.size;

                // The error count is published before the entry is checked, so it reflects entries
                // already finished.
                setName(Integer.toString(errorCount));
                setNode(new FileName(name));
                publishProgress(true);

                InputStream in = null;

                if (isRunning()) {
                    try {
                        final CrcCalculator crc32 = new CrcCalculator();
                        long bytesRead;
                        int i;

                        in = archive.openEntry(entry.name);

                        // The check is skipped only when there is no stream and the entry records
                        // a zero CRC, packed size and size. A null stream with any nonzero value
                        // makes in.read throw, and the exception is reported.
                        if (in != null || entry.crc != 0 || entry.packedSize > 0 || entry.size > 0) {

                            for (bytesRead = 0L;;) {
                                if (!isRunning() || (i = in.read(buffer)) <= 0) {
                                    break;
                                }
                                crc32.update(buffer, 0, i);
                                entryBytesRead += i;
                                publishProgress(false);
                                bytesRead += i;
                            }

                            // After a cancel, the partial checksum is not compared.
                            if (isRunning()) {
                                i = (int)crc32.getValue();

                                // For a NoCrcEntry the computed value is compared with itself, so
                                // only the size check can fail.
                                if (((entry instanceof NoCrcEntry) ? i: entry.crc) != i) {
                                    appendError(entry, "Wrong CRC32!");
                                }
                                else if (entry.size != bytesRead) {
                                    appendError(entry, "Wrong size!");
                                }
                            }
                        }
                    }
                    catch (final Throwable e1) {
                        // Any exception text, such as from opening or reading the entry, becomes
                        // that entry's error.
                        appendError(entry, e1.toString());
                    }
                    finally {
                        closeQuietly(in);
                    }
                }
            }

            // A null entry is skipped but still advances the index.
            ++entryIndex;
        }

        return true;
    }

    /**
     * A 32768-byte read buffer; the error count and report start empty.
     */
    public CrcVerifier(final ArchiveFileSystem archive) {
        this.archive = archive;
        report = new StringBuilder();
        buffer = new byte[32768];
    }
}
