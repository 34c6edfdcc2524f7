/*
 * Builds performance-attribution report data from a table-generator list that the subclass picks,
 * and hands each report to a writer. The public generate calls the protected generate three times;
 * each call fills a fresh parameter map, builds one report and passes it to the writer. Subclasses
 * supply only getTableGenerators. Each report takes a new id from the static REPORT_DATA_ID
 * counter, so ids keep rising across all task generators and calls in a run.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;

import java.io.IOException;
import java.util.List;

public abstract class AbstractPaTaskReportDataGenerator implements TaskReportDataGenerator {

	/**
	 * Writes three reports per call, all with the same risk model name, sharing the PA day count: 21
	 * and 60 days, and the rest for the first (125 at the default of 206). It returns 3 so the
	 * caller can total the reports written.
	 */
	public int generate(DatabaseSchemaDescription dbSchema, ReportDataParameters param, ReportDataWriter dataWriter) throws IOException {
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "MH", param.getNumPaDays() - 21 - 60));
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "MH", 21));
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "MH", 60));
		return 3;
	}

	/**
	 * Builds one report: fills a new parameter map, takes the next shared report id, then asks
	 * each table generator in list order for rows under that id and merges them by table name.
	 */
	protected ReportData generate(DatabaseSchemaDescription dbSchema, ReportDataParameters param, String riskModelName, int numDays) {
		List<TableDataGenerator> tableDataGenerators = getTableGenerators(dbSchema);

		ReportData reportData = new ReportData();
		ReportDataGeneratorParameters parameters = new ReportDataGeneratorParameters();
		parameters.put(ReportDataGeneratorParameters.RISK_MODEL, riskModelName);
		parameters.put(ReportDataGeneratorParameters.NUM_ASSETS, param.getNumAssets());
		parameters.put(ReportDataGeneratorParameters.NUM_DAYS, numDays);
		parameters.put(ReportDataGeneratorParameters.FACTOR_TYPES_STARTING_ID, ReportDataGeneratorParameters.DEFAULT_FACTOR_TYPES_STARTING_OFFSET);
		parameters.put(ReportDataGeneratorParameters.PORTFOLIO_ID, param.getPortfolioName());
		// Frequency depends on the day count alone, so with numPaDays of 141 the first report also
		// gets 60 days and is marked Monthly.
		parameters.put(ReportDataGeneratorParameters.FREQUENCY, numDays == 60 ? "Monthly":"Daily");

		// Every table in this report shares one id; because the counter is static, the value
		// depends on every report built earlier in the run.
		int reportDataId = ReportDataParameters.REPORT_DATA_ID.incrementAndGet();
		for (TableDataGenerator dataGenerator : tableDataGenerators) {
			List<ReportTableData> tableData = dataGenerator.getReportData(reportDataId, parameters);
			reportData.addTableData(dataGenerator.getTableName(), tableData);
		}

		return reportData;
	}

	/**
	 * Chooses which of the schema's generator lists feed each PA report.
	 */
	protected abstract List<TableDataGenerator> getTableGenerators(DatabaseSchemaDescription dbSchema);
}
