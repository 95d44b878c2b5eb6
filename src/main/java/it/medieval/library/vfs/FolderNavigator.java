package it.medieval.library.vfs;

import it.medieval.dualfm_xt.AppResources;
import it.medieval.dualfm_xt.R;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.search.SearchFileSystem;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class used to follow the path inside a VFS folder (and its subfolders).
 */
public final class FolderNavigator implements Closeable
{
   /**
    * A simple object to be used as a lock to synchronize the implemented functions.
    */
   private final Object lock = new Object();
   /**
    * The current Folder/VFSFileSystem object representing the type of the current parent.
    */
   private Folder current;
   /**
    * The path tracker used internally to keep the current path. An empty path is equivalent to the root of the current folder.
    */
   private Path currentPath;
   /**
    * The stack of Folders this navigator was through. The first element is the root folder.
    */
   private final Stack folderStack;
   /**
    * The stack containing the path each stacked folder was at when a new folder was entered.
    */
   private final Stack pathStack;
   /**
    * The object containing the current listing.
    */
   private final AtomicReference listing;
   /**
    * The number of search file systems currently entered.
    */
   private int searchDepth;
   /**
    * True while an archive file system is entered.
    */
   private final AtomicBoolean inArchive;

   /**
    * Creates and initializes a new, empty, PathNavigator.
    * @param root The folder's root to switch to.
    * @param path The path starting from the root, of the folder to switch to.
    */
   public FolderNavigator(Folder root, Path path)
   {
      // The root folder is not pushed. The folder and path stacks stay empty until enter is
      // called.
      current = root;
      inArchive = new AtomicBoolean();
      currentPath = Path.copyOf(path);
      folderStack = new Stack();
      pathStack = new Stack();
      listing = new AtomicReference();
   }

   /**
    * Goes through the previous filesystem with its saved path.
    * @return True if it has gone back to the previous filesystem, false if there is no previous one.
    */
   private final boolean goBack()
   {
      synchronized (lock)
      {
         // Both stacks are pushed and popped together, so they always have the same size. Empty
         // stacks mean there is no previous folder.
         if ((folderStack.isEmpty()) || (pathStack.isEmpty()))
            return false;
         // The flags are updated from the type of the folder being left, before it is replaced. An
         // archive still entered, the one gone back to or one further out, keeps inArchive set.
         if (current instanceof ArchiveFileSystem)
            inArchive.set(false);
         if (current instanceof SearchFileSystem)
            searchDepth--;
         current = (Folder) folderStack.pop();
         currentPath = (Path) pathStack.pop();
         for (Object folder : folderStack)
            if (folder instanceof ArchiveFileSystem)
               inArchive.set(true);
         if (current instanceof ArchiveFileSystem)
            inArchive.set(true);
         return true;
      }
   }

   /**
    * Returns the path pointing to the position this navigator is at (not a copy).
    * @return The path this navigator is currently navigating.
    */
   private final Path getCurrentPath()
   {
      synchronized (lock)
      {
         // Returns the live object. Callers such as enterFolder, navigateTo and goUp change it
         // after the lock is released.
         return currentPath;
      }
   }

   /**
    * Returns the search depth of the current folder/filesystem in the file tree, with the definition that depth is equal to the number of times
    * the user has dived into a new search and not how many levels are in the tree.
    * @return The depth in search.
    */
   private final int getSearchDepth()
   {
      synchronized (lock)
      {
         return searchDepth;
      }
   }

   /**
    * Enters into the specified folder, regardless of its parent.
    * @param folder The new Folder/Filesystem object to enter.
    */
   public final void enter(Folder folder)
   {
      final Path path;
      final Path previous;

      // A folder that has just been entered always starts at its empty root path.
      path = new Path((Path) null);
      synchronized (lock)
      {
         // The flags are set from the type of the folder being entered. goBack reverses them when
         // that folder is left.
         if (folder instanceof ArchiveFileSystem)
            inArchive.set(true);
         if (folder instanceof SearchFileSystem)
            searchDepth++;
         // A copy of the outgoing path is saved, so goBack restores the position held at the time
         // of entering.
         previous = new Path(currentPath);
         folderStack.push(current);
         pathStack.push(previous);
         current = folder;
         currentPath = path;
      }
   }

