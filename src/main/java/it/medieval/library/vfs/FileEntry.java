package it.medieval.library.vfs;

/**
 * Abstract class that represents both an underlying file and its Virtual FileSystem path properties.
 */
public abstract class FileEntry
{
   /**
    * The folder where the file resides.
    */
   protected final Folder folder;
   /**
    * The folder listing where the file resides.
    */
   protected final FolderListing parent;
   /**
    * The preffered content type of the file.
    */
   protected final ContentType type;
   /**
    * The virtual path to the file with respect to the Virtual FileSystem (never containing the actual file name component).
    */
   protected final Path path;
   /**
    * The full name of the file to entry represents, including its extension.
    */
   protected String name;
   /**
    * The hash value of the name.
    */
   private int nameHash;

   /**
    * Creates a new FileEntry representing a virtual file with specified name through the specified folder and at the specified
    * virtual path , coming form the specified parent FolderListing with content of DEFAULT type.
    * @param folder The folder where the file resides.
    * @param parent The folder listing where the file resides.
    * @param path The virtual path to the file with respect to the Virtual FileSystem (never containing the actual file name
    *           component).
    * @param name The full name of the file , including its extension.
    */
   public FileEntry(Folder folder, FolderListing parent, Path path, String name)
   {
      // This overload always uses the DEFAULT content type.
      this(folder, parent, path, name, ContentType.DEFAULT);
   }

   /**
    * Creates a new FileEntry representing a virtual file with specified name through the specified folder and at the specified
    * virtual path , coming form the specified parent FolderListing and with specified content type.
    * @param folder The folder where the file resides.
    * @param parent The folder listing where the file resides.
    * @param path The virtual path to the file with respect to the Virtual FileSystem (never containing the actual file name
    *           component).
    * @param name The full name of the file , including its extension.
    * @param type The preffered content type of the file.
    */
   public FileEntry(Folder folder, FolderListing parent, Path path, String name, ContentType type)
   {
      this.folder = folder;
      this.parent = parent;
      // Null type, path and name are replaced here, so later methods never see them null. Folder
      // and parent are stored as given.
      this.type = (type != null) ? type : ContentType.DEFAULT;
      this.path = (path != null) ? path : new Path();
      this.name = (name != null) ? name : "";
      // The hash is computed from the name after the null substitution, so a null name hashes as
      // "".
      this.nameHash = hashName(this.name);
   }

   /**
    * Returns a case-insensitive hash value for the specified name
    * @param name The name of the file, including its extension.
    * @return The hash value of the specified name, or 0 if it is null.
    */
   public static final int hashName(String name)
   {
      // Lowercasing makes "Readme.TXT" and "readme.txt" hash alike. It uses the default locale's
      // rules. equals still compares names case-sensitively.
      if (name != null)
         return name.toLowerCase().hashCode();
      return 0;
   }

   /**
    * Returns the folder where the file the entry represents resides.
    * @return The folder where the file resides.
    */
   public final Folder getFolder()
   {
      return folder;
   }

   /**
    * Same as {@link #getFolder()}.
    * @return The folder where the file resides.
    */
   public final Folder getFileSystem()
   {
      return folder;
   }

   /**
    * Sets the virtual path segment at specified index to specified text. This does nothing if the index is out of bounds.
    * The segments are built splitting the path at each '/' char occurence. The segment index is therefore relative to the
    * base file's path and always starts from 0.
    * @param segment The new name of the ancestor directory at the specified index.
    * @param index The index of the directory to set.
    * @return True if the segment was set, false if the index is out of bounds.
    */
   public boolean setPathSegment(String segment, int index)
   {
      final Path path;
      final String[] segments;

      path = this.path;
      // getSegments returns a new array, so changing it leaves the path untouched until the joined
      // string is written back.
      segments = path.getSegments();
      // An empty path has no segments, so every index is rejected.
      if ((index >= 0) && (index < segments.length))
      {
         {
            segments[index] = segment;
            // The segments are joined with '/' and stored directly, without normalization. For
            // "a/b/c", index 1 and "x", this gives "a/x/c". The entry's own Path is changed, but
            // copies returned earlier by getPath keep the old value.
            path.path = segments[0];
            for (int i = 1; i < segments.length; i++)
               path.path = path.path + '/' + segments[i];
         }
         return true;
      }
      return false;
   }

   /**
    * Returns the virtual path to the file with respect to the Virtual FileSystem, never containing the actual file name part.
    * @return The path to the file with respect the Virtual FileSystem.
    */
   public final Path getPath()
   {
      // Returns a copy so callers cannot change the entry's path through it.
      return new Path(this.path);
   }

