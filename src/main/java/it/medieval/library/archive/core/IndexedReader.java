/*
 * Keeps entries in a vector in archive order, plus a map from normalized name to position, so
 * subclasses add entries while opening and then look them up by name or index. list derives one
 * folder level from the flat names, making items for direct children and for folders that only
 * deeper paths imply.
 */
package it.medieval.library.archive.core;

import it.medieval.library.exception.DataFormatException;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Base of the readers of archives that hold many entries under folder paths. open adds the entries
 * in archive order; names lose any leading "/" or "./", and directory names end with '/'.
 */
public abstract class IndexedReader implements ArchiveReader {

	protected final File file;
	private final Vector<EntryInfo> infos = new Vector<EntryInfo>();
	private final HashMap<String, Integer> indexes = new HashMap<String, Integer>();
	
	protected IndexedReader(File file) {
		
		this.file = file;
		
	}
	
	protected static final String normalize(String name, boolean directory) {
		
		while(name.startsWith("./") || name.startsWith("/")) {
			// Strips repeatedly, so "./a/b" becomes "a/b" and "/./x" becomes "x".
			name = name.substring(name.charAt(0) == '/'? 1: 2);
		}
		// For example, a directory named "dir" becomes "dir/"; a name already ending in '/' is
		// kept as is.
		return directory && !name.endsWith("/")? name + '/': name;
		
	}
	
	protected final void addEntry(EntryInfo info) {
		
		// A repeated name keeps both infos in the vector, but the map then points to the later
		// one.
		indexes.put(info.name, infos.size());
		infos.addElement(info);
		
	}
	
	/**
	 * Index of the named entry, as getInfo takes it; an unknown name throws.
	 */
	protected final int indexOf(String name) throws DataFormatException {
		
		Integer index = name != null? indexes.get(name): null;
		if(index == null) {
			throw new DataFormatException("IndexedReader->indexOf) Given item name not found in the archive!");
		}
		return index;
		
	}
	
	@Override
	public final EntryInfo getInfo(int entry) {
		// Out-of-range indexes give null instead of throwing.
		return entry >= 0 && entry < infos.size()? infos.get(entry): null;
	}
	
	@Override
	public final boolean canExtract(String entry) {
		return entry != null && indexes.containsKey(entry);
	}
	
	/**
	 * The items directly under prefix. A folder that only deeper names imply, such as "a/" for a
	 * lone "a/b.txt", is listed too, with an empty info.
	 */
	@Override
	public final EntryList list(String prefix) {
		
		// Keeps one item per leaf, in the order each was first seen.
		LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();
		
		if(prefix == null) {
			prefix = "";
		}
		
		for(EntryInfo info: infos) {
			
			// The length check skips the entry whose name is the prefix itself, the folder being
			// listed.
			if(info.name.length() > prefix.length() && info.name.startsWith(prefix)) {
				
				int    end  = info.name.indexOf('/', prefix.length());
				// For example, prefix "a/" and name "a/b/c.txt" give end 3 and leaf "b".
				String leaf = info.name.substring(prefix.length(), end != -1? end: info.name.length());
				
				// An entry of its own replaces an implied folder of the same name.
				if(end == -1 || end == info.name.length() - 1) {
					items.put(leaf, new Item(leaf, info, end != -1));
				} else if(leaf.length() > 0 && !items.containsKey(leaf)) {
					// The implied folder gets an info with only its full path and zero sizes.
					items.put(leaf, new Item(leaf, new EntryInfo(prefix + leaf + '/', null, null, 0, 0, 0), true));
				}
				
			}
			
		}
		
		EntryList list = new EntryList();
		for(Item item: items.values()) {
			list.addEntry(item);
		}
		return list;
		
	}
	
	@Override
	public final String getArchivePath() {
		return file != null? file.toString(): null;
	}
	
	@Override
	public final int getEntryCount() {
		return infos.size();
	}
	
	/**
	 * One listed item; its string is the leaf name, which the folder view shows and joins to the
	 * folder path to open it.
	 */
	private static final class Item extends ArchiveEntry {
		
		private final String    leaf;
		private final EntryInfo info;
		private final boolean   directory;
		
		private Item(String leaf, EntryInfo info, boolean directory) {
			
			this.leaf      = leaf;
			this.info      = info;
			this.directory = directory;
			
		}
		
		@Override
		public final EntryInfo getInfo() {
			return info;
		}
		
		@Override
		public final boolean isDirectory() {
			return directory;
		}
		
		@Override
		public final boolean isFile() {
			return !directory;
		}
		
		@Override
		public final String toString() {
			return leaf;
		}
		
	}
	
}
