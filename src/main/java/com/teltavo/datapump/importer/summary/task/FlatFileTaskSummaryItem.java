/*
 * Task summary for a flat-file import, holding the counts of files requested and imported plus a
 * list of (date, text) pairs appended one at a time through addDataElementsImported.
 */
package com.teltavo.datapump.importer.summary.task;

import com.teltavo.utils.Pair;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

public class FlatFileTaskSummaryItem extends AbstractTaskSummaryItem {

	/**
	 * Stays 0 until set; nothing here checks it against the imported count.
	 */
	private int numberOfFilesRequested;
	private final List<Pair<LocalDate, String>> dataElementsImported = Lists.newArrayList();
	private int numberOfFilesImported;

	public int getNumberOfFilesRequested() {
		return numberOfFilesRequested;
	}

	public void setNumberOfFilesRequested(int numberOfFilesRequested) {
		this.numberOfFilesRequested = numberOfFilesRequested;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers show up in this
	 * summary.
	 */
	public List<Pair<LocalDate, String>> getDataElementsImported() {
		return dataElementsImported;
	}

	public void addDataElementsImported(Pair<LocalDate, String> filesImported) {
		dataElementsImported.add(filesImported);
	}

	/**
	 * @return the numberOfFilesImported
	 */
	public int getNumberOfFilesImported() {
		return numberOfFilesImported;
	}

	/**
	 * @param numberOfFilesImported
	 *            the numberOfFilesImported to set
	 */
	public void setNumberOfFilesImported(int numberOfFilesImported) {
		this.numberOfFilesImported = numberOfFilesImported;
	}
}
