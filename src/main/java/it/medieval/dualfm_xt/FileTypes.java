/*
 * Classifies file system entries by their lowercased filename extension and by four fixed local
 * folders, yielding a FileType, a LocationType or an icon Drawable. The static initializer
 * flattens the TYPES table into EXTENSION_MAP and captures the root, data, download-cache and
 * external-storage paths once, at class load. getFileType and the file branch of getIconByMode
 * share the same extension lookup, falling back to the UNKNOWN entry. getLocationType and the
 * directory branch of getIconByMode compare against the same four paths in the same order. Icons
 * are fetched from ICON_CACHE by drawable resource id and cast to Drawable.
 */
package it.medieval.dualfm_xt;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import it.medieval.dualfm_xt.util.LazyItemCache;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.FileName;
import it.medieval.library.vfs.Path;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.util.HashMap;

/**
 * Maps file extensions and well-known locations to types and icons.
 */
public final class FileTypes
{
	
	/**
	 * Null rather than an empty array, so the static initializer registers this entry under the
	 * null key; any lookup with a null extension then finds UNKNOWN.
	 */
	private static final String[] NO_EXTENSIONS = null;
	/**
	 * All extensions in these tables are lowercase, matching the lowercased lookup keys; a value
	 * repeated within one array, as "svg" is here, just maps to the same entry again.
	 */
	private static final String[] IMAGE_EXTENSIONS = new String[] {
		"ico","gif","jpg","png","bm","bmp","dib","tif","tiff","tga","wbm","wbmp","jpeg","jps","pcx","cdr","rle","svg",
		"svgz","jp2","j2c","j2k","jpc","jpx","jif","jpe","mac","pcd","psd","xbm","emf","wmf","pct","pbm","psp",
		"pspimage","fif","g3","jfif","jfif-tbni","pgm","pic","pict","pm","pnm","ppm","qif","qti","qtif",
		"ras","rast","rf","rgb","svf","svg","x-png"
        };	
	private static final String[] AUDIO_EXTENSIONS = new String[] {
		"mp1","mp2","mp3","mpu","mpa","mpga","m4a","m4p","m4b","m4r","aac","amr","awb","mid","midi","wav","wave",
		"wma","mmf","xmf","mxmf","aif","aiff","aifc","ogg","oga","ac3","au","nrt","qcp","rmf","pmr","cmf","imy",
		"emy","ra","ram","gsd","gsm","it","jam","kar","la","lam","mod","my","pfunk","rmi","rmm","rmp","rng",
		"s3m","sid","snd"
		};
	private static final String[] VIDEO_EXTENSIONS = new String[] {
		"3gp","3g2","3gpp","3gp2","3gpp2","mpg","mpeg","mp4","m4v","flv","f4v","f4p","f4a","f4b","rm","rv",
		"rmvb","wmv","asf","avi","mov","qt","qtc","afl","asx","avs",
		"dif","dl","dv","dvi","fli","gl","isu","mjpg","movie",
		"mv","scm"
		};
	private static final String[] ARCHIVE_EXTENSIONS = new String[] {
		"zip","gzip","gz","z","tar","tgz","taz","rar","bz","boz","bz2","cab","7z","lha","lhz","lzh","lhx",
		"acd","arj","arc","ace","deb","pak","rpm","zoo","gtar","lzma","lzx","shar"
		};
	private static final String[] ARCHIVE_ISO_EXTENSIONS = new String[] {
		"iso","img","bin","mdf","nrg","cdi","daa","dmg","cdi","b5i","bwi","pdi","uif","dump"
		};
	private static final String[] DOC_EXTENSIONS = new String[] {"txt","log","nfo","chm","hlp","boo","book","lst","list","ltx","tsv"};
	private static final String[] DOC_WEB_EXTENSIONS = new String[] {
		"htm","html","htmls","htt","xml","xhtml","mhtml","shtml","css","url","kmz",
		"kml","hta","acgi"
		};
	private static final String[] DOC_CODE_EXTENSIONS = new String[] {
		"bas","cs","cpp","c","cc","c++","cxx","h","hh","hpp","pl","pm","cgi","php","php3","php4","php5","ph3","ph4","ph5",
		"java","jav","jsp","js","vbs","vbe","vb","asp","aspx","manifest","xaml","csproj","vbproj","vsmacros",
		"rb","rbw","py","pyw","pyc","pyo","pyd","s","asm","lsp","pas","p","tcl"
		};
	private static final String[] DOC_ADOBE_EXTENSIONS = new String[] {"pdf","ps","eps","epi","ai","epsf","epsi"};
	private static final String[] DOC_CONFIG_EXTENSIONS = new String[] {
		"ini","inf","conf","config","cfg","reg","prop","properties","ins","isp"
		};
	private static final String[] DOC_OFFICE_EXTENSIONS = new String[] {
		"dotx","dotm","dot","doc","docx","docm","odt","rt","rtf","rtx","wpd","wps","xls","xlsx","xlsm","csv","mdb","ods",
		"xltx","xltm","xlt","dbf","ppt","pptx","pptm","ppsx","pps","ppsm","pwz","wri"
		};
	private static final String[] APP_EXTENSIONS = new String[] {"sis","sisx","exe","com","swf","app","msc","msi","pif","scr","hqx","pyc"};
	private static final String[] APP_JAVA_EXTENSIONS = new String[] {"jar","jad","alx","cod","war","ear","class"};
	private static final String[] APP_SCRIPT_EXTENSIONS = new String[] {
		"sh","rc","bat","csh","ksh","mst","cmd","ws","wsf","bsh","el","hlb","plx","rexx","tcsh","zsh"
		};
	private static final String[] APP_ANDROID_EXTENSIONS = new String[] {"apk","dex","odex"};
	private static final String[] APP_LIBRARY_EXTENSIONS = new String[] {
		"lib","dll","ocx","so","a","la","library","dylib","cpl"
		};
	private static final String[] FONT_EXTENSIONS = new String[] {"ttf","ttc","fon","fnt","font","fot","otf","pfm","pfb"};
	private static final String[] THEME_EXTENSIONS = new String[] {"thm","nth","utz","mif","sdt","col","scs"};
	private static final String[] DATABASE_EXTENSIONS = new String[] {"db","dat","bak","bk","idx","mdf","dbf"};
	
