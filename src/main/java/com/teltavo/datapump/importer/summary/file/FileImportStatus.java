package com.teltavo.datapump.importer.summary.file;

/**
 * Enum used to store file import status.
 */
public enum FileImportStatus
{
	/**
	 * valueOfDisplayName matches against these display names, so renaming one changes which
	 * strings parse.
	 */
	SUCCESS("Success"),
	MISSING("Missing"),
	CORRUPT("Corrupt");
	
	//Human readable name for enum value
	private String displayName;
	
	FileImportStatus(String displayName)
	{
		this.displayName = displayName;
	}
	
	/**
	 * Converts the given string into a FileImportStatus object, 
	 * based off case-insensitive equality of the string to the displayName
	 * of the enum.
	 * 
	 * @param displayName Display name that that should correspond to one of the members of this enum
	 * @return Corresponding FileImportStatus object, or null if none matches.
	 */
	public static FileImportStatus valueOfDisplayName(String displayName)
	{
		FileImportStatus fis = null;
		// A null argument throws NullPointerException here. A string that matches nothing returns
		// null rather than throwing.
		if (displayName.equalsIgnoreCase(FileImportStatus.SUCCESS.displayName))
		{
			fis = FileImportStatus.SUCCESS;
		}
		else if (displayName.equalsIgnoreCase(FileImportStatus.MISSING.displayName))
		{
			fis = FileImportStatus.MISSING;
		}
		else if (displayName.equalsIgnoreCase(FileImportStatus.CORRUPT.displayName))
		{
			fis = FileImportStatus.CORRUPT;
		}
		
		return fis;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
}
