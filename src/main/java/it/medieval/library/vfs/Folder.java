package it.medieval.library.vfs;

import it.medieval.library.exception.DataFormatException;
import it.medieval.library.exception.WrongPasswordException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a single Virtual FileSystem which abstracts the VFS realization for several different underlying file systems.
 */
public abstract class Folder implements Closeable
{
   /**
    * Concrete subclasses supply close() from Closeable. FolderNavigator.close calls it on every
    * folder it holds.
    */
   private boolean closed = false;

   /**
    * Creates a new folder.
    */
   protected Folder()
   {
   }

   /**
    * Returns a container of instances of the folder's content entries (subdirectories or files).
    * @param path
    *           The folder path with respect to this folder's base root.
    * @return A container referencing the listed entries, or null if the path could not be listed.
    */
   public abstract FolderListing list(Path path);

   /**
    * Converts the folder implementation to an instance of it, if it is supported.
    * The base class just returns the original folder.
    * @return The folder implemented as a {@link Folder} object.
    */
   public Folder asFolder()
   {
      // Subclasses may override this to return a different Folder view.
      return this;
   }

   /**
    * Returns a stream for reading the named file located at the given path.
    * @param path
    *           The folder's full path where the named file is located.
    * @param name
    *           The name of the file to open.
    * @param size
    *           The size of the file.
    * @return A stream to the named file ready to be read.
    * @throws DataFormatException
    *            If the data format is not valid.
    * @throws WrongPasswordException
    *            If the password fails decryption.
    * @throws IOException
    *            If the file cannot be read.
    */
   public abstract InputStream openStream(Path path, FileName name, long size) throws DataFormatException, WrongPasswordException, IOException;

   /**
    * Returns a stream for writing the named file located at the given path.
    * @param path
    *           The full path of the file to create/open.
    * @param name
    *           The name of the file to save to.
    * @param type
    *           The type of contents creation requested.
    * @param size
    *           The size of the data to be written.
    * @param lastModified
    *           The last modified time to give the file.
    * @return An output stream for writing to the file.
    * @throws IOException
    *            If the file cannot be written.
    */
   public abstract OutputStream createStream(Path path, FileName name, ContentType type, long size, long lastModified) throws IOException;

   /**
    * Creates a new folder with the specified name on the specified path of this folder/filesystem.
    * @param path
    *           The path of the parent folder.
    * @param name
    *           The name of the folder to create.
    * @return True if the folder was succesfully created , false otherwise.
    */
   public abstract boolean createFolder(Path path, String name);

   /**
    * Renames the specified element to the specified name.
    * @param path
    *           The path of the parent folder.
    * @param name
    *           The name of the element to rename.
    * @param newName
    *           The new name of the element.
    * @return True if the item was succesfully renamed , false otherwise.
    */
   public abstract boolean rename(Path path, String name, String newName);

   /**
    * Resolves the specified virtual path.
    * @param path
    *           The virtual path to the folder to resolve.
    * @return The resolved virtual path.
    */
   public abstract Path resolvePath(Path path);

   /**
    * Removes the named item located at the specified virtual path.
    * @param path
    *           The virtual path of the parent folder.
    * @param name
    *           The name of the named item to remove.
    * @return True if the item was removed, false otherwise.
    */
   public abstract boolean remove(Path path, String name);

   /**
    * True if the data represented by the virtual path is readable.
    * @param path
    *           The path to check.
    * @return True if readable, false otherwise.
    */
   public abstract boolean isReadable(Path path);

   /**
    * True if the folder at the specified path can be written to.
    * @param path
    *           The folder path to check.
    * @return True if writable, false otherwise.
    */
   public abstract boolean isWritable(Path path);
}
