package com.teltavo.datapump.importer.summary.file;

/**
 * Extends AbstractFileSummaryItem to encapsulate more specific summary details
 * for flat file data (eg: securities). Stores the number of assets successfully loaded
 * and rejected.
 */
public class FlatFileFileSummaryItem extends AbstractFileSummaryItem
{

	/**
	 * The counts default to 0 and are never checked, so negative values are stored as given.
	 */
	private int numAssetsLoaded;
	private int numAssetsRejected;
	
	public int getNumAssetsLoaded() {
		return numAssetsLoaded;
	}
	public void setNumAssetsLoaded(int numAssetsLoaded) {
		this.numAssetsLoaded = numAssetsLoaded;
	}
	public int getNumAssetsRejected() {
		return numAssetsRejected;
	}
	public void setNumAssetsRejected(int numAssetsRejected) {
		this.numAssetsRejected = numAssetsRejected;
	}

}
