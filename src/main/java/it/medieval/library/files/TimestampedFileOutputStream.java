package it.medieval.library.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileOutputStream extension that sets the last modified value of the file when closing the stream.
 */
public final class TimestampedFileOutputStream extends FileOutputStream
{
   /**
    * The output file.
    */
   private final File file;
   /**
    * The last modified value to assign when closing the stream.
    */
   private final long lastModified;

   /**
    * Creates a new TimestampedFileOutputStream to write to the specified file, assigning the specified last modified value.
    * @param file The output file.
    * @param lastModified The last modified value to assign when closing the stream.
    * @throws FileNotFoundException If the file cannot be opened for writing.
    */
   public TimestampedFileOutputStream(File file, long lastModified) throws FileNotFoundException
   {
      // The stream is opened or created before the fields are set, so a file that cannot be opened
      // fails construction with no timestamp state kept.
      super(file);
      this.file = file;
      this.lastModified = lastModified;
   }

   /**
    * Closes this file output stream and releases any system resources associated with the stream. Afterwards, if the last
    * modified value is positive, it is assigned to the output file.
    * @throws IOException If the stream cannot be closed.
    */
   @Override
   public final void close() throws IOException
   {
      // The timestamp is applied only after the stream is closed, so no later write or flush can
      // move the modification time again.
      try
      {
         super.close();
      }
      finally
      {
         // A value of zero or below keeps whatever time the file system recorded on close.
         if (lastModified > 0L)
         {
            // Failures here are swallowed: only the close result reaches the caller.
            try
            {
               file.setLastModified(lastModified);
            }
            catch (Throwable t)
            {
            }
         }
      }
   }
}
