/*
 * Implements the results writer with every method empty: any detail set or summary passed in is
 * dropped without being read, and waitUntilDone returns at once because nothing is ever pending.
 */
package com.teltavo.datapump.importer.result.writer;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;

import java.util.Set;

public class NullImportResultsWriter implements IImportResultsWriter {

	@Override
	public void writeFileSummaryDetail(Set<PeriodEntityData> result) {
	}
	
	@Override
	public void writeTaskSummary(PeriodSummaryData result) {
	}

	@Override
	public void writeAssetDetail(Set<PeriodEntityData> result) {
	}

	@Override
	public void waitUntilDone()
	{
	}

	@Override
	public void writeCompositeAssetDetail(Set<PeriodEntityData> result)
	{
	}

}
