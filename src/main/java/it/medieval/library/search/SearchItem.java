/*
 * Wraps a result entry as an entry of a search view. Name, folder, owning listing and parent path
 * come from the view, while size, dates, flags and the real location come from the wrapped entry.
 */
package it.medieval.library.search;

import it.medieval.library.vfs.ContentType;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.Folder;
import it.medieval.library.vfs.FolderListing;
import it.medieval.library.vfs.Path;

public final class SearchItem extends FileEntry
{
	// internal
	private final FileEntry delegate;
	
	// constructor
	public SearchItem(FileEntry other, Folder folder, FolderListing list, Path parentPath, String name, ContentType contentType)
		{
			super(folder, list, parentPath, name, contentType);
			// Stores other.toEntry(), so wrapping another SearchItem keeps that item's delegate
			// rather than the item itself.
			this.delegate = other.toEntry();
		}
		
	// methods (override FileEntry)
	@Override public final FileEntry toEntry()	{return delegate;}	
	/**
	 * Attribute queries go to the real entry, while the name stays the view's label, which putItem
	 * may change.
	 */
	@Override public final boolean isValid()		{return delegate.isValid();}
	@Override public final boolean isDirectory()	{return delegate.isDirectory();}
	@Override public final long getSize()			{return delegate.getSize();}
	@Override public final long getLastModified()	{return delegate.getLastModified();}
	@Override public final boolean isWritable()	{return delegate.isWritable();}
	@Override public final boolean isReadable()	{return delegate.isReadable();}
	@Override public final boolean isEncrypted()	{return delegate.isEncrypted();}
	@Override public final boolean isHidden()		{return delegate.isHidden();}
	@Override public final boolean isArchived()	{return delegate.isArchived();}
	@Override public final boolean isDeletable()	{return delegate.isDeletable();}
}
