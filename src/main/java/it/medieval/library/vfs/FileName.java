package it.medieval.library.vfs;

/**
 * Represents a file name that does not contain parent path.
 */
public final class FileName
{
   /**
    * The actual name of the file.
    */
   private String name;

   /**
    * Creates a new FileName object referencing an empty text.
    */
   public FileName()
   {
      name = "";
   }

   /**
    * Creates a new FileName object that is an exact copy ad the one specified.
    * @param other The other object to copy properties from.
    */
   public FileName(FileName other)
   {
      name = (other != null) ? other.name : "";
   }

   /**
    * Creates a new FileName object referencing the specified name.
    * @param name Name of the file.
    */
   public FileName(String name)
   {
      // A null name is stored as "", so name is never null in any instance.
      this.name = (name != null) ? name : "";
   }

   /**
    * Returns index of the last oxcurence of the '.' separator in the string.
    * @param str The string to perform the search of '.' separator.
    * @return The '.' index, or -1 if there is none or it is the first char.
    */
   private static final int lastDotIndex(String str)
   {
      int dot;

      dot = -1;
      if (str != null)
      {
         // The body runs once; a break leaves dot at -1.
         for (int i = 0; i <= 0; i++)
         {
            final int index = str.lastIndexOf('.');
            // A dot at index 0 is not treated as an extension, so ".profile" has none. "a.tar.gz"
            // returns 5, the last dot.
            if (index <= 0)
               break;
            dot = index;
         }
      }
      return dot;
   }

   /**
    * Returns the last extension of the file. If the filename is composed by more than one extension, only the last one is returned.
    * @param withoutDot True to return the extension without the leading '.' character, false to include it.
    * @return The last extension, or an empty string if there is no extension in the file name.
    */
   public final String getExtension(boolean withoutDot)
   {
      final int i;

      i = lastDotIndex(name);
      // For "a.tar.gz" this returns "gz" if withoutDot is true and ".gz" if not. It returns ""
      // when there is no extension.
      return (i != -1) ? name.substring((withoutDot ? 1 : 0) + i) : "";
   }

   /**
    * Changes the last extension of the file name (which begins with '.' character) with the one given in the parameter. If there's no extension in the instance, the given extension is simply appended to the
    * name.
    * @param extension The new extension to set, with or without the leading '.' character.
    */
   public final void setExtension(String extension)
   {
      final int i;

      if (extension != null)
      {
         if (extension != null)
            extension = (!extension.startsWith(".")) ? "." + extension : extension;
      }
      else
         extension = "";
      i = lastDotIndex(name);
      // A name with no extension gets the new one appended: "README" with "md" gives "README.md".
      // ".profile" with "txt" gives ".profile.txt".
      name = ((i != -1) ? name.substring(0, i) : name) + extension;
   }

   /**
    * Creates and returns a copy of this object.
    * @return The FileName object's clone.
    */
   @Override
   public final Object clone()
   {
      return new FileName(new String(name));
   }

   /**
    * Check if the given object is equal to this one. If the object is a String, check if the string is the same as the file
    * name; if the object is a FileName check if the name is the same; otherwise always return false.
    * @param other The another object to check.
    * @return True if it's equal to the current name, always false if the object is null or of an invalid type.
    */
   @Override
   public final boolean equals(Object other)
   {
      if (other == this)
         return true;
      if (other != null)
      {
         // A String is compared with the exact name, case-sensitively.
         if (other instanceof String)
            return name.equals(other);
         if (other instanceof FileName)
            return name.equals(((FileName) other).name);
      }
      return false;
   }

   /**
    * Returns a hashcode composed from the hashcode of an internal string containing the file name.
    * @return The hash code computed from the file name string.
    */
   @Override
   public final int hashCode()
   {
      return name.hashCode();
   }

   /**
    * Returns a string representation of the instance, that is the file name.
    * @return The file name.
    */
   @Override
   public final String toString()
   {
      return name;
   }
}
