/*
 * Builds a Zip, GZip or Tar archive from a folder listing as a cancellable Task, writing it to a
 * new file in the destination folder. run opens the writer, lets archiveFolder walk the listing
 * depth-first, and then closes the writer. archiveFolder recurses into subfolders and passes each
 * file to archiveFile. tempPath holds the archive-relative path of the folder being walked, and
 * the 32 KiB buffer is reused for every copy, so a walk must stay on one thread. An error on a
 * single folder or file sets failed instead of stopping the walk.
 */
package it.medieval.library.extract;

import it.medieval.dualfm_xt.ArchiveSettings;
import it.medieval.library.archive.core.ArchiveWriter;
import it.medieval.library.archive.core.Encoder;
import it.medieval.library.archive.gzip.GzipWriter;
import it.medieval.library.compression.tar.TarWriter;
import it.medieval.library.compression.zip.ZipWriter;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;

public final class ArchiveExtractor extends Task
{
	private final ArchiveSettings options;
	private final FolderListing sourceFolder;
	/**
	 * Grown by one segment before descending into a folder and shrunk again afterwards; its text
	 * is the prefix of every entry name.
	 */
	private final Path tempPath;
	private final byte[] buffer;
	private final File outputFile;
	private final ArchiveWriter writer;
	/**
	 * parentPath and fileName identify the output file, so archiveFile can keep it out of its own
	 * archive.
	 */
	private final Path parentPath;
	private final String fileName;
	private boolean failed;

	@Override
	public final boolean run(ProgressListener listener)
		{
			if (!super.run(listener)) return false;
			setName(null);
			try
			{
				// An exception from open or from the walk ends the run with false.
				writer.open();				
				archiveFolder(sourceFolder);
			}
			catch (Throwable g)
			{
				return false;
			}
			// After the walk, clears the current item and forces a final publish so listeners see
			// the finished state.
			setName("");
			setFileName(null);
			setPath(null);
			setTotal(0L);
			setProgress(0L);
			publish(true);
			try	{writer.close();}
			catch (Throwable g) {return false;}
			// A folder that could not be listed or a file that could not be copied is left out of
			// the archive, and reported here.
			return !failed;
		}

	
	
	public ArchiveExtractor(FolderListing list, ArchiveSettings options, Folder folder, Path path)
		{
			this.options = options;
			sourceFolder = list;
			tempPath = new Path();
			buffer = new byte[32*1024];
			final Path outputBase = folder.resolvePath(path);
			File f;
			// Tries options.name first, then "[1] name", "[2] name" and so on until the name is
			// free: if "a.zip" and "[1] a.zip" exist, the file becomes "[2] a.zip".
			int c = -1;
			do	{c++; f = new File(outputBase.toString(), c > 0 ? ("[" + Integer.toString(c) + "] " + options.name) : options.name);}
			while (f.exists());
			outputFile = f;
			
			// Only Zip, GZip and Tar are given a writer.
			switch (options.format)
			{
				case Zip:	writer = new ZipWriter(outputFile); break;
				case GZip:	writer = new GzipWriter(outputFile); break;
				case Tar:	writer = new TarWriter(outputFile); break;
				default:	writer = null;
			}

			parentPath = new Path(outputFile.getParent());
			fileName = outputFile.getName();
		}

	/**
	 * Separate overload for Encoder values: finishing one ends its entry.
	 */
	private static final void closeQuietly(Encoder c)	
		{
			// Errors while finishing are swallowed so the caller's cleanup continues.
			if (c != null) try {c.finish();}catch (Throwable g){}
		}
	
