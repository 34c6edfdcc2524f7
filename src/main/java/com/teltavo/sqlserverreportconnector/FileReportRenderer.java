/*
 * Writes a report's raw bytes to a file in a fixed directory. The name is built from the base
 * name, an optional timestamp suffix set earlier through setTimeStamp, and the format's extension.
 * The file from the last successful render is kept for getLastExportedFile.
 */
package com.teltavo.sqlserverreportconnector;

import com.teltavo.utils.FileHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Report renderer for exporting report to the specified file.
 */
public class FileReportRenderer implements IReportRenderer {
	
	private final File directory;
	private final String fileName;
	private File exportedFile;
	private DateTime dateTime;
	
	/**
	 * Creates renderer that will export report data
	 * into the specified file in the specified directory.
	 */
	public FileReportRenderer(File directory, String fileName) {
		this.directory = directory;
		this.fileName = fileName;
	}

	@Override
	public void render(Report report) throws RenderingException {
		try {
			// With no timestamp the base name is used alone; otherwise an underscore and the
			// helper's date-time suffix are appended.
			String fileNamePrefix = dateTime == null ? fileName : fileName + "_" + FileHelper.getDateTimeForNameSuffix(dateTime);
			File file = new File(directory, fileNamePrefix + "." + report.getFormat().getExtension());
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream buffer = new BufferedOutputStream(fos);
			try {
				buffer.write(report.getRawContent());
				buffer.close();
			}
			finally {
				fos.close();
			}
			// Set only after the write and close succeed, so a failed render leaves the previous
			// file reported.
			exportedFile = file;
		}
		catch(IOException e) {
			throw new RenderingException(e.getMessage(), e);
		}
		
	}

	
	public File getLastExportedFile() {
		return exportedFile;
	}
	
	public void setTimeStamp(DateTime dateTime) {
		this.dateTime = dateTime;	
	}
	
}
