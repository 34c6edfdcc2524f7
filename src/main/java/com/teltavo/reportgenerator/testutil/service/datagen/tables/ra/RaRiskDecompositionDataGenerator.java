/*
 * Produces a tree of "ra_risk_decomposition" rows for one report: five fixed header rows, then for
 * each factor type a type row, one row per factor and a covariance row, then a closing factor
 * covariance row. getReportData decides each row's level path and which measures are present, and
 * buildReport maps the arguments onto named fields, filling levels 6 to 10 with empty strings. Row
 * order sets line_num, which counts from 1 with no gaps.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link RaRiskDecompositionDataGenerator} class generates data for the "ra_risk_decomposition" database table in the RiskAnalytics data model.
 */
public class RaRiskDecompositionDataGenerator extends AbstractTableDataGenerator {
	
	public RaRiskDecompositionDataGenerator(final DatabaseTableDescription dbTable) {
		super(dbTable);
	}

	@Override
	public List<ReportTableData> getReportData(final int reportDataId, final ReportDataGeneratorParameters parameters) {
		// With two types holding 2 and 3 factors, the call adds 5 + (1+2+1) + (1+3+1) + 1 = 15
		// rows, numbered 1 to 15.
		int index = 1;
		final List<ReportTableData> data = new ArrayList<ReportTableData>();
		final String totalRisk = "Total Risk";
		final String totalActiveRisk = "Total Active Risk";
		final String factorActiveRisk = "Factor Active Risk";
		
		// The first three rows fix both percent-of-variance measures at 1.0 and leave every factor
		// measure and deeper level null.
		data.add(buildReport(reportDataId, index++, totalRisk, null, null, null, null, null, null, null, null, null, getRandomPct(), Double.valueOf(1.0D), getRandomPct(), Double.valueOf(1.0D)));
		data.add(buildReport(reportDataId, index++, totalRisk, "Benchmark Risk", null, null, null, null, null, null, null, null, getRandomPct(), Double.valueOf(1.0D), getRandomPct(), Double.valueOf(1.0D)));
		data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, null, null, null, null, null, null, null, null, getRandomPct(), Double.valueOf(1.0D), getRandomPct(), Double.valueOf(1.0D)));
		data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, "Specific Active Risk", null, null, null, null, null, null, null, getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct()));
		data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, factorActiveRisk, null, null, null, null, null, null, null, getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct()));
		for (final String key : factorTypes.keySet()) {
			// Type row: level_4 is the map key, the four decomposition measures are random and the
			// five factor measures are null.
			data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, factorActiveRisk, key, null, null, null, null, null, null, getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct()));
			final List<String> factors = factorTypes.get(key);
			for (final String factor : factors) {
				// Only the per-factor rows fill all nine measures, nesting each factor name at
				// level_5 under its type.
				data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, factorActiveRisk, key, factor,
						getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct(),
						getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct()));
			}
			// The per-type covariance row carries only risk_decomp_pct_variance, and its key gets
			// a "-Covariance" suffix.
			data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, factorActiveRisk, key + "-Covariance", null, null, null, null, null, null, null, getRandomPct(), null, null));
		}
		
		// Added after the loop, so it takes the last line_num; here the suffix sits on level_3
		// rather than level_4.
		data.add(buildReport(reportDataId, index++, totalRisk, totalActiveRisk, factorActiveRisk + "-Covariance", null, null, null, null, null, null, null, getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct()));
		
		return data;
	}

	/**
	 * Arguments are positional and most share one type, so a misplaced null shifts values into the
	 * wrong column without a compile error.
	 */
	private ReportTableData buildReport(
			final int reportDataId, 
			final int lineNum, 
			final String level1, 
			final String level2, 
			final String level3, 
			final String level4, 
			final String level5, 
			final Double factorVol, 
			final Double netExposure, 
			final Double activeExposure, 
			final Double factorMctr, 
			final Double factorMcar, 
			final Double riskDecompStdDev, 
			final Double riskDecompPctVariance, 
			final Double riskDecompCovDistConVar, 
			final Double riskDecompCovDistPctVar
	) {
		final ReportTableData report = new ReportTableData();
		
		report.setFieldValue("report_data_id", Integer.valueOf(reportDataId));
		report.setFieldValue("line_num", Integer.valueOf(lineNum));
		report.setFieldValue("level_1", level1);
		report.setFieldValue("level_2", level2);
		report.setFieldValue("level_3", level3);
		report.setFieldValue("level_4", level4);
		report.setFieldValue("level_5", level5);
		// Levels 6 to 10 get empty strings rather than null, so those columns are never null in
		// generated rows.
		report.setFieldValue("level_6", "");
		report.setFieldValue("level_7", "");
		report.setFieldValue("level_8", "");
		report.setFieldValue("level_9", "");
		report.setFieldValue("level_10", "");
		report.setFieldValue("factor_volatility", factorVol);
		report.setFieldValue("net_exposure", netExposure);
		report.setFieldValue("active_exposure", activeExposure);
		report.setFieldValue("factor_mctr", factorMctr);
		report.setFieldValue("factor_mcar", factorMcar);
		report.setFieldValue("risk_decomp_std_dev", riskDecompStdDev);
		report.setFieldValue("risk_decomp_pct_variance", riskDecompPctVariance);
		report.setFieldValue("risk_decomp_cov_dist_con_var", riskDecompCovDistConVar);
		report.setFieldValue("risk_decomp_cov_dist_pct_var", riskDecompCovDistPctVar);
		
		return report;
	}

	@Override
	public boolean isRaGenerator() {
		// Among this class's three kind flags, only the RA one is true.
		return true;
	}

	@Override
	public boolean isFactorPaGenerator() {
		return false;
	}

	@Override
	public boolean isReturnsPaGenerator() {
		return false;
	}
}
