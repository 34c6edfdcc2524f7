/*
 * Produces a single "ra_summary" row per report, filling risk, beta, value and ratio columns with
 * random figures from the inherited helpers. getReportData reads the asset count from the
 * parameters and passes it, with the report id, to buildReport, which sets each field by name.
 * Only the long count is derived from input; the short count is fixed.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link RaSummaryDataGenerator} class generates data for the "ra_summary" database table in the RiskAnalytics data model.
 */
public class RaSummaryDataGenerator extends AbstractTableDataGenerator {
	
	public RaSummaryDataGenerator(final DatabaseTableDescription dbTable) {
		super(dbTable);
	}
	
	@Override
	public List<ReportTableData> getReportData(final int reportDataId, final ReportDataGeneratorParameters parameters) {
		// "numAssets" must be present and must be an Integer, or the cast throws; a null value
		// fails when intValue is called below.
		final Integer numAssets = (Integer) parameters.getRequired("numAssets");
		final List<ReportTableData> data = new ArrayList<ReportTableData>();
		
		// The list always holds exactly one row, so callers get one summary line per report id.
		data.add(buildReport(reportDataId, numAssets.intValue()));
		
		return data;
	}

	/**
	 * Percent-style columns draw from getRandomPct, while currency, beta and ratio columns draw
	 * from getRandomDoubleValue; this split decides which kind of random figure each column is
	 * tested with.
	 */
	private ReportTableData buildReport(final int reportDataId, final int numAssets) {
		final ReportTableData report = new ReportTableData();
		
		// report_data_id is the only column tying this row to the report; every other field is
		// generated here.
		report.setFieldValue("report_data_id", Integer.valueOf(reportDataId));
		report.setFieldValue("total_risk", getRandomPct());
		report.setFieldValue("total_risk_with_alpha", getRandomPct());
		report.setFieldValue("total_factor_risk", getRandomPct());
		report.setFieldValue("total_specific_risk", getRandomPct());
		report.setFieldValue("total_factor_risk_variance", getRandomPct());
		report.setFieldValue("total_specific_risk_variance", getRandomPct());
		report.setFieldValue("historical_beta", getRandomDoubleValue());
		report.setFieldValue("predicted_beta", getRandomDoubleValue());
		report.setFieldValue("total_return_at_risk", getRandomPct());
		report.setFieldValue("total_value_at_risk", getRandomDoubleValue());
		report.setFieldValue("r_squared", getRandomPct());
		report.setFieldValue("adjusted_r_squared", getRandomPct());
		report.setFieldValue("benchmark_risk", getRandomPct());
		report.setFieldValue("active_risk", getRandomPct());
		report.setFieldValue("active_risk_with_alpha", getRandomPct());
		report.setFieldValue("active_factor_risk", getRandomPct());
		report.setFieldValue("active_specific_risk", getRandomPct());
		report.setFieldValue("active_factor_risk_variance", getRandomPct());
		report.setFieldValue("active_specific_risk_variance", getRandomPct());
		report.setFieldValue("active_predicted_beta", getRandomDoubleValue());
		report.setFieldValue("active_return_at_risk_pct", getRandomPct());
		report.setFieldValue("active_return_at_risk_curr", getRandomDoubleValue());
		report.setFieldValue("active_r_squared", getRandomPct());
		// long_count equals numAssets and short_count is 0, so with numAssets 25 the row reports
		// 25 long positions and no short ones.
		report.setFieldValue("long_count", Integer.valueOf(numAssets));
		report.setFieldValue("long_value_curr", getRandomDoubleValue());
		report.setFieldValue("short_count", Integer.valueOf(0));
		report.setFieldValue("short_value_curr", getRandomDoubleValue());
		report.setFieldValue("cash_value_curr", getRandomDoubleValue());
		report.setFieldValue("net_value", getRandomDoubleValue());
		report.setFieldValue("reference_value", getRandomDoubleValue());
		report.setFieldValue("long_short_ratio", getRandomDoubleValue());
		report.setFieldValue("expected_return", getRandomPct());
		report.setFieldValue("transfer_coefficient", getRandomDoubleValue());
		report.setFieldValue("predict_info_ratio", getRandomDoubleValue());
		report.setFieldValue("probability_level", getRandomPct());
		
		return report;
	}

	@Override
	public boolean isRaGenerator() {
		// Counted as an RA generator, but not as a factor-PA or returns-PA one.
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
