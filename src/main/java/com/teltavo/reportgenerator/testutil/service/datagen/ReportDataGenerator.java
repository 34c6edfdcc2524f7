/*
 * Drives report generation over one schema. init must run first so each task generator can seed
 * its id counters. generateReports then runs the parameters' task generators in list order and
 * totals the reports they say they wrote. generateReport and generateStaticData build a single
 * report from the dynamic or static generators using fixed parameters.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;

import java.io.IOException;
import java.util.List;

public class ReportDataGenerator {
	private final DatabaseSchemaDescription dbSchema;

	public ReportDataGenerator(DatabaseSchemaDescription dbSchema) {
		this.dbSchema = dbSchema;
	}

	public void init(ReportDataParameters dataParam) {
		List<TaskReportDataGenerator> taskReportDataGenerators = dataParam.getTaskReportDataGenerators();
		for (TaskReportDataGenerator dataGenerator : taskReportDataGenerators) {
			dataGenerator.init(dataParam);
		}
	}

	/**
	 * Each report reaches the writer as soon as it is built; this method only sums the counts the
	 * task generators return.
	 */
	public int generateReports(ReportDataParameters param, ReportDataWriter dataWriter) throws IOException {
		List<TaskReportDataGenerator> taskReportDataGenerators = param.getTaskReportDataGenerators();
		int reportsGenerated = 0;
		for (TaskReportDataGenerator dataGenerator : taskReportDataGenerators) {
			reportsGenerated += dataGenerator.generate(dbSchema, param, dataWriter);
		}
		return reportsGenerated;
	}

	public ReportData generateReport(int reportNumber) {
		List<TableDataGenerator> tableDataGenerators = dbSchema.getDynamicTableGenerators();
		return generateReportData(reportNumber, tableDataGenerators);
	}

	public ReportData generateStaticData() {
		List<TableDataGenerator> tableDataGenerators = dbSchema.getStaticTableGenerators();
		// Static data is built with report number -1 rather than an id from the shared counter.
		return generateReportData(-1, tableDataGenerators);
	}

	/**
	 * Uses fixed values (factor types from 1, 100 assets, 10 days, one risk model name) and sets
	 * no portfolio or frequency. A generator that asks for those keys through getRequired gets an
	 * IllegalStateException.
	 */
	protected ReportData generateReportData(int reportNumber, List<TableDataGenerator> tableDataGenerators) {
		ReportData reportData = new ReportData();

		ReportDataGeneratorParameters parameters = new ReportDataGeneratorParameters();
		parameters.put(ReportDataGeneratorParameters.FACTOR_TYPES_STARTING_ID, 1);
		parameters.put(ReportDataGeneratorParameters.RISK_MODEL, "WW21AxiomaMH");
		parameters.put(ReportDataGeneratorParameters.NUM_ASSETS, 100);
		parameters.put(ReportDataGeneratorParameters.NUM_DAYS, 10);

		for (TableDataGenerator dataGenerator : tableDataGenerators) {
			List<ReportTableData> tableData = dataGenerator.getReportData(reportNumber, parameters);
			reportData.addTableData(dataGenerator.getTableName(), tableData);
		}

		return reportData;
	}
}
