/*
 * Holds the run settings shared by all task generators, together with the list of those
 * generators. The constructor always registers the RA, factor PA and returns PA generators in that
 * order, which sets the order in which reports are written. All fields except portfolioName are
 * fixed at construction; portfolioName is changed before each generateReports pass.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReportDataParameters {
	/**
	 * A static counter shared by the task generators for report ids. It outlives any instance, so
	 * its value carries over unless a caller sets it before a run.
	 */
	public static final AtomicInteger REPORT_DATA_ID = new AtomicInteger();

	private final int numAssets;
	private final int benchmarkSize;
	private final int compositeSize;
	private final String riskModelFamily;
	/**
	 * Null until setPortfolioName is called; each report's parameters take it as the portfolio id.
	 */
	private String portfolioName;
	private final int startReportDataId;
	private final int startAssetDetailsId;
	private final int startPeriodId;
	private final int numRaDays;
	private final int numPaDays;
	private final List<TaskReportDataGenerator> taskReportDataGenerators;

	public ReportDataParameters(int numAssets, int benchmarkSize, int compositeSize, String riskModelFamily, int startReportDataId, int startAssetDetailsId, int startPeriodId, int numRaDays, int numPaDays) {
		this.numAssets = numAssets;
		this.benchmarkSize = benchmarkSize;
		this.compositeSize = compositeSize;
		this.riskModelFamily = riskModelFamily;
		this.startReportDataId = startReportDataId;
		this.startAssetDetailsId = startAssetDetailsId;
		this.startPeriodId = startPeriodId;
		this.numRaDays = numRaDays;
		this.numPaDays = numPaDays;
		this.taskReportDataGenerators = new ArrayList<TaskReportDataGenerator>();

		this.taskReportDataGenerators.add(new RaTaskReportDataGenerator());
		this.taskReportDataGenerators.add(new FactorPAReportDataGenerator());
		this.taskReportDataGenerators.add(new ReturnsPAReportDataGenerator());

	}

	public int getNumAssets() {
		return numAssets;
	}

	public int getBenchmarkSize() {
		return benchmarkSize;
	}

	public int getCompositeSize() {
		return compositeSize;
	}

	public String getRiskModelFamily() {
		return riskModelFamily;
	}

	public String getPortfolioName() {
		return this.portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public int getStartReportDataId() {
		return startReportDataId;
	}

	public int getStartAssetDetailsId() {
		return startAssetDetailsId;
	}

	public int getStartPeriodId() {
		return startPeriodId;
	}

	public int getNumRaDays() {
		return numRaDays;
	}

	public int getNumPaDays() {
		return numPaDays;
	}

	/**
	 * Returns the list held here, so adding to it changes which generators run and in what order.
	 */
	public List<TaskReportDataGenerator> getTaskReportDataGenerators() {
		return taskReportDataGenerators;
	}
}
