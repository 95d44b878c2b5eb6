package it.medieval.dualfm_xt;

final class FileTypeEntry
{
	
	public final FileType type;
	public final int iconResource;
	/**
	 * A null value makes this the fallback type, stored under the null key.
	 */
	public final String[] extensions;
	
	
	
	/**
	 * Ctor.
	 * 
	 * @param type			The file type
	 * @param resource		The resource ID
	 * @param extensions	The extensions to use to recognize the file type
	 */
	public FileTypeEntry(FileType type, int resource, String[] extensions)
	{
		this.type = type;
		this.iconResource = resource;
		this.extensions = extensions;
	}
}
