/*
 * Declares where an import sends its results: detail sets for assets, composite assets and files,
 * one task summary, and a call that waits for pending writes.
 */
package com.teltavo.datapump.importer.result.writer;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;

import java.util.Set;

/**
 * Interface for storing import results.
 */

public interface IImportResultsWriter {

	void writeAssetDetail(Set<PeriodEntityData> result);
	void writeCompositeAssetDetail(Set<PeriodEntityData> result);
	void writeFileSummaryDetail(Set<PeriodEntityData> result);
	void writeTaskSummary(PeriodSummaryData result);
	
	void waitUntilDone();

}