   /**
    * Navigates inside the specified folder name.
    * @param name The name of the folder to enter.
    * @throws Exception If the current path could not be entered.
    */
   public final void enterFolder(String name) throws Exception
   {
      // An empty or all-slash name is not appended, so nothing happens and no listing refresh is
      // done.
      if (getCurrentPath().append(name))
      {
         try
         {
            // A failed refresh still replaces the current listing with null.
            if (!refreshListing())
               throw new Exception("Can't enter into \"" + name + "\" folder: maybe it is not readable?");
         }
         catch (Exception ex)
         {
            // Removes the segment just appended, so the path returns to where it was before the
            // attempt.
            getCurrentPath().removeLast();
            throw ex;
         }
      }
   }

   /**
    * Checks if the current folder is actually an archive, or one of the parent folders is it.
    * @return True if this is an archive or one of its subfolders, false otherwise.
    */
   public final boolean isInArchive()
   {
      return inArchive.get();
   }

   /**
    * Returns the root folder where the navigation in the current tree started from.
    * @return The root Folder to this node.
    */
   public final Folder getRoot()
   {
      synchronized (lock)
      {
         // The bottom of the stack is the folder navigation started from.
         return (!folderStack.isEmpty()) ? (Folder) folderStack.get(0) : current;
      }
   }

   /**
    * Navigates to the specified folder path , relative to the current folder/filesystem.
    * @param path The specified position's path starting from the current file system current position.
    */
   public final void navigateTo(String path)
   {
      // The path is replaced even if the listing then fails. The refresh result is not returned.
      getCurrentPath().setPath(path);
      refreshListing();
   }

   /**
    * Switches to the specified folder: if it is on the back stack, goes back until it is reached, otherwise it replaces the current folder.
    * @param folder The folder/filesystem to switch to.
    * @return Always true.
    */
   public final boolean switchTo(Folder folder)
   {
      synchronized (lock)
      {
         if (current != folder)
         {
            // For a folder not on the stack, the current folder is left and the new one entered in
            // its place. If nothing is stacked, goBack does nothing and the current folder is
            // pushed instead.
            if (!folderStack.contains(folder))
            {
               goBack();
               enter(folder);
            }
            else
            {
               // The folder is on the stack, so popping reaches it before the stack empties. Java
               // monitors are reentrant, so goBack and enter may take the lock again. The listing
               // is not refreshed here.
               do
               {
                  goBack();
               }
               while (current != folder);
            }
         }
      }
      return true;
   }

   /**
    * Returns the current Folder/Filesystem object currently used to navigate into its path.
    * @return The current Folder used by this navigator.
    */
   public final Folder getFolder()
   {
      synchronized (lock)
      {
         return current;
      }
   }

   /**
    * Closes all the folders/archives referenced by this navigator, the stacked ones first and then the current one.
    * @throws IOException If the current folder could not be closed.
    */
   @Override
   public final void close() throws IOException
   {
      final Folder folder;
      final ArrayList list;

      synchronized (lock)
      {
         // A snapshot is taken under the lock, and folders are closed outside it.
         folder = current;
         list = new ArrayList(folderStack);
         searchDepth = 0;
         folderStack.clear();
         pathStack.clear();
      }
      for (Object item : list)
      {
         // Errors from stacked folders are ignored, so each one gets its close attempt.
         try
         {
            ((Folder) item).close();
         }
         catch (Throwable e)
         {
         }
      }
      // The current folder is closed last, and only its IOException reaches the caller.
      folder.close();
   }

