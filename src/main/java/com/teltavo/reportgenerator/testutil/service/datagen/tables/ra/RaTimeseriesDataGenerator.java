/*
 * Generates one "ra_timeseries" row per day for a portfolio, starting from the current date and
 * stepping forward one day per row. getReportData takes the day count, the portfolio id and a
 * shared id counter from the parameters. Each row gets the next counter value as period_id, a
 * formatted date, counts equal to the day index and random values from the inherited helpers.
 * Because the counter is passed in, period ids keep rising across reports that share it.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@link RaTimeseriesDataGenerator} class generates data for the "ra_timeseries" database table in the RiskAnalytics data model.
 */
public class RaTimeseriesDataGenerator extends AbstractTableDataGenerator {
	
	/**
	 * The formatter lives on the instance and is reused for every row and call; it renders dates
	 * as year-month-day text in the US locale.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	public RaTimeseriesDataGenerator(final DatabaseTableDescription dbTable) {
		super(dbTable);
	}

	@Override
	public List<ReportTableData> getReportData(final int reportDataId, final ReportDataGeneratorParameters parameters) {
		final Integer numDays = (Integer) parameters.getRequired("numDays");
		final String portfolio = (String) parameters.getRequired("portfolioId");
		// All three parameters must be present with these exact types, or the casts throw
		// ClassCastException; numDays is unboxed in the loop test.
		final AtomicInteger periodIdGen = (AtomicInteger) parameters.getRequired("periodIdGen");
		final List<ReportTableData> data = new ArrayList<ReportTableData>();
		
		// A numDays of zero or less yields an empty list.
		for (int index = 0; index < numDays.intValue(); index++) {
			// A new Calendar set to the current moment is taken for each row, so with numDays 3
			// the dates are today, tomorrow and the day after.
			final Calendar periodDate = Calendar.getInstance();
			periodDate.add(Calendar.DAY_OF_YEAR, index);
			final ReportTableData report = new ReportTableData();
			// incrementAndGet returns the value after the increment, so a counter at 40 gives
			// period ids 41, 42 and 43 for three days.
			report.setFieldValue("period_id", Integer.valueOf(periodIdGen.incrementAndGet()));
			report.setFieldValue("report_data_id", Integer.valueOf(reportDataId));
			// period_date is stored as formatted text, not as a Date.
			report.setFieldValue("period_date", dateFormat.format(periodDate.getTime()));
			report.setFieldValue("portfolio", portfolio);
			report.setFieldValue("reference_value", getRandomDoubleValue());
			report.setFieldValue("long_value", getRandomDoubleValue());
			report.setFieldValue("short_value", getRandomDoubleValue());
			report.setFieldValue("net_value", getRandomDoubleValue());
			report.setFieldValue("cash_value_curr", getRandomDoubleValue());
			// These four name counts and period_num_asset_no_return all equal the row index, so
			// they run 0, 1, 2 and match one another within a row.
			report.setFieldValue("total_names_rejected", Integer.valueOf(index));
			report.setFieldValue("total_names", Integer.valueOf(index));
			report.setFieldValue("long_names", Integer.valueOf(index));
			report.setFieldValue("short_names", Integer.valueOf(index));
			report.setFieldValue("leverage", getRandomDoubleValue());
			report.setFieldValue("predicted_beta", getRandomDoubleValue());
			report.setFieldValue("total_predict_risk", getRandomPct());
			report.setFieldValue("total_predict_risk_with_alpha", getRandomPct());
			report.setFieldValue("specific_risk", getRandomPct());
			report.setFieldValue("factor_risk", getRandomPct());
			report.setFieldValue("benchmark_predict_risk", getRandomPct());
			report.setFieldValue("active_predict_beta", getRandomDoubleValue());
			report.setFieldValue("active_predict_risk", getRandomPct());
			report.setFieldValue("active_predict_risk_alpha", getRandomPct());
			report.setFieldValue("active_specific_risk", getRandomPct());
			report.setFieldValue("active_factor_risk", getRandomPct());
			report.setFieldValue("period_num_asset_no_return", Integer.valueOf(index));
			report.setFieldValue("period_return", getRandomPct());
			report.setFieldValue("period_long_return", getRandomPct());
			report.setFieldValue("period_short_return", getRandomPct());
			report.setFieldValue("period_factor_return", getRandomPct());
			report.setFieldValue("period_specific_return", getRandomPct());
			report.setFieldValue("period_benchmark_return", getRandomPct());
			report.setFieldValue("period_active_return", getRandomPct());
			report.setFieldValue("period_overwt_return", getRandomPct());
			report.setFieldValue("period_underwt_return", getRandomPct());
			report.setFieldValue("period_active_factor_return", getRandomPct());
			report.setFieldValue("period_active_specific_return", getRandomPct());
			data.add(report);
		}
		
		return data;
	}

	@Override
	public boolean isRaGenerator() {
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
