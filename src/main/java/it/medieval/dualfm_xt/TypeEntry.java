package it.medieval.dualfm_xt;

/**
 * One row of the type table: labels plus category.
 */
final class TypeEntry
   {
   public final int      fullNameRes;
   public final int      shortNameRes;
   /**
    * Null marks the entry driven by the includeFolders flag.
    */
   public final FileType category;

   public TypeEntry(final int fullNameRes, final int shortNameRes, final FileType category)
      {
      this.fullNameRes = fullNameRes;
      this.shortNameRes = shortNameRes;
      this.category = category;
      }
   }