	private final void archiveFolder(FolderListing list) // dirpath and filename are contained in tempPath
		{
			FileEntry entry;
			Encoder encoder;
			
			// At each level, folders are handled before files.
			for (Iterator i = list.getDirectories().iterator(); i.hasNext(); )
			{
				entry = (FileEntry)i.next();
				if (!isRunning()) break;
				if (isRunning())
				{
					// entryPath is the real source location of the subfolder, while tempPath gives
					// its name inside the archive.
					final Path entryPath = entry.getPath();
					entryPath.append(entry.getName());
					
					try
					{
						tempPath.append(entry.getName());

						setFileName(null);
						setPath(tempPath);
						setTotal(1);
						setProgress(0);
						publish(true);
						
						try
						{
							// A listing failure marks failed and leaves this folder out, but the
							// walk goes on with its siblings.
							FolderListing listing = entry.getFolder().list(entryPath);
							// An empty folder becomes a zero-length entry named by its archive
							// path for Zip and Tar; GZip gets no entry for it.
							if (listing.isEmpty())
							{
								if (options.format == ArchiveType.Zip || options.format == ArchiveType.Tar)
								{
									encoder = null;
									try	{encoder = writer.prepareEncode(tempPath.toString(), options.password, 0L, entry.getLastModified(), 0, 0);}
									finally	{ArchiveExtractor.closeQuietly(encoder);}
								}
							}
							else
								archiveFolder(listing);
						}
						catch (Throwable g) {failed = true;}
						
						// Runs even after a failure, so sibling folders are stored under the right
						// archive path.
						tempPath.removeLast();
						
						setFileName(null);
						setPath(tempPath);
						setTotal(1);
						setProgress(0);
						publish(true);
						
					}
					catch (Throwable g) {}
				}
			}
			
			for (Iterator i = list.getFiles().iterator(); i.hasNext(); )
			{
				entry = (FileEntry)i.next();
				// Cancellation stops the loop, and the remaining files are not added.
				if (!isRunning()) break;
				archiveFile(entry);
			}
		}
			
	private static final void closeQuietly(Closeable c)	
		{
			if (c != null) try {c.close();}catch (Throwable g){}
		}
	
	private final boolean archiveFile(FileEntry entry)
		{
			if (!isRunning()) return false;
			// never add the archive being written to itself
			final FileEntry target = entry.toEntry();
			// Compared on the resolved entry, so a wrapped entry such as a search result still
			// matches; only local files can match.
			if (target.getFolder() == LocalFileSystem.getInstance() && target.getPath().equals(parentPath) && target.getName().equals(fileName))
				return false;
				
			InputStream stream = null;
			Encoder encoder = null;
			final FileName fileName = entry.getFileName();
			try
			{
				final long totalBytes = entry.getSize();
				// The entry name is the archive folder path plus the file name. The method
				// argument packs the encryption level above bit 16 and the Zip method below it:
				// level 2 with DEFLATED (8) gives 0x20008.
				encoder = writer.prepareEncode(tempPath.toString() + fileName, options.password, totalBytes, entry.getLastModified(), ((options.encryptionLevel << 16) | ZipEntry.DEFLATED), options.compressionLevel);

				long bytesRead = 0L;
				stream = entry.getFolder().openStream(entry.getPath(), entry.getFileName(), totalBytes);
				int count;
				long total = totalBytes;
				// When the size is unknown, the stream's available() count becomes the progress
				// total instead.
				if (total <= 0) total = stream.available();

				setFileName(fileName);
				setPath(tempPath);
				setProgress(0);
				setTotal(total);
				publish(true);

				
				while (isRunning())
				{
					// A read returning zero or less ends the copy; publish(false) is not forced,
					// so listeners get it only at their own interval.
					if ((count = stream.read(buffer)) <= 0) break;
					encoder.write(buffer, count);
					bytesRead += count;
					setProgress(bytesRead);
					publish(false);
				}
				
				// Returns false when cancelled mid-copy; the partial entry is still finished in
				// finally.
				return isRunning();
			}
			catch (Throwable g)
				{failed = true; return false;}
			finally
			{
				// The encoder is finished before the source stream is closed.
				closeQuietly(encoder);
				closeQuietly(stream);
			}
		}

	public final String snapshot()
		{
			// Gives the chosen output file name, which may carry a "[n] " prefix.
			return outputFile.getName();	
		}

}
