/*
 * Passes one input stream from an opening thread to a reading thread under the instance lock. The
 * stream field has three states: null (not opened), EMPTY_STREAM (closed or failed) and a real
 * stream. open, close, closeStream and reset change the state and call notify, while getStream and
 * awaitClosed wait for such a change.
 */
package it.medieval.dualfm_xt;

import android.content.Intent;

import it.medieval.library.vfs.FileEntry;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class StreamHandle
{
   /**
    * Serves only as a marker compared by reference; this class never reads it.
    */
   public static final InputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[1]);
   
   private InputStream stream;

   public final FileEntry target;
   public final Intent openIntent;
   public final Intent shareIntent;
   public final FileEntry source;
   public final String name;
   public final int id;

   public StreamHandle(int handle, String name, FileEntry source, FileEntry target, Intent openIntent, Intent shareIntent)
   {
      this.id = handle;
      this.name = name;
      this.source = source;
      this.target = target;
      this.openIntent = openIntent;
      this.shareIntent = shareIntent;
   }
   
   public final synchronized void close()
   {
      try
      {
         if (stream != null && stream != EMPTY_STREAM)
            stream.close();
      }
      
      catch (Throwable e)
      {
      }
      
      finally
      {
         stream = EMPTY_STREAM;
         // A getStream caller woken here returns null, since the state is now EMPTY_STREAM.
         notify();
      }
   }
   
   public final synchronized boolean closeStream(InputStream source)
   {
      try
      {
         // Closes only the stream currently held, then returns the state to null so open can start
         // it again. Any other stream leaves the state unchanged and gives false.
         if (stream == source)
         {
            try
            {
               source.close();
            }
            
            finally
            {
               stream = null;
            }
            
            return true;
         }
      }
      
      catch (Throwable e)
      {
      }
      
      finally
      {
         notify();
      }
      
      return false;
   }
   
   public final synchronized void awaitClosed()
   {
      if (stream != null && stream != EMPTY_STREAM)
      {
         try
         {
            // A single wait with no loop, so any notify ends it, whatever the new state.
            wait();
         }
      
         catch (InterruptedException e)
         {
         }
      }
   }
   
   public final synchronized boolean isOpen()
   {
      // Also true in the null state, before anything was opened.
      return stream != EMPTY_STREAM;
   }
   
   public final synchronized InputStream getStream()
   {
      if (stream == null)
      {
         try
         {
            // After one notify the method returns whatever the state is, so it returns null if the
            // stream is still unopened.
            wait();
         }
      
         catch (InterruptedException e)
         {
         }
      }
      
      if (stream != EMPTY_STREAM)
         return stream;
      
      return null;
   }
   
   public final synchronized void reset()
   {
      try
      {
         stream = EMPTY_STREAM;
      }
      
      finally
      {
         notify();
      }
   }

   public final synchronized boolean open()
   {
      try 
      {
         // Opens only from the null state. A failure switches to EMPTY_STREAM, so waiting readers
         // get null.
         if (stream == null)
            stream = source.getFolder().openStream(source.getPath(), source.getFileName(), source.getSize());
      }
      
      catch (Throwable e)
      {
         stream = EMPTY_STREAM;
      }
      
      finally
      {
         notify();
      }
      
      return (stream != null && stream != EMPTY_STREAM);
   }
}
