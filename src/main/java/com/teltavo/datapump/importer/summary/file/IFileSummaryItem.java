package com.teltavo.datapump.importer.summary.file;

import org.joda.time.LocalDate;

/**
 * Interface for storing items used to summarize the import of a file
 */
public interface IFileSummaryItem
{
	/**
	 * Get the name of the dataitem that the file being summarized belongs
	 * to (eg: Securities, Portfolios, etc).
	 * 
	 * @return Data item name
	 */
	String getDataItemName();
	
	/**
	 * Set the name of the dataitem that the file being summarized belongs
	 * to (eg: Securities, Portfolios, etc).
	 * 
	 * @param dataItemName Data item name
	 */
	void setDataItemName(String dataItemName);
	
	/**
	 * Get the name of the file
	 * 
	 * @return File Name
	 */
	String getFileName();
	
	/**
	 * Set the name of the file
	 * 
	 * @param fileName File Name
	 */
	void setFileName(String fileName);
	
	/**
	 * Get the date of the data being summarized in the file.
	 * 
	 * @return Data item date
	 */
	LocalDate getDataItemDate();
	
	/**
	 * Set the date of the data being summarized in the file
	 * 
	 * @param dataItemDate Data item date
	 */
	void setDataItemDate(LocalDate dataItemDate);
	
}
