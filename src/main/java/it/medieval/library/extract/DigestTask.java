/*
 * Computes either statistics for a folder tree or checksums for one file, and reports the results
 * through the Task progress fields rather than a return value. For a folder, walkFolder recurses
 * through the tree counting files, folders and bytes, and publishes the running counts after each
 * folder's files. For a file, one read pass feeds SHA-1, MD5 and CRC-32 together. The hex results
 * are packed into the base file name, the file name and the path of the final forced publish.
 */
package it.medieval.library.extract;

import it.medieval.library.compression.zip.ZipEntryInfo;
import it.medieval.library.files.Hex;
import it.medieval.library.util.Streams;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Vector;
import java.util.zip.CRC32;

public final class DigestTask extends Task
{
	public final FileEntry item;
	public final boolean hashBytes;
	public final boolean hashTree;
	
	/**
	 * The four counters are filled only by this task's own walk or read loop.
	 */
	private long fileCount;
	private long folderCount;
	private long totalBytes;
	private long bytesHashed;

	public DigestTask(FileEntry item)
		{
			this.item = item;
			hashBytes = item != null ? item.isValid() : false;
			// A directory entry always takes the tree branch in run, even when it is also valid.
			hashTree = item != null ? item.isDirectory() : false;
		}
	
	
	// total: folder count in the high 32 bits, file count in the low bits
	private final void publishCounts()
		{
			// Total carries folderCount shifted into the upper 32 bits combined with fileCount,
			// and progress carries the byte total.
			setTotal((folderCount << 32) | (fileCount & 0xFFFFFFFF));
			setProgress(totalBytes);
			// The name is null during the walk, so those publishes are not forced; after run sets
			// it to "", the closing publish is forced.
			publish(getName() != null);						
		}
	
	private final void walkFolder(FileEntry folder)
		{		
			if (!isRunning()) return;
			
			FolderListing list = null;
			try	{list = folder.getFolder().list(folder.getFullPath());}
			catch (Throwable g) {}
			// An unlistable folder adds nothing and silently ends that branch.
			if (list == null || !isRunning()) return;			

			final Vector files = list.getFiles();
			for (int i = 0, n = files.size(); i < n; i++)
			{
				try
				{
					// A file is counted before the cancel check and even if getSize throws; sizes
					// of zero or below add no bytes.
					fileCount++;
					if (!isRunning()) break;
					
					final long size = ((FileEntry)files.get(i)).getSize();
					if (size > 0) totalBytes += size;
				}
				catch (Throwable g2)
				{
				}
			}
			if (!isRunning()) return;
			publishCounts();
			
			final Vector dirs = list.getDirectories();
			for (int i = 0, n = dirs.size(); i < n; i++)
			{
				// Only subfolders are counted, not the starting item itself.
				folderCount++;
				walkFolder((FileEntry)dirs.get(i));
			}
			
		}
	
	
	@Override
	public final boolean run(ProgressListener listener)
		{
			if (!super.run(listener)) return false;
			// Nothing to do for a null item or an invalid non-directory, so it returns true
			// without publishing.
			if (item == null || (!hashBytes && !hashTree)) return true;
			
			if (hashTree)
			{
				setName(null);
				walkFolder(item);
				setName("");
				publishCounts();
			}
			else if (hashBytes)
			{
				setName(null);
				FileEntry entry = item;
				
				if (isRunning())
				{
					InputStream stream = null;
					try
					{
						MessageDigest sha1stream, md5stream;
						byte[] buffer;
						int count;

						sha1stream = MessageDigest.getInstance("SHA-1");
						md5stream = MessageDigest.getInstance("MD5");
						CRC32 crcStream = new CRC32();
						
						buffer = new byte[16*1024];
						
						if (isRunning())
						{
							stream = entry.getFolder().openStream(entry.getPath(), entry.getFileName(), entry.getSize());
							while (isRunning() && (count = stream.read(buffer)) > 0)
							{
								sha1stream.update(buffer, 0, count);
								md5stream.update(buffer, 0, count);
								crcStream.update(buffer, 0, count);
								// Progress moves in 256-byte units: a full 16384-byte read adds
								// 64, and a read of 200 bytes adds 0.
								bytesHashed += (count >>> 8);
								setProgress(bytesHashed);
								publish(false);
							}
						}
						
						if (isRunning())
						{
							// The stored and computed check values come only from a zip entry stream; otherwise
							// their lines stay empty.
							ZipEntryInfo stored = (ZipEntryInfo)Streams.unwrap(stream, ZipEntryInfo.class);
							
							String storedCheck = stored != null ? Hex.toHex(stored.getStoredCheck()) : "";
							String computedCheck = stored != null ? Hex.toHex(stored.getComputedCheck()) : "";							
							String md5String = Hex.toHex(md5stream.digest());
							String sha1String = Hex.toHex(sha1stream.digest());
							String crcString = Hex.toHexLong(crcStream.getValue());
							// Results ride on the snapshot fields: base file name "CRC\nstored",
							// file name "MD5\ncomputed", and a path holding the SHA-1.
							setBaseFileName(new FileName(crcString + '\n' + storedCheck));
							setFileName(new FileName(md5String + '\n' + computedCheck));
							setPath(new Path(sha1String));
							setName("");
							publish(true);
						}
					}		
					catch (Throwable g) {setName("none"); publish(true);}
					finally
					{
						if (stream != null) try {stream.close();}catch (Throwable g){}
					}
				}
			}	
			return true;
		}
}
