package com.teltavo.datapump.importer.summary.file;

/**
 * Extends AbstractFileSummaryItem to store the import status of a vendor
 * data file, held as the display name of a FileImportStatus.
 */
public class TeltavoDataFileSummaryItem extends AbstractFileSummaryItem
{
	private String status;

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