	/**
	 * Order matters twice. First, an extension listed under two types ends up with the later
	 * entry: "mdf" maps to DATABASE rather than ARCHIVE_ISO, and "pyc" maps to APP rather than
	 * DOC_CODE. Second, UNKNOWN must stay last, because UNKNOWN_TYPE takes the final slot.
	 */
	private static final FileTypeEntry[] TYPES = new FileTypeEntry[] {
		new FileTypeEntry(FileType.IMAGE, R.drawable.file_image, IMAGE_EXTENSIONS),
		new FileTypeEntry(FileType.AUDIO, R.drawable.file_audio, AUDIO_EXTENSIONS),
		new FileTypeEntry(FileType.VIDEO, R.drawable.file_video, VIDEO_EXTENSIONS),
		
		new FileTypeEntry(FileType.ARCHIVE, R.drawable.file_archive, ARCHIVE_EXTENSIONS),
		new FileTypeEntry(FileType.ARCHIVE_ISO, R.drawable.file_archive_iso, ARCHIVE_ISO_EXTENSIONS),
		
		new FileTypeEntry(FileType.DOC, R.drawable.file_doc, DOC_EXTENSIONS),
		new FileTypeEntry(FileType.DOC_WEB, R.drawable.file_doc_web, DOC_WEB_EXTENSIONS),
		new FileTypeEntry(FileType.DOC_CODE, R.drawable.file_doc_code, DOC_CODE_EXTENSIONS),
		new FileTypeEntry(FileType.DOC_ADOBE, R.drawable.file_doc_adobe, DOC_ADOBE_EXTENSIONS),
		new FileTypeEntry(FileType.DOC_CONFIG, R.drawable.file_doc_config, DOC_CONFIG_EXTENSIONS),
		new FileTypeEntry(FileType.DOC_OFFICE, R.drawable.file_doc_office, DOC_OFFICE_EXTENSIONS),
		
		new FileTypeEntry(FileType.APP, R.drawable.file_app, APP_EXTENSIONS),
		new FileTypeEntry(FileType.APP_JAVA, R.drawable.file_app_java, APP_JAVA_EXTENSIONS),
		new FileTypeEntry(FileType.APP_SCRIPT, R.drawable.file_app_script, APP_SCRIPT_EXTENSIONS),
		new FileTypeEntry(FileType.APP_ANDROID, R.drawable.file_app_android, APP_ANDROID_EXTENSIONS),
		new FileTypeEntry(FileType.APP_LIBRARY, R.drawable.file_app_library, APP_LIBRARY_EXTENSIONS),
		
		new FileTypeEntry(FileType.FONT, R.drawable.file_font, FONT_EXTENSIONS),
		new FileTypeEntry(FileType.THEME, R.drawable.file_theme, THEME_EXTENSIONS),
		new FileTypeEntry(FileType.DATABASE, R.drawable.file_database, DATABASE_EXTENSIONS),
		new FileTypeEntry(FileType.UNKNOWN, R.drawable.file_unknown, NO_EXTENSIONS)
		};

	
	
