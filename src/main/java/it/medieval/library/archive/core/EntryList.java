/*
 * Collects archive entries in insertion order and also splits them into directory and file vectors
 * by isDirectory. Null entries are ignored, and only the combined vector is exposed.
 */
package it.medieval.library.archive.core;

import java.util.Vector;

public final class EntryList {

	private Vector files       = new Vector();
	private Vector directories = new Vector();
	private Vector entries     = new Vector();
	
	public Vector getEntries() {
		return entries;
	}
	
	public void addEntry(ArchiveEntry entry) {
		
		if(entry != null) {

			entries.addElement(entry);
			
			if(entry.isDirectory()) {
				directories.addElement(entry);
			} else {
				files.addElement(entry);
			}

		}
		
	}

}
