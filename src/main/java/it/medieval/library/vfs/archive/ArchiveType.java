package it.medieval.library.vfs.archive;

// archive type
public enum ArchiveType {
	/**
	 * Adding a value needs its own case in the ArchiveFileSystem constructor and entries in both
	 * lookup tables.
	 */
	Zip, GZip, Tar
}//ArchiveType