	/**
	 * Fallback for extension lookups that miss; it is the UNKNOWN entry only while that entry
	 * stays last in TYPES.
	 */
	private static final FileTypeEntry UNKNOWN_TYPE = TYPES[TYPES.length - 1];
	private static final LazyItemCache ICON_CACHE = new LazyItemCache();
	/**
	 * Filled once in the static initializer and only read afterwards; its single null key holds
	 * the UNKNOWN entry.
	 */
	private static final HashMap<String, FileTypeEntry> EXTENSION_MAP = new HashMap<String, FileTypeEntry>();
	/**
	 * Resolved once at class load, so the path comparisons below never see storage locations that
	 * change later.
	 */
	private static final Path ROOT_PATH;
	private static final Path DATA_PATH;
	private static final Path CACHE_PATH;
	private static final Path SDCARD_PATH;
	
	
	
	// ###############################################################################
	// ### STATIC INITIALIZER
	// ###############################################################################

	static
	{
		FileTypeEntry mType;
		int i;
		
		// The loop relies on TYPES and EXTENSION_MAP already being set, which holds because their
		// declarations come before this block in textual order.
		for (i = 0; i < TYPES.length; i++)
		{
			mType = TYPES[i];
			if (mType.extensions != null)
			{
				for (String mExt: mType.extensions)
				{
					// put replaces the value of a repeated key, which is why a later entry in
					// TYPES wins over an earlier one.
					EXTENSION_MAP.put(mExt, mType);
				}
			}
			else
			{
				// HashMap accepts a null key; this is how a null extension resolves to UNKNOWN.
				EXTENSION_MAP.put(null, mType);
			}
		}

		ROOT_PATH = new Path(Environment.getRootDirectory().getAbsolutePath());
		DATA_PATH = new Path(Environment.getDataDirectory().getAbsolutePath());
		CACHE_PATH = new Path(Environment.getDownloadCacheDirectory().getAbsolutePath());
		SDCARD_PATH = new Path(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	// ###############################################################################
	// ### ICONS
	// ###############################################################################	
	
	/**
	 * GetGhostIcon.
	 * 
	 * @return				The ghost icon
	 */
	private static final Drawable getGhostIcon()
	{
		return (Drawable)ICON_CACHE.get(R.drawable.file_ghost);
	}
	
	/**
	 * GetIcon.
	 * 
	 * @param entry			The file or folder
	 * @return				The icon
	 */
	public static final Drawable getIcon(final FileEntry entry)
	{
		// A null entry gets the ghost icon. Otherwise validity selects isFile and being a directory
		// selects isDirectory.
		return (entry != null) ? getIconByMode(entry, entry.isValid(), entry.isDirectory()) : getGhostIcon();
	}
	
	/**
	 * GetIcon.
	 * 
	 * @param entry			The file or folder
	 * @param isFile			Whether the entry is a valid file
	 * @param isDirectory	Whether the entry is a folder
	 * @return				The icon
	 */
	public static final Drawable getIconByMode(FileEntry entry, boolean isFile, boolean isDirectory)
	{
		final FileName mName;
		final FileTypeEntry mType;
		final Path mPath;

		if (entry != null)
		{
			// When isFile is true, isDirectory is ignored. The icon then comes from the extension even
			// for a directory.
			if (isFile)
			{
				mName = (entry != null) ? entry.getFileName() : null;
				// Lowercasing makes matching case-insensitive: if the extension comes back as
				// "JPG", it becomes "jpg" and finds the IMAGE entry. A null name looks up the null
				// key and gets UNKNOWN's entry.
				mType = EXTENSION_MAP.get((mName != null) ? mName.getExtension(true).toLowerCase() : null);
				// Any extension not in the table makes the map return null, so the UNKNOWN icon is
				// used.
				return (Drawable)ICON_CACHE.get((mType != null) ? mType.iconResource : UNKNOWN_TYPE.iconResource);
			}
			else if (isDirectory)
			{
				// Special folder icons apply only to entries whose folder is the LocalFileSystem
				// singleton, compared by identity; entries from other file systems get path_none.
				if ((entry != null) && (entry.getFolder() == LocalFileSystem.getInstance()))
				{
					mPath = entry.getFullPath();
					// The paths are checked in this order, so a path equal to more than one
					// constant gets the first match's icon; getLocationType uses the same order.
					if (ROOT_PATH.equals(mPath))
					{
						return (Drawable)ICON_CACHE.get(R.drawable.path_root);
					}
					else if (DATA_PATH.equals(mPath))
					{
						return (Drawable)ICON_CACHE.get(R.drawable.path_data);
					}
					else if (CACHE_PATH.equals(mPath))
					{
						return (Drawable)ICON_CACHE.get(R.drawable.path_cache);
					}
					else if (SDCARD_PATH.equals(mPath))
					{
						return (Drawable)ICON_CACHE.get(R.drawable.path_external);
					}
				}
				
				// Reached by any directory that is not local or is not one of the four known
				// folders.
				return (Drawable)ICON_CACHE.get(R.drawable.path_none);
			}
			else
			{
				// Reached when the caller passes neither isFile nor isDirectory, for example an
				// entry reported invalid that is not a folder.
				return getGhostIcon();
			}
		}
		else
		{
			return getGhostIcon();
		}
	}
	
	
	// ###############################################################################
	// ### GET LOCATION TYPE
	// ###############################################################################
	
	/**
	 * GetLocationType.
	 * 
	 * @param path		The file path
	 * @return			The location type
	 */
	public static final LocationType getLocationType(final FileEntry path)
	{
		Path mPath;

		// isDirectory is not checked, so only the full path decides the result; null or non-local
		// entries fall through to NORMAL.
		if ((path != null) && (path.getFolder() == LocalFileSystem.getInstance()))
		{
			mPath = path.getFullPath();
			if (ROOT_PATH.equals(mPath))
			{
				return LocationType.SYSTEM;
			}
			else if (DATA_PATH.equals(mPath))
			{
				return LocationType.DATA;
			}
			else if (CACHE_PATH.equals(mPath))
			{
				return LocationType.CACHE;
			}
			else if (SDCARD_PATH.equals(mPath))
			{
				return LocationType.SDCARD;
			}
		}
		
		return LocationType.NORMAL;
	}
	
	
	// ###############################################################################
	// ### GET FILE TYPE
	// ###############################################################################
	
	/**
	 * GetFileType.
	 * 
	 * @param entry		The file
	 * @return			The file type
	 */
	public static final FileType getFileType(final FileEntry entry)
	{
		final FileName mName;
		final FileTypeEntry mType;
		
		// Same lookup as the file branch of getIconByMode, but it returns the FileType instead of
		// an icon. A null entry or a missing name reaches UNKNOWN through the null key, and an
		// unlisted extension reaches it through UNKNOWN_TYPE.
		mName = (entry != null) ? entry.getFileName() : null;
		mType = EXTENSION_MAP.get((mName != null) ? mName.getExtension(true).toLowerCase() : null);
		return (mType != null) ? mType.type : UNKNOWN_TYPE.type;
	}
}
