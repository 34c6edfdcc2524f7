/*
 * Holds the data item name, file name and data date that IFileSummaryItem requires, as plain
 * get/set properties that subclasses build on with their own counts or values.
 */
package com.teltavo.datapump.importer.summary.file;

import org.joda.time.LocalDate;

/**
 *  AbstractFileSummaryItem stores common fields relating to all file summary items
 *  
 */
public abstract class AbstractFileSummaryItem implements IFileSummaryItem
{
	private String dataItemName;
	/**
	 * No constructor sets these fields, so each stays null until its setter is called.
	 */
	private LocalDate dataItemDate;
	private String fileName;
	
	/** {@inheritDoc} */
	@Override
	public String getDataItemName()
	{
		return dataItemName;
	}
	
	/** {@inheritDoc} */
	@Override
	public void setDataItemName(String dataItemName)
	{
		this.dataItemName = dataItemName;
		
	}

	/** {@inheritDoc} */
	@Override
	public String getFileName()
	{
		return fileName;
	}

	/** {@inheritDoc} */
	@Override
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/** {@inheritDoc} */
	@Override
	public LocalDate getDataItemDate()
	{
		return dataItemDate;
	}

	/** {@inheritDoc} */
	@Override
	public void setDataItemDate(LocalDate dataItemDate)
	{
		this.dataItemDate = dataItemDate;
	}
}
