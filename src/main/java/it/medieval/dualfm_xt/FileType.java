package it.medieval.dualfm_xt;

public enum FileType
{
	IMAGE(0x00),
	AUDIO(0x01), 
	VIDEO(0x02), 

	ARCHIVE(0x03),
	DOC(0x04), 

	APP(0x05),
	
	FONT(0x06),
	THEME(0x07),
	DATABASE(0x08),
	
	UNKNOWN(0x09),
	
	//___ sub ___
	
	ARCHIVE_ISO(ARCHIVE, 0x01),
	
	DOC_WEB(DOC, 0x01),
	DOC_CODE(DOC, 0x02),
	DOC_ADOBE(DOC, 0x03),
	DOC_CONFIG(DOC, 0x04),
	DOC_OFFICE(DOC, 0x05),

	APP_JAVA(APP, 0x01),
	APP_SCRIPT(APP, 0x02),
	APP_ANDROID(APP, 0x03),
	APP_LIBRARY(APP, 0x04),
	;
	
	private final int code;



	/**
	 * Ctor.
	 * 
	 * @param id		The type id (unique within parent level)
	 */
	private FileType(int id)
	{
		// Top-level ids occupy the high 16 bits and leave the low 16 bits at zero. For example,
		// DOC is 0x40000.
		this.code = (id & 0xFFFF) << 16;
	}
	
	/**
	 * Ctor.
	 * 
	 * @param parent		The parent tyoe.
	 * @param id			The type id (unique within parent level)
	 */
	private FileType(FileType parent, int id)
	{
		// A subtype keeps its parent's high bits and puts its own id in the low bits. For example,
		// DOC_OFFICE is 0x40000 | 5 = 0x40005.
		this.code = parent.code | (id & 0xFFFF);
	}
	
	
	
	/**
	 * GetCode.
	 * 
	 * @param type		The type
	 * @return			The specified file type code
	 */
	public static final int getCode(FileType type)
	{
		return type.code;
	}
	
	/**
	 * FromCode.
	 * 
	 * @param code		The code to parse
	 * @return			The corresponding file type or UNKNOWN if not found
	 */
	public static final FileType fromCode(final int code)
	{
		for (FileType mType: values())
		{
			// IMAGE has code 0, so 0 decodes to IMAGE, not UNKNOWN.
			if (mType.code == code)
			{
				return mType;
			}
		}
		
		return UNKNOWN;
	}
	
	/**
	 * GetParent.
	 * 
	 * @return		The parent type or itself if top-level or UNKNOWN
	 */
	public final FileType getParent()
	{
		// This indexes by declaration order, so each top-level id must equal its ordinal. DOC_WEB
		// gives 0x40001 >>> 16 = 4, which is DOC.
		return values()[code >>> 16];
	}
}