   /**
    * Returns the root Path to this node, or the current path if there is no parent.
    * @return The root Path to this node.
    */
   public final Path getRootPath()
   {
      synchronized (lock)
      {
         // Returns the stored root path itself, not a copy.
         return !pathStack.isEmpty() ? (Path) pathStack.get(0) : currentPath;
      }
   }

   /**
    * Returns a copy of the path pointing to the position this navigator is at.
    * @return A clone of the path this navigator is currently at.
    */
   public final Path getPath()
   {
      return new Path(getCurrentPath());
   }

   /**
    * Returns the current path and also the search depth or archive prefix if applicable.
    * @return The description of the current folder and possibly of the search depth.
    */
   public final String describe()
   {
      if (getFolder() instanceof SearchFileSystem)
         return String.format(AppResources.getString(R.string.path_search), getSearchDepth()) + getCurrentPath().toString();
      if (getFolder() instanceof ArchiveFileSystem)
         return AppResources.getString(R.string.path_archive) + getCurrentPath().toString();
      return getCurrentPath().toString();
   }

   /**
    * Returns true if no folder has been entered on top of the root one and the current path is empty.
    * @return True if the navigator is at the root, false otherwise.
    */
   public final boolean isAtRoot()
   {
      synchronized (lock)
      {
         // Requires both that no folder is stacked and that the current path is empty.
         return (pathStack.isEmpty()) && (currentPath.isEmpty());
      }
   }

   /**
    * Returns a volatile reference to the current listing of the folder's content. The listing is not updated automatically, that is until someone calls {@link #refreshListing}.
    * @return The current folder's listing.
    */
   public final FolderListing getListing()
   {
      // Returns null if the last refresh failed or none has been done yet.
      return (FolderListing) listing.get();
   }

   /**
    * Goes to the parent Folder on the back stack, if the current path is empty, otherwise navigates to the previous directory on the path tracker.
    */
   public final void goUp()
   {
      // Inside a folder, this steps up one path segment. At its root, it returns to the previous
      // folder at its saved path.
      if (!getCurrentPath().isEmpty())
      {
         if (getCurrentPath().removeLast())
            refreshListing();
      }
      else if (goBack())
         refreshListing();
   }

   /**
    * Refreshes the listing cache by reloading the folder's current content into it.
    * @return True if it was successfully reloaded, false otherwise.
    */
   public final boolean refreshListing()
   {
      // The listing is replaced even with null, so a failed refresh clears the previous listing.
      listing.set(getFolder().list(getCurrentPath()));
      return (listing.get() != null);
   }

   /**
    * Returns true if the FolderNavigator currently points to a folder that can be written to.
    * @return True if the current folder is writable, false otherwise.
    */
   public final boolean isWritable()
   {
      return getFolder().isWritable(getCurrentPath());
   }

   /**
    * Same as {@link #enterFolder(String)}.
    * @param name The name of the folder to enter.
    * @throws Exception If the current path could not be entered.
    */
   public final void enter(String name) throws Exception
   {
      enterFolder(name);
   }

   /**
    * Same as {@link #getFolder()}.
    * @return The current Folder used by this navigator.
    */
   public final Folder getFileSystem()
   {
      return getFolder();
   }

   /**
    * Same as {@link #switchTo(Folder)}.
    * @param folder The folder/filesystem to switch to.
    * @return Always true.
    */
   public final boolean setFileSystem(Folder folder)
   {
      return switchTo(folder);
   }

   /**
    * Same as {@link #refreshListing()}.
    * @return True if it was successfully reloaded, false otherwise.
    */
   public final boolean reload()
   {
      return refreshListing();
   }

   /**
    * Same as {@link #navigateTo(String)}.
    * @param path The path starting from the current file system.
    */
   public final void setPath(String path)
   {
      navigateTo(path);
   }

   /**
    * Same as {@link #describe()}.
    * @return The description of the current folder.
    */
   public final String getDisplayName()
   {
      return describe();
   }
}
