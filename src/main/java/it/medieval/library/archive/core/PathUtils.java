/*
 * Removes all leading slashes, so "//a/b" becomes "a/b". Null and slash-free paths are returned
 * unchanged.
 */
package it.medieval.library.archive.core;

public final class PathUtils {

	public static final String stripLeadingSlashes(String path) {

		int offset = 0;
		
		if(path != null) {
			while(offset < path.length() && path.charAt(offset) == '/') {
				offset++;
			}
		}
		
		return offset > 0? path.substring(offset): path;
		
	}

}
