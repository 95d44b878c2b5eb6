package it.medieval.dualfm_xt;

import it.medieval.library.vfs.archive.ArchiveType;

public final class ArchiveSettings
{
   public final ArchiveType root;
   public final String name;
   public final String path;
   public final int size;
   public final int kind;
   
   /**
    * Arguments are in the order kind, then size, which differs from the field order. Callers must
    * pass kind first.
    */
   public ArchiveSettings(ArchiveType root, String name, String path, int kind, int size)
   {
      this.root = root;
      this.name = name;
      this.path = path;
      this.kind = kind;
      this.size = size;
   }
}
