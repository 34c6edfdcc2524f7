/*
 * Builds synthetic rows for the pa_subperiod_results_return table, one per day for the required
 * numDays parameter, starting from the current date. Each row carries the caller's reportDataId,
 * random return and effect values, and a fixed two-level classification. Allocation effects are
 * filled only for the two named levels; levels 3 to 10 are null. Of the three kind flags, only
 * isReturnsPaGenerator returns true. PaSubperiodResultsReturnTableSchema creates this generator
 * and passes its table description to the base constructor.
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

public class PaSubperiodResultsReturnDataGenerator extends AbstractTableDataGenerator {
    public PaSubperiodResultsReturnDataGenerator(DatabaseTableDescription dbTable) {
        super(dbTable);
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
        // The value must be an Integer, or the cast throws ClassCastException. A null value throws
        // NullPointerException when it is unboxed in the loop test. A count of zero or less yields
        // an empty list.
        Integer numDays = (Integer) parameters.getRequired("numDays");

        // Locale.US keeps the date text independent of the default locale, and a new formatter is
        // made per call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        List<ReportTableData> data = new ArrayList<>();
        for (int dayCount = 0; dayCount < numDays; dayCount++) {
            ReportTableData report = new ReportTableData();

            // Offsetting a fresh current-time Calendar by dayCount gives consecutive dates. For
            // example, numDays = 2 gives today and tomorrow, and dates roll over month and year
            // ends.
            Calendar periodDate = Calendar.getInstance();
            periodDate.add(Calendar.DAY_OF_YEAR, dayCount);

            report.setFieldValue("report_data_id", reportDataId);
            report.setFieldValue("period_date", dateFormat.format(periodDate.getTime()));
            // Each value comes from a separate getRandomPct call, so cumulative fields are not
            // sums of period values or of earlier rows.
            report.setFieldValue("portfolio_user_return", getRandomPct());
            report.setFieldValue("cum_portfolio_user_return", getRandomPct());
            report.setFieldValue("portfolio_return", getRandomPct());
            report.setFieldValue("cum_portfolio_return", getRandomPct());
            report.setFieldValue("trading_effect", getRandomPct());
            report.setFieldValue("cum_trading_effect", getRandomPct());
            report.setFieldValue("benchmark_return", getRandomPct());
            // The key is cum_benchmark_effect, matching the schema column of that name, even
            // though the period field is benchmark_return.
            report.setFieldValue("cum_benchmark_effect", getRandomPct());
            report.setFieldValue("selection_effect", getRandomPct());
            report.setFieldValue("cum_selection_effect", getRandomPct());
            report.setFieldValue("interaction_effect", getRandomPct());
            report.setFieldValue("cum_interaction_effect", getRandomPct());
            report.setFieldValue("total_effect", getRandomPct());
            report.setFieldValue("cum_total_effect", getRandomPct());
            // Only the first two classification levels have names, fixed as GICS and Level 1.
            // Levels 3 to 10 are set to empty strings rather than null, so every generated row has
            // the same two-level classification.
            report.setFieldValue("classification_node_1_name", "GICS");
            report.setFieldValue("classification_node_2_name", "Level 1");
            report.setFieldValue("classification_node_3_name", "");
            report.setFieldValue("classification_node_4_name", "");
            report.setFieldValue("classification_node_5_name", "");
            report.setFieldValue("classification_node_6_name", "");
            report.setFieldValue("classification_node_7_name", "");
            report.setFieldValue("classification_node_8_name", "");
            report.setFieldValue("classification_node_9_name", "");
            report.setFieldValue("classification_node_10_name", "");
            // Allocation effects follow the classification depth. Levels 1 and 2, period and
            // cumulative, get random values, while levels 3 to 10 are explicitly set to null
            // instead of being left out of the row.
            report.setFieldValue("allocation_effect_1", getRandomPct());
            report.setFieldValue("cum_allocation_effect_1", getRandomPct());
            report.setFieldValue("allocation_effect_2", getRandomPct());
            report.setFieldValue("cum_allocation_effect_2", getRandomPct());
            report.setFieldValue("allocation_effect_3", null);
            report.setFieldValue("cum_allocation_effect_3", null);
            report.setFieldValue("allocation_effect_4", null);
            report.setFieldValue("cum_allocation_effect_4", null);
            report.setFieldValue("allocation_effect_5", null);
            report.setFieldValue("cum_allocation_effect_5", null);
            report.setFieldValue("allocation_effect_6", null);
            report.setFieldValue("cum_allocation_effect_6", null);
            report.setFieldValue("allocation_effect_7", null);
            report.setFieldValue("cum_allocation_effect_7", null);
            report.setFieldValue("allocation_effect_8", null);
            report.setFieldValue("cum_allocation_effect_8", null);
            report.setFieldValue("allocation_effect_9", null);
            report.setFieldValue("cum_allocation_effect_9", null);
            report.setFieldValue("allocation_effect_10", null);
            report.setFieldValue("cum_allocation_effect_10", null);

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
        return false;
    }

    @Override
    public boolean isReturnsPaGenerator() {
        return true;
    }
}
