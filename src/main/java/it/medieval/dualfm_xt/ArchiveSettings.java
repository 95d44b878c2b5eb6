package it.medieval.dualfm_xt;

import it.medieval.library.vfs.archive.ArchiveType;

/**
 * The settings ArchiveDialog collects for a new archive. ExtractCommand hands them to
 * ArchiveExtractor, which reads the fields under these names.
 */
public final class ArchiveSettings
{
    /** The archive format. */
    public final ArchiveType root;
    /** The output file name. */
    public final String      name;
    /** The password, or null for none. */
    public final String      path;
    /** The encryption level: 0 standard, then 1, 2 and 3 from the weakest to the strongest. */
    public final int         kind;
    /** The compression level, 1..9. */
    public final int         size;
    
    public ArchiveSettings(final ArchiveType format, final String fileName, final String password, final int encryptionLevel,
            final int compressionLevel)
    {
        this.root = format;
        this.name = fileName;
        this.path = password;
        this.kind = encryptionLevel;
        this.size = compressionLevel;
    }
}
