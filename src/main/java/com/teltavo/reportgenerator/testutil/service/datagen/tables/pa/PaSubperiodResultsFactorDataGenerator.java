/*
 * Builds synthetic rows for the pa_subperiod_results_factor table. getReportData produces one row
 * per day, for the count given by the required numDays parameter, starting from the current date.
 * Each row is stamped with the caller's reportDataId, and every other measure is filled with its
 * own getRandomPct value. Of the three kind flags, only isFactorPaGenerator returns true.
 * PaSubperiodResultsFactorTableSchema creates this generator and passes its table description to
 * the base constructor.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PaSubperiodResultsFactorDataGenerator extends AbstractTableDataGenerator {
    public PaSubperiodResultsFactorDataGenerator(DatabaseTableDescription dbTable) {
        super(dbTable);
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
        // The parameter must hold an Integer, or the cast throws ClassCastException. A null value
        // throws NullPointerException when it is unboxed in the loop test. A count of zero or less
        // returns an empty list.
        Integer numDays = (Integer) parameters.getRequired("numDays");

        List<ReportTableData> data = new ArrayList<>();

        // Locale.US makes the formatted digits independent of the default locale. A new formatter
        // is created on each call rather than shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        for (int dayCount = 0; dayCount < numDays; dayCount++) {
            ReportTableData report = new ReportTableData();

            // A fresh Calendar at the current time is moved forward by dayCount days, so numDays =
            // 3 gives today, tomorrow and the day after. Adding to DAY_OF_YEAR rolls into the next
            // year after 31 December.
            Calendar periodDate = Calendar.getInstance();
            periodDate.add(Calendar.DAY_OF_YEAR, dayCount);

            report.setFieldValue("report_data_id", reportDataId);
            report.setFieldValue("period_date", dateFormat.format(periodDate.getTime()));
            // Every measure comes from its own getRandomPct call, so a cum_ value is not computed
            // from its period value or from earlier rows.
            report.setFieldValue("total_return", getRandomPct());
            report.setFieldValue("cum_total_return", getRandomPct());
            report.setFieldValue("benchmark_return", getRandomPct());
            report.setFieldValue("cum_benchmark_return", getRandomPct());
            report.setFieldValue("active_return", getRandomPct());
            report.setFieldValue("cum_active_return", getRandomPct());
            report.setFieldValue("active_risk", getRandomPct());
            report.setFieldValue("cum_active_risk", getRandomPct());
            report.setFieldValue("factor_contrib", getRandomPct());
            report.setFieldValue("cum_factor_contrib", getRandomPct());
            report.setFieldValue("factor_risk", getRandomPct());
            report.setFieldValue("cum_factor_risk", getRandomPct());
            report.setFieldValue("specific_return_contrib", getRandomPct());
            report.setFieldValue("cum_specific_return_contrib", getRandomPct());
            report.setFieldValue("specific_risk", getRandomPct());
            report.setFieldValue("cum_specific_risk", getRandomPct());
            report.setFieldValue("market_timing", getRandomPct());
            report.setFieldValue("cum_market_timing", getRandomPct());
            report.setFieldValue("specific_return", getRandomPct());
            report.setFieldValue("cum_specific_return", getRandomPct());
            report.setFieldValue("user_total_return", getRandomPct());
            report.setFieldValue("cum_user_total_return", getRandomPct());
            report.setFieldValue("trading_effect_contrib", getRandomPct());
            report.setFieldValue("cum_trading_effect_contrib", getRandomPct());

            data.add(report);
        }
        return data;
    }

    @Override
    public boolean isRaGenerator() {
        return false;
    }

    @Override
    public boolean isFactorPaGenerator() {
        return true;
    }

    @Override
    public boolean isReturnsPaGenerator() {
        return false;
    }
}
