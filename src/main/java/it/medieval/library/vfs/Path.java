package it.medieval.library.vfs;

/**
 * Represents a custom path-tracker class that only tracks a single path in a VFS-specific manner.
 */
public final class Path
{
   /**
    * The actual path of the class, normalized.
    */
   public String path;

   /**
    * Creates a new Path class pointing to the root of the archive, with an empty path.
    */
   public Path()
   {
      this.path = "";
   }

   /**
    * Creates a new Path class from an existing one by copying its path.
    * @param other The PathTracker object to copy properties from.
    */
   public Path(Path other)
   {
      // The other path is copied as is, without normalization.
      path = (other != null) ? other.path : "";
   }

   /**
    * Creates a new Path class pointing to the specified path.
    * @param path Path to trace.
    */
   public Path(String path)
   {
      setPath(path);
   }

   /**
    * Returns a copy of the specified path object, or an empty path if it is null.
    * @param other The PathTracker object to copy properties from.
    * @return A new FilePath object containing a copy of the other instance's properties.
    */
   public static final Path copyOf(Path other)
   {
      return (other != null) ? other.copy() : new Path();
   }

   /**
    * Returns true if the string is empty.
    * @param path A string to test, not null.
    * @return True if it is empty, false otherwise.
    */
   private static final boolean isBlank(String path)
   {
      // The path must not be null.
      return path.length() <= 0;
   }

   /**
    * Normalizes the given virtual path by removing all slashes placed at its both borders.
    * @param path The path to normalize.
    * @return The normalized string.
    */
   private static final String normalize(String path)
   {
      int i, firstChar, lastChar;

      if (path != null)
      {
         // Only leading and trailing slashes are removed; inner runs are kept. "//a//b/" becomes
         // "a//b", "///" becomes "", and null becomes "".
         firstChar = 0;
         while (firstChar < path.length())
         {
            if (path.charAt(firstChar) != '/')
               break;
            firstChar++;
         }
         if (firstChar > 0)
            path = path.substring(firstChar);
         lastChar = path.length() - 1;
         i = lastChar;
         while (i >= 0)
         {
            if (path.charAt(i) != '/')
               break;
            i--;
         }
         if (i < lastChar)
            path = path.substring(0, i + 1);
      }
      else
         path = "";
      return path;
   }

   /**
    * Creates and returns a copy of this object.
    * @return The PathTracker object's clone.
    */
   public final Path copy()
   {
      return new Path(path);
   }

   /**
    * Sets the path to the specified one. If the specified path is null, it is initialized with an empty string. Before trying to apply it, it is normalized
    * @param path Path to trace.
    */
   public final void setPath(String path)
   {
      this.path = normalize(path);
   }

   /**
    * Returns true if this path is considered to be empty, as if it points to the root of the VFS with an empty path.
    * @return True if the contained is empty, false otherwise.
    */
   public final boolean isEmpty()
   {
      return Path.isBlank(path);
   }

   /**
    * Adds the specified path to the instance's existing path, separating with character ('/') if this is not empty.
    * @param path Path to append.
    * @return True if it was added, false if it was null/empty/root.
    */
   public final boolean append(String path)
   {
      path = normalize(path);
      // Null, "", "/" and other all-slash input add nothing and return false.
      if (Path.isBlank(path))
         return false;
      // No separator is added when this path is empty, so "" plus "/b/c/" gives "b/c", and "a"
      // plus "b" gives "a/b".
      if (Path.isBlank(this.path))
         this.path = path;
      else
         this.path = this.path + "/" + path;
      return true;
   }

   /**
    * Removes the last piece of the instance's current path, or nothing if the path is empty.
    * @return True if the path has bee modified, false if it was already empty.
    */
   public final boolean removeLast()
   {
      final int end, i;

      if (Path.isBlank(path))
         return false;
      else
      {
         end = path.length();
         // Cuts at the last '/': "a/b/c" becomes "a/b". A path with one segment, such as "a",
         // becomes "".
         i = path.lastIndexOf('/', end - 1);
         path = (i != -1) ? path.substring(0, i) : "";
         return true;
      }
   }

   /**
    * Returns the total number of directories in the pointed path, or 0 if it's empty.
    * @return The number of subdirectories in the path, or zero if the current path is empty.
    */
   public final int countSegments()
   {
      int count;

      count = 0;
      if (!Path.isBlank(path))
      {
         count++;
         // The result is one more than the number of slashes: "a/b/c" gives 3, and "a//b" also
         // gives 3.
         for (int i = 0; i < path.length(); i++)
         {
            if (path.charAt(i) == '/')
               count++;
         }
      }
      return count;
   }

   /**
    * Explodes the contained path into an array of its path segments.
    * @return The contained path split into its segments.
    */
   public final String[] getSegments()
   {
      // Split drops only trailing empty strings, which normalization has already removed. "a//b"
      // therefore gives ["a", "", "b"], matching countSegments. An empty path gives an empty array
      // rather than [""].
      return (!Path.isBlank(path)) ? path.split("/") : new String[0];
   }

   /**
    * Returns true if the specified object is a virtual path equal to this one.
    * @param other The other object to test for equality.
    * @return True if the object is equal to this path, false otherwise.
    */
   @Override
   public final boolean equals(Object other)
   {
      if (other == this)
         return true;
      if (other != null)
      {
         if (other instanceof Path)
            return path.equals(((Path) other).path);
         if (other instanceof String)
            return path.equals(Path.normalize((String) other));
      }
      return false;
   }

   /**
    * Returns a hashcode composed from the hashcode of an internal string containing the contained path only (objects of different type containing the same string will have the same hashcode).
    * @return The hash code computed from the path.
    */
   @Override
   public final int hashCode()
   {
      return path.hashCode();
   }

   /**
    * Checks if this path contains the specified one, or if it is equal.
    * @param other The other path to compare with to investigate for the result.
    * @return True if the other path is null, empty, a parent of this path or an equivalent one, false otherwise.
    */
   public final boolean startsWith(Path other)
   {
      final int endTree;

      if ((other == null) || (Path.isBlank(other.path)))
         return true;
      endTree = other.path.length();
      // The boundary check stops a sibling with a shared prefix from matching: "ab" does not start
      // with "a", while "a/b" and "a" do.
      if ((path.startsWith(other.path)) && ((path.length() == endTree) || (path.charAt(endTree) == '/')))
         return true;
      return false;
   }

   /**
    * Creates and returns a copy of this object.
    * @return The PathTracker object's clone.
    */
   @Override
   public final Object clone()
   {
      return copy();
   }

   /**
    * Returns the internal path in virtual sense: always starts with a separator, and always ends with one if the path is not empty.
    * @return The path.
    */
   @Override
   public final String toString()
   {
      // "a/b" is shown as "/a/b/", and the empty root as "/".
      return Path.isBlank(path) ? "/" : "/" + path + "/";
   }
}
