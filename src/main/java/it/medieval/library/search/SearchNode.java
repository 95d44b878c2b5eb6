/*
 * Result of resolving a virtual path: the matched root item, its real entry, and the real path to
 * forward calls to.
 */
package it.medieval.library.search;

import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Path;

final class SearchNode
{
	public final SearchItem item;
	public final FileEntry entry;
	public final Path path;
	
	public SearchNode(SearchItem item, FileEntry entry, Path path)
		{
			this.item = item;
			this.entry = entry;
			this.path = path;
		}
}
