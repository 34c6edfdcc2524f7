/*
 * Orders data names by the last-modified time of the file each name resolves to, for a fixed
 * directory, data type and date, oldest first.
 */
package com.teltavo.datapump.parser;

import java.io.File;
import java.util.Comparator;

import org.joda.time.LocalDate;

public	class FileTimestampComparator implements Comparator<String> {
	
	private final String dataDir;
	private final TeltavoDataType dbType;
	private final LocalDate date;

	public FileTimestampComparator(String dataDir, TeltavoDataType dbType, LocalDate date) {
		this.dataDir = dataDir;
		this.dbType = dbType;
		this.date = date;
	}

	@Override
	public int compare(String a, String b) {
		String filePathA = dbType.getFilePath(dataDir, a, date);
		String filePathB = dbType.getFilePath(dataDir, b, date);
		File fileA = new File(filePathA);
		File fileB = new File(filePathB);
		// File.lastModified gives 0 for a missing file, so names without a file sort before all
		// existing ones.
		return fileA.lastModified() < fileB.lastModified() ? -1 : fileA.lastModified() == fileB.lastModified() ? 0 : 1;
	}

}
