/*
 * Presents search results as a virtual folder whose root holds one SearchItem per result, each
 * under a label unique within the root. A Folder operation maps the virtual path to the real
 * folder and path behind it, and forwards the call there. findByPath handles paths below a root
 * item, and findItem handles a root item itself. After a successful rename or remove, the matching
 * root items are renamed or dropped here and, when the results came from another SearchFileSystem,
 * in that source view too. itemsByName and the two match lists are shared state, touched only
 * inside methods synchronized on the instance.
 */
package it.medieval.library.search;

import it.medieval.library.exception.DataFormatException;
import it.medieval.library.exception.WrongPasswordException;
import it.medieval.library.vfs.ContentType;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SearchFileSystem extends Folder
{
	// private
	private final Folder source;
	/**
	 * The listing the search was built from; whether its folder is itself a SearchFileSystem
	 * decides if renames and removals propagate.
	 */
	private final FolderListing sourceRoot;
	/**
	 * Root listing with one SearchItem per result; list returns a copy of it for an empty path.
	 */
	private final FolderListing virtualRoot;
	/**
	 * Maps each root label to its SearchItem; putItem keeps the keys equal to the item names.
	 */
	private final HashMap itemsByName;
	private final ArrayList nameMatches;		// the ArrayList objects contain SearchItem objects with matching item names
	private final ArrayList folderMatches;		// the ArrayList objects contain SearchItem objects with matching folder names	 
	/**
	 * Holds both match lists so removeCollected can drop items from either one.
	 */
	private final ArrayList[] allMatches;
	
	
	// constructor
	public SearchFileSystem(FolderListing list)
		{
			this.source = list.getFolder().asFolder();
			this.sourceRoot = list;
			this.virtualRoot = new FolderListing(this, null);
			this.itemsByName = new HashMap();
			this.nameMatches = new ArrayList();
			this.folderMatches = new ArrayList();
			this.allMatches = new ArrayList[] { nameMatches, folderMatches };			
			// Each entry of the source listing becomes a root item with a unique label.
			for (int i = 0, j = sourceRoot.getAll().size(); i < j; i++)
				putItem((FileEntry)sourceRoot.getAll().get(i), null);
		}

	// access internals
	private final synchronized SearchNode findItem(String itemname)
		{
			// A null or empty name yields null, meaning no root item; an unknown label throws an
			// unchecked exception instead.
			if (itemname != null && itemname.length() > 0)
			{
				final SearchItem item;
				FileEntry entry;
				item = (SearchItem)itemsByName.get(itemname);
				if (item == null)
					throw sneakyThrow(new Exception("SearchFileSystem->findByItemname) Can't find virtual item at root level!"));
				// The node path is the real entry's parent path, so callers pass the real name
				// along with it.
				entry = item.toEntry();
				return new SearchNode(item, entry, entry.getPath());
			}
			return null;	
		}
	
	private static final String itemLabel(FileEntry entry, int id)
		{
			// For example, id 0 gives "a.txt" and id 2 gives "[2] a.txt".
			return id > 0 ? ("[" + Integer.toString(id) + "] " + entry.getName()) : entry.getName();
		}
	
	private final void putItem(FileEntry entry, SearchItem item)
		{
			int id;
			String label;
			// Drops the old key first, so a re-labelled item can keep its own label if still free.
			if (item != null) itemsByName.remove(item.getName());
			id = 0;
			label = itemLabel(entry, id);
			// The first free label wins: with two results named a.txt, the first gets "a.txt" and
			// the second "[1] a.txt".
			while (itemsByName.containsKey(label))
				label = itemLabel(entry, ++id);
			if (item == null)
			{
				// New items sit directly under virtualRoot with no parent path.
				item = new SearchItem(entry, this, virtualRoot, null, label, entry.getType());
				virtualRoot.add(item);
			}
			else
				item.setName(label);
			itemsByName.put(label, item);
		}
		
	
	// collect the SearchItem objects of folder f at or below the target path/item name:
	// items whose path starts with the target path are collected in the array list folderMatches,
	// items at the target path with the target item name (ignoring case) in the array list nameMatches
	// array list elements are of type SearchItem
	private synchronized void collectMatches(Folder f, Path path, String name)
		{
			// Each call starts from empty lists, and callers clear them again when done.
			clearMatches();
			
			// Copied so the append leaves the caller's path unchanged.
			Path targetPath = path.copy();
			targetPath.append(name);
			
			for (Iterator i = itemsByName.values().iterator(); i.hasNext(); )
			{
				final SearchItem item = (SearchItem)i.next();
 				final FileEntry entry = item.toEntry();
				final Folder f2 = entry.getFolder();
				
				if (f == f2)
				{
					final Path p = entry.getPath();
					// Items inside the target folder, whose real path starts with path plus name,
					// go to folderMatches.
					if (p.startsWith(targetPath)) folderMatches.add(item);
					
					// Direct matches need an exact parent path, but the name is compared ignoring
					// case.
					if (path.equals(p) && name.equalsIgnoreCase(entry.getName()))
						nameMatches.add(item);
				}
			}
		}
		
	// rename the items matching the target, also in the source search file system
	private synchronized void renameMatches(Folder f, Path path, String oldName, String newName)
		{
			int segmentIndex;
			SearchFileSystem sourceView;
			
			// Changes propagate only when the searched listing came from another search view.
			sourceView = sourceRoot.getFolder() instanceof SearchFileSystem ? ((SearchFileSystem)sourceRoot.getFolder()) : null;
			
			if (sourceView != null) sourceView.collectMatches(f, path, oldName);
			collectMatches(f, path, oldName);
			
			// The parent's segment count is passed as the position of the renamed name inside the
			// paths of descendants.
			segmentIndex = path.countSegments();
			
			if (sourceView != null) sourceView.applyRename(newName, segmentIndex);
			applyRename(newName, segmentIndex);			
			
			if (sourceView != null) sourceView.clearMatches();
			clearMatches();
		}
	
	// rename target items previously collected by collectMatches
	private synchronized void applyRename(String toName, int segmentIndex)
		{
			FileEntry entry;
			SearchItem item;
			
			// Each direct match is renamed and then re-labelled, so it may gain a "[n] " prefix if
			// the new name clashes with another root item.
			for (int i = 0, j = nameMatches.size(); i < j; i++)
			{
				item = (SearchItem)nameMatches.get(i);
				entry = item.toEntry();
				entry.setName(toName);
				putItem(entry, item);
			}
			
			// Descendants only get the path segment rewritten; their root labels stay as they are.
			for (int i = 0, j = folderMatches.size(); i < j; i++)
				((SearchItem)folderMatches.get(i)).toEntry().setPathSegment(toName, segmentIndex);
		}
		
	private synchronized void clearMatches()
		{
			nameMatches.clear();
			folderMatches.clear();
		}
		
	// remove the items matching the target, also from the source search file system
	private synchronized void removeMatches(Folder f, Path path, String name)
		{
			SearchFileSystem sourceView;
			
			sourceView = sourceRoot.getFolder() instanceof SearchFileSystem ? ((SearchFileSystem)sourceRoot.getFolder()) : null;
			
			if (sourceView != null) sourceView.collectMatches(f, path, name);
			collectMatches(f, path, name);
			if (sourceView != null) sourceView.removeCollected();
			removeCollected();
			if (sourceView != null) sourceView.clearMatches();
			clearMatches();
		}
	
	// remove target items previously collected by collectMatches
	private synchronized void removeCollected()
		{
			// Both direct matches and items inside a removed folder leave the label map and the
			// root listing.
			for (ArrayList list : allMatches)
			for (Iterator i = list.iterator(); i.hasNext(); )
			{
				final SearchItem item = (SearchItem)i.next();
				itemsByName.remove(item.getName());
				virtualRoot.remove(item);
			}
		}
	
	
	private final synchronized SearchNode findByPath(Path path)
		{
			// A null or empty path means the virtual root itself, signalled by returning null.
			if (path != null && !path.isEmpty())
			{
				final String[] segments;
				final SearchItem item;
				FileEntry entry;
				Path p;
				segments = path.getSegments();
				// The first segment is a root label and must name a folder; otherwise an unchecked
				// exception is thrown.
				item = (SearchItem)itemsByName.get(segments[0]);
				if (item == null)
					throw sneakyThrow(new Exception("SearchFileSystem->findByPathname) Can't find virtual folder at root level!"));
				if (!item.isDirectory())
					throw sneakyThrow(new Exception("SearchFileSystem->findByPathname) The item found is not a folder!"));
				entry = item.toEntry();
				// The remaining segments extend the folder's real full path: "[1] docs/sub"
				// resolves to the real docs path followed by sub.
				p = entry.getFullPath();
				for (int i = 1; i < segments.length; i++)
					p.append(segments[i]);
				return new SearchNode(item, entry, p);
			}
			return null;
		}
		
		
		
	// Folder methods
	@Override
	public final FolderListing list(Path path)
		{
			FolderListing list, r;
			FileEntry entry;
			SearchNode node = findByPath(path);
			if (node == null) path = null;
			// At the root, virtualRoot itself is listed; below it, the real folder is listed.
			list = node == null ? virtualRoot : node.entry.getFolder().list(node.path);
			r = null;
			if (list != null)
			{
				path = new Path(path);
				r = new FolderListing(this, path);
				for (int i = 0, j = list.getAll().size(); i < j; i++)
				{
					entry = (FileEntry)list.getAll().get(i);
					// Wraps each entry in a new SearchItem owned by this view so later calls come
					// back here; below the root, the real names are kept as labels.
					r.add(new SearchItem(entry, this, r, path, entry.getName(), entry.getType()));
				}
			}
			return r;
		}		
		@Override
		public final Folder asFolder()												{return source;}
		@Override
		public final InputStream openStream(Path path, FileName name, long size) throws DataFormatException, WrongPasswordException, IOException
			{
				// A root-level file is addressed by its label, which is swapped for the real file
				// name before forwarding.
				SearchNode node = findByPath(path);
				if (node == null)
				{
					node = findItem(name.toString());
					if (node != null) name = node.entry.getFileName();
				}
				// Null results only when both the path and the name are empty; an unknown label
				// throws inside findItem.
				return node == null ? null : node.entry.getFolder().openStream(node.path, name, size);
			}
		@Override
		public final OutputStream createStream(Path path, FileName name, ContentType contentType, long size, long timeStamp) throws IOException
			{
				SearchNode node = findByPath(path);
				if (node == null)
				{
					node = findItem(name.toString());
					if (node != null) name = node.entry.getFileName();
				}
				return node == null ? null : node.entry.getFolder().createStream(node.path, name, contentType, size, timeStamp);
			}
		@Override
		public final boolean createFolder(Path path, String name)
			{
				SearchNode node = findByPath(path);
				// Creating a folder at the virtual root is refused with false.
				return node == null ? false : node.entry.getFolder().createFolder(node.path, name);
			}
		@Override
		public final boolean rename(Path path, String name, String newName)
			{
				boolean ok = false;
				SearchNode node = findByPath(path);
				if (node == null)
				{
					node = findItem(name);
					if (node != null) name = node.entry.getName();
				}
				if (node != null)
				{
					// Virtual items are updated only after the real rename succeeds.
					if (node.entry.getFolder().rename(node.path, name, newName))
					{
						renameMatches(node.entry.getFolder(), node.path, name, newName);
						ok = true;
					}
				}
				return ok;
			}
		@Override
		public final Path resolvePath(Path path)
			{
				// A root path or an unknown label gives null, since the failed lookup is caught.
				try	{return findByPath(path).path;}
				catch (Throwable g) 
				{
					return null;
				}
			}
		@Override
		public final boolean remove(Path path, String name)
			{
				boolean ok = false;
				SearchNode node = findByPath(path);
				if (node == null)
				{
					node = findItem(name);
					if (node != null) name = node.entry.getName();
				}
				if (node != null)
				{
					// Virtual items are dropped only after the real removal succeeds.
					if (node.entry.getFolder().remove(node.path, name))
					{
						removeMatches(node.entry.getFolder(), node.path, name);
						ok = true;
					}
				}
				return ok;
			}
		@Override
		public final boolean isReadable(Path path)
			{
				try	
				{
					// The virtual root reports neither readable nor writable, because no node is
					// found for it.
					SearchNode node = findByPath(path);
					return node == null ? false : node.entry.getFolder().isReadable(node.path);
				}
				catch (Throwable g) 
				{
					return false;
				}
			}
		@Override
		public final boolean isWritable(Path path)
			{
				try	
				{
					SearchNode node = findByPath(path);
					return node == null ? false : node.entry.getFolder().isWritable(node.path);
				}
				catch (Throwable g) 
				{
					return false;
				}
			}
		@Override
		public final void close() 													{}	

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
		{
			// The unchecked generic cast lets a checked exception escape undeclared; callers write
			// "throw sneakyThrow(...)" so the compiler sees a throw, though the method never
			// returns.
			throw (T)t;
		}
}
