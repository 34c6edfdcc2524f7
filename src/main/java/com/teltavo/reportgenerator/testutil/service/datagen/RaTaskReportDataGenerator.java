/*
 * Builds risk-analysis report data from the schema's RA table generators and writes four reports
 * per call, one for each risk model suffix. Three static counters hand out asset detail, factor
 * asset detail and period ids. init seeds each counter one below its configured start. The
 * counters travel to the table generators through the parameter map, so ids keep rising across
 * reports and portfolios. Report ids come from the shared REPORT_DATA_ID counter.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RaTaskReportDataGenerator implements TaskReportDataGenerator {
	/**
	 * Static, so shared by every instance in the JVM; each call to init resets them.
	 */
	private static final AtomicInteger ASSET_DETAILS_ID_GEN = new AtomicInteger();
	private static final AtomicInteger FACTOR_ASSET_DETAILS_ID_GEN = new AtomicInteger();
	private static final AtomicInteger PERIOD_ID_GEN = new AtomicInteger();

	@Override
	public void init(ReportDataParameters param) {
		ASSET_DETAILS_ID_GEN.set(param.getStartAssetDetailsId() - 1);
		// Both asset counters start from the same configured asset detail id.
		FACTOR_ASSET_DETAILS_ID_GEN.set(param.getStartAssetDetailsId() - 1);
		PERIOD_ID_GEN.set(param.getStartPeriodId() - 1);
	}

	/**
	 * The four reports share every parameter except the risk model name. Returns 4 so the caller
	 * can total the reports written.
	 */
	public int generate(DatabaseSchemaDescription dbSchema, ReportDataParameters param, ReportDataWriter dataWriter) throws IOException {
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "MH"));
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "MH-S"));
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "SH"));
		dataWriter.writeReport(dbSchema, generate(dbSchema, param, param.getRiskModelFamily() + "SH-S"));
		return 4;
	}

	/**
	 * Unlike the PA path, the day count is always numRaDays, frequency is always Daily, and
	 * benchmark and composite sizes are added to the map.
	 */
	protected ReportData generate(DatabaseSchemaDescription dbSchema, ReportDataParameters param, String riskModelName) {
		List<TableDataGenerator> tableDataGenerators = dbSchema.getRaTableGenerators();

		ReportData reportData = new ReportData();
		ReportDataGeneratorParameters parameters = new ReportDataGeneratorParameters();
		parameters.put(ReportDataGeneratorParameters.RISK_MODEL, riskModelName);
		parameters.put(ReportDataGeneratorParameters.NUM_ASSETS, param.getNumAssets());
		parameters.put(ReportDataGeneratorParameters.BENCHMARK_SIZE, param.getBenchmarkSize());
		parameters.put(ReportDataGeneratorParameters.COMPOSITE_SIZE, param.getCompositeSize());
		parameters.put(ReportDataGeneratorParameters.NUM_DAYS, param.getNumRaDays());
		parameters.put(ReportDataGeneratorParameters.FACTOR_TYPES_STARTING_ID, ReportDataGeneratorParameters.DEFAULT_FACTOR_TYPES_STARTING_OFFSET);
		parameters.put(ReportDataGeneratorParameters.PORTFOLIO_ID, param.getPortfolioName());
		parameters.put(ReportDataGeneratorParameters.FREQUENCY, "Daily");
		// The counter objects themselves go into the map rather than their current values, so any
		// advance made by a table generator carries into the next report.
		parameters.put(ReportDataGeneratorParameters.ASSET_DETAILS_ID_GEN, ASSET_DETAILS_ID_GEN);
		parameters.put(ReportDataGeneratorParameters.FACTOR_ASSET_DETAILS_ID_GEN, FACTOR_ASSET_DETAILS_ID_GEN);
		parameters.put(ReportDataGeneratorParameters.PERIOD_ID_GEN, PERIOD_ID_GEN);

		int reportDataId = ReportDataParameters.REPORT_DATA_ID.incrementAndGet();
		for (TableDataGenerator dataGenerator : tableDataGenerators) {
			List<ReportTableData> tableData = dataGenerator.getReportData(reportDataId, parameters);
			reportData.addTableData(dataGenerator.getTableName(), tableData);
		}

		return reportData;
	}
}