   /**
    * Changes the base file's name to the specified text.
    * @param name The new file's name; null leaves the name unchanged.
    * @return True if the name was changed, false if it is null.
    */
   public boolean setName(String name)
   {
      if (name != null)
      {
         // Keeps nameHash in step with the name; a null argument leaves both unchanged.
         nameHash = FileEntry.hashName(name);
         this.name = name;
         return true;
      }
      return false;
   }

   /**
    * Returns the full name of the file the entry represents (including extension).
    * @return The full name of the file.
    */
   public final String getName()
   {
      return name;
   }

   /**
    * Returns the name hash value of the file.
    * @return The hash value of the name.
    */
   public final int getNameHash()
   {
      return nameHash;
   }

   /**
    * Returns a file name object that wraps the actual name of the file. The resulting filename is initially constructed from
    * the file's FullName.
    * @return A FileName object from the file's name.
    */
   public final FileName getFileName()
   {
      return new FileName(name);
   }

   /**
    * Compares the other object with the file the entry represents , in order to check equality.
    * @param other The other object to compare with.
    * @return True if the other object is a FileEntry in the same folder, on the same path and with the same name as the file
    *         to entry represents , false otherwise.
    */
   @Override
   public final boolean equals(Object other)
   {
      FileEntry entry;

      if (other == this)
         return true;
      if (other != null)
      {
         if (other instanceof FileEntry)
         {
            entry = (FileEntry) other;
            // Compares folder, path and name, with the name case-sensitive. The folder is
            // dereferenced, so it must be non-null for a comparison to return.
            if ((!this.folder.equals(entry.folder)) || (!this.path.equals(entry.path)) || (!this.name.equals(entry.name)))
               return false;
            else
               return true;
         }
      }
      return false;
   }

   /**
    * Returns a hashcode composed from the folder, the path and the name, so that equal entries have equal hashcodes.
    * @return The hash code of the entry.
    */
   @Override
   public final int hashCode()
   {
      return (folder.hashCode() * 31 + path.hashCode()) * 31 + name.hashCode();
   }

   /**
    * Returns the preferred content type for the file the entry represents.
    * @return The preffered content type of the file.
    */
   public final ContentType getType()
   {
      return type;
   }

   /**
    * Builds an entry which represents the same file as this entry.
    * The base class returns the actual entry instance.
    * @return An entry representing the same file.
    */
   public FileEntry toEntry()
   {
      // Subclasses may override this to return a different entry for the same file.
      return this;
   }

   /**
    * Returns the full path of the file the entry represents including its own name.
    * @return The full path of the file.
    */
   public final Path getFullPath()
   {
      final Path path;

      // Works on a copy, so appending the name never changes the entry's stored path. Path "a/b"
      // with name "c.txt" gives "a/b/c.txt". An empty name leaves "a/b".
      path = getPath();
      path.append(name);
      return path;
   }

   /**
    * Returns true if this is a valid entry which represents a file existing on its own folder.
    * @return True if the entry represents an existing file, false otherwise.
    */
   public abstract boolean isValid();

   /**
    * Returns true if this file is a directory , false if it is a normal file.
    * @return True if the file it the entry represents is a directory , false otherwise.
    */
   public abstract boolean isDirectory();

   /**
    * Returns the size of the file's data.
    * @return The file's size.
    */
   public abstract long getSize();

   /**
    * Returns the last modified date of the file's data.
    * @return The file's last modified date/time.
    */
   public abstract long getLastModified();

   /**
    * True if the file the entry represents is hidden.
    * @return True if the file is hidden, false otherwise.
    */
   public abstract boolean isHidden();

   /**
    * True if the file the entry represents is writable.
    * @return True if the file is writable , false otherwise.
    */
   public abstract boolean isWritable();

   /**
    * True if the file the entry represents is readable.
    * @return True if the file is readable , false otherwise.
    */
   public abstract boolean isReadable();

   /**
    * True if the file the entry represents is encrypted.
    * @return True if the file is encrypted, false otherwise.
    */
   public abstract boolean isEncrypted();

   /**
    * True if the file the entry represents can be treated also as an archive file.
    * @return True if the file the entry represents can be treated as an archive file, false otherwise.
    */
   public abstract boolean isArchived();

   /**
    * True if the file the entry represents can be removed. The base class returns false, as for archive and virtual entries.
    * @return True if the file can be deleted, false otherwise.
    */
   public boolean isDeletable()
   {
      return false;
   }

   /**
    * Returns a string representation of the file's full name
    * @return A string representation of the file's full name.
    */
   @Override
   public final String toString()
   {
      return name;
   }
}
