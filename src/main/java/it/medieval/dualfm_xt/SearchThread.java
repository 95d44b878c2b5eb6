/*
 * Runs once on its own thread. It lists the local folder through LocalFileSystem and removes
 * matching entries one at a time. A failure on a single entry is skipped, and any other failure
 * ends the run quietly. The finally block always clears SearchLauncher.current so the launcher can
 * start another run.
 */
package it.medieval.dualfm_xt;

import it.medieval.dualfm_xt.files.sort.SortComparators;
import it.medieval.dualfm_xt.imagecache.ThumbnailCache;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.util.Collections;
import java.util.Vector;

/**
 * Removes the entries in one folder whose names ThumbnailCache accepts. With a size limit,
 * entries are kept until their total exceeds the limit.
 */
final class SearchThread extends Thread
{
   private final String path;
   private final long limit;
   private final boolean limited;

   public SearchThread(String path)
   {
      this.path = path;
      this.limit = -1;
      this.limited = false;
   }

   public SearchThread(String path, long limit)
   {
      this.path = path;
      this.limit = limit;
      this.limited = true;
   }

   @Override
   public final void run()
   {
      try
      {
         // A null path does nothing, and so does a limited run whose limit is zero or less.
         if (path != null && (limited == false || limit > 0))
         {
            final LocalFileSystem fileSystem = LocalFileSystem.getInstance();
            final Vector<FileEntry> entries = fileSystem.list(new Path(path)).getEntries(); 
            
            long size = 0;
            
            if (limited == true)
            {
               // Only a limited run is sorted, by date, so that order decides which entries
               // survive. An unlimited run removes every match in listing order.
               Collections.sort(entries, SortComparators.createComparator(new SortKey(SortField.Date, false)));
            }
            
            for (FileEntry entry : entries)
            {
               if (ThumbnailCache.isValidKey(entry.getName()) == true)
               {
                  // Entries are kept while the size limit is not exceeded, the rest are processed.
                  
                  if (limited == false || size > limit)
                  {
                     try
                     {
                        entry.getFolder().remove(entry.getPath(), entry.getName());
                     }
                     
                     catch (Throwable e) 
                     {
                     }
                  }
                  
                  else
                  {
                     // The size test comes before the addition, so the entry that pushes the total
                     // past the limit is still kept. Example: with limit 100 and sizes 60, 60, 60,
                     // two entries are kept (total 120) and the third is removed.
                     size += entry.getSize();
                  }
               }
            }
         }
      }
      
      catch (Throwable e)
      {
      }
      
      finally
      {
         SearchLauncher.current.set(null);
      }
   }
}
