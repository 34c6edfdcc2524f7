/*
 * Adds composite-specific output to the asset detail report step. After the parent's processing,
 * it writes a composite CSV report when a report path is set. It then converts the composite
 * detail items held in the import result into keyed period-entity records, clears those items from
 * the result, and passes the records to the results writer. The context's import result must be a
 * CompositeFlatFileImportResult, because it is cast without a check both here and in the CSV step.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.result.CompositeAssetDetailItem;
import com.teltavo.datapump.importer.result.CompositeFlatFileImportResult;
import com.teltavo.datapump.importer.result.ResultUtil;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ImporterCompositeAssetDetailReportCommand extends ImporterAssetDetailReportCommand {
	public ImporterCompositeAssetDetailReportCommand(String taskName, IDataController dc, FlatFileImporterParameters params, IImportResultsWriter importResultsWriter) {
		super(taskName, dc, params, importResultsWriter);
	}

	@Override
	protected void process(ImporterCommandContext context) {
		// The parent's processing runs first, and the composite CSV is written before the items
		// are converted and cleared, so the report still sees every item.
		super.process(context);
		writeCompositeCsvResults(context);
		CompositeFlatFileImportResult importResult = (CompositeFlatFileImportResult) getResult(context);
		Set<PeriodEntityData> result = getPeriodEntityDataFromCompositeAssetDetails(importResult.getCompositeAssetDetailItems());
		// Items are cleared only after they have been converted. When this command runs once per
		// date against the same import result, as the multi-composite parse command does, clearing
		// keeps earlier dates' items from being converted and written again.
		importResult.wipeOutCompositeAssetDetailItemList();
		importResultsWriter.writeCompositeAssetDetail(result);
	}

	private void writeCompositeCsvResults(ImporterCommandContext context) {
		DateTime dt = getReportDate(context);
		sendStartMessage(dt);
		String reportPath = params.getReportPath();
		// A null or empty path skips only the CSV file; the period-entity records are still built
		// and written in process.
		if (StringUtils.isEmpty(reportPath)) {
			sendNoReportMessage();
		} else {
			try {
				ResultUtil.writeCompositeAssetDetailReport(getTaskName(), dt.toLocalDateTime(), (CompositeFlatFileImportResult) getResult(context), reportPath, true);
			} catch (IOException e) {
				sendErrorMessage(e);
			}
		}
	}

	private Set<PeriodEntityData> getPeriodEntityDataFromCompositeAssetDetails(List<CompositeAssetDetailItem> compositeAssetDetailItems) {
		Set<PeriodEntityData> result = Sets.newHashSet();
		// The loop holds this command's monitor, so two threads converting through the same
		// instance run one after the other.
		synchronized (this) {
			for (CompositeAssetDetailItem compositeAssetDetailItem : compositeAssetDetailItems) {
				Map<String, Object> assetData = Maps.newHashMap();
				assetData.put("dataItemName", compositeAssetDetailItem.getCompositeName());
				// A missing date is stored as an empty string in the data map, while the key below
				// falls back to the current date.
				assetData.put("dataItemDate", compositeAssetDetailItem.getDate() != null ? compositeAssetDetailItem.getDate().toString() : "");
				assetData.put("inputSourceFile", compositeAssetDetailItem.getInputFile());
				assetData.put("inputIdentifier", compositeAssetDetailItem.getInputID());
				assetData.put("status", compositeAssetDetailItem.getStatus());
				assetData.put("reasonForRejection", compositeAssetDetailItem.getReasonForRejection());
				assetData.put("constituentsAccepted", compositeAssetDetailItem.getConstituentsAccepted());
				assetData.put("constituentsRejected", compositeAssetDetailItem.getConstituentsRejected());

				PeriodEntityDataKey pEntityKey = new PeriodEntityDataKey(compositeAssetDetailItem.getCompositeName() + compositeAssetDetailItem.getLineNumber().toString(), compositeAssetDetailItem.getDate() != null ? compositeAssetDetailItem.getDate() : new LocalDate());
				PeriodEntityData elem = new PeriodEntityData(pEntityKey, assetData);
				result.add(elem);
			}
		}

		return result;
	}
}
