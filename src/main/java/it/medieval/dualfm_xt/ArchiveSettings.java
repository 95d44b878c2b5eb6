/*
 * Immutable value holding the format, name, password and the compression and encryption levels for
 * an archive; every field is public, final and set once by the constructor.
 */
package it.medieval.dualfm_xt;

import it.medieval.library.vfs.archive.ArchiveType;

public final class ArchiveSettings
{
   public final ArchiveType format;
   public final String name;
   public final String password;
   public final int compressionLevel;
   public final int encryptionLevel;
   
   /**
    * Arguments are in the order encryption level, then compression level, which differs from the
    * field order. Callers must pass the encryption level first.
    */
   public ArchiveSettings(ArchiveType format, String name, String password, int encryptionLevel, int compressionLevel)
   {
      this.format = format;
      this.name = name;
      this.password = password;
      this.encryptionLevel = encryptionLevel;
      this.compressionLevel = compressionLevel;
   }
}
