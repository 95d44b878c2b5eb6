package it.medieval.library.vfs;

import java.util.Vector;

/**
 * Container of entries contained in a specific VFS folder.
 */
public class FolderListing
{
   /**
    * The folder the listing is made against.
    */
   protected final Folder folder;
   /**
    * The path the listing is made against.
    */
   protected final Path path;
   /**
    * A vector containing all the file entries.
    */
   protected final Vector all;
   /**
    * A vector containing the directory entries only.
    */
   protected final Vector directories;
   /**
    * A vector containing the file entries only.
    */
   protected final Vector files;

   /**
    * Creates a new FolderListing to contain the FileEntries returned when listing the specified folder with specified path.
    * @param folder The folder the FolderListing represents the content of.
    * @param path The path against the FolderListing lists the content of.
    */
   public FolderListing(Folder folder, Path path)
   {
      this.folder = folder;
      // The path is copied so later changes to the caller's Path do not move the listing.
      this.path = Path.copyOf(path);
      all = new Vector();
      directories = new Vector();
      files = new Vector();
   }

   /**
    * Returns the folder the FolderListing represents the content of.
    * @return The folder the FolderListing represents the content of.
    */
   public final Folder getFolder()
   {
      return folder;
   }

   /**
    * Adds the specified entry to the list of folder's content, categorized as directory if it is a directory or as file otherwise.
    * @param entry The FileEntry to add.
    */
   public final void add(FileEntry entry)
   {
      // Null entries are ignored. Duplicates are not checked, so adding an entry twice stores it
      // twice.
      if (entry != null)
      {
         all.add(entry);
         // The category is fixed by isDirectory at the time of adding, and each entry goes into
         // exactly one of the two category vectors.
         if (entry.isDirectory())
            directories.add(entry);
         else
            files.add(entry);
      }
   }

   /**
    * Returns the path the FolderListing represents the content of.
    * @return The path the FolderListing represents the content of.
    */
   public final Path getPath()
   {
      return new Path(path);
   }

   /**
    * Removes the specified entry from the list of folder's content (both from the list of directories and the list of files).
    * @param entry The FileEntry to remove.
    */
   public final void remove(FileEntry entry)
   {
      // Vector.remove drops only the first element that FileEntry.equals matches (same folder,
      // path and name). Removing from a vector that lacks the entry has no effect.
      if (entry != null)
      {
         all.remove(entry);
         directories.remove(entry);
         files.remove(entry);
      }
   }

   /**
    * Returns true if this FolderListing is empty (contains no entries).
    * @return True if the FolderListing contains no entries, false otherwise.
    */
   public final boolean isEmpty()
   {
      return all.isEmpty();
   }

   /**
    * Returns all the entries, files and directories, contained in this FolderListing.
    * @return The object containing all the entries contained in the folder listing.
    */
   public final Vector getAll()
   {
      // This is the live internal vector, not a copy. Changes made through it skip the
      // directory/file categorization done by add.
      return all;
   }

   /**
    * Same as {@link #getAll()}, typed.
    * @return The live vector of all the entries.
    */
   public final Vector<FileEntry> getEntries()
   {
      return all;
   }

   /**
    * Same as {@link #getAll()}.
    * @return The live vector of all the entries.
    */
   public final Vector getItems()
   {
      return all;
   }

   /**
    * Returns only the entries flagged as directory paths contained in this FolderListing.
    * @return The Vector containing all the directories in the listed folder.
    */
   public final Vector getDirectories()
   {
      return directories;
   }

   /**
    * Returns only the entries flagged as normal files contained in this FolderListing.
    * @return The Vector containing all the files in the listed folder.
    */
   public final Vector getFiles()
   {
      return files;
   }
}
