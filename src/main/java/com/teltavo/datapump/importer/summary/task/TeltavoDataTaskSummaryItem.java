package com.teltavo.datapump.importer.summary.task;

import com.teltavo.datapump.importer.derby.command.chain.BulkTeltavoDataImporterParameters;

/**
 * Summary for one import task. The bulk importer parameters are stored in bulkDerbyParameters but
 * reached only through get/setBulkTeltavoDataParameters.
 */
public class TeltavoDataTaskSummaryItem extends AbstractTaskSummaryItem {
	
	private String assetMaster;
	private BulkTeltavoDataImporterParameters bulkDerbyParameters;

	public String getAssetMaster() {
		return this.assetMaster;
	}

	public void setAssetMaster(String assetMaster) {
		this.assetMaster = assetMaster;
	}

	public BulkTeltavoDataImporterParameters getBulkTeltavoDataParameters() {
		return this.bulkDerbyParameters;
	}

	public void setBulkTeltavoDataParameters(
			BulkTeltavoDataImporterParameters bulkDerbyParameters) {
		this.bulkDerbyParameters = bulkDerbyParameters;
	}

	
}
