/*
 * Builds the single row of the parameters table for one report. It reads the risk model, portfolio
 * and frequency from the required inputs, fills in today's date and two random numbers, and sets
 * every other column to a fixed value. It reports true for all three generator kinds, so it
 * belongs to every report kind.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParametersDataGenerator extends AbstractTableDataGenerator {

    public ParametersDataGenerator(DatabaseTableDescription dbTable) {
        super(dbTable);
    }

    @Override
    public boolean isRaGenerator() {
        return true;
    }

    @Override
    public boolean isFactorPaGenerator() {
        return true;
    }

    @Override
    public boolean isReturnsPaGenerator() {
        return true;
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // fixes the output digits whatever the default locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

        //Get inputs
        final String riskModel = (String) parameters.getRequired("riskModelId");
        // Each getRequired result is cast to String, so a value of another type fails here with
        // ClassCastException before any row is built.
        final String portfolio = (String) parameters.getRequired("portfolioId");
        final String frequency = (String) parameters.getRequired("frequency");

        //Creates list
        List<ReportTableData> data = new ArrayList<ReportTableData>();

        // Keys must match the column names in ParametersTableSchema; a column whose key is never
        // set reads back as null from ReportTableData.
        ReportTableData report = new ReportTableData();
        report.setFieldValue("report_data_id", reportDataId);
        // Today's date from the system clock, formatted as yyyy-MM-dd.
        report.setFieldValue("report_date", dateFormat.format(new Date()));
        report.setFieldValue("portfolio_id", portfolio);
        report.setFieldValue("benchmark_id", "RUSSELL");
        // start_date repeats the value of the START_DATE constant as a literal, so changing one
        // does not change the other.
        report.setFieldValue("start_date", "2009-06-01");
        report.setFieldValue("end_date", "2009-06-10");
        report.setFieldValue("risk_model_id", riskModel);
        report.setFieldValue("classification_id", "GICS");
        report.setFieldValue("classification_node", "Sectors");
        report.setFieldValue("roll_forward_days", 1);
        report.setFieldValue("prices", "market.Price");
        report.setFieldValue("returns", "Cumulative Return");
        report.setFieldValue("base_currency", "USD");
        // Flags are stored as the ints 1 or 0 for the columns the schema declares boolean;
        // market_timing, report_currency_effect and include_interaction_effect follow the same
        // rule.
        report.setFieldValue("include_cash", 1);
        report.setFieldValue("long_short", "Long Only");
        report.setFieldValue("frequency", frequency);
        report.setFieldValue("report_frequency", "Daily");
        report.setFieldValue("market_timing", 0);
        // A random value in [0, 1) from getRandomPct.
        report.setFieldValue("long_term_market_return", getRandomPct());
        report.setFieldValue("market_portfolio", "Market Portfolio");
        report.setFieldValue("report_currency_effect", 1);
        report.setFieldValue("beta", "Predicted");
        report.setFieldValue("return_scaling", "Cumulative");
        report.setFieldValue("risk_type", "Realized");
        report.setFieldValue("risk_scaling", "Annualized");
        // A random value in [0, 10) from getRandomDoubleValue.
        report.setFieldValue("bayesian_half_life", getRandomDoubleValue());
        report.setFieldValue("top_bottom_num_assets", 20);
        report.setFieldValue("asset_identifier", "market.SEDOL");
        report.setFieldValue("include_interaction_effect", 1);
        report.setFieldValue("alpha_id", "market.aplha");

        data.add(report);

        // Always a list with exactly one element.
        return data;
    }
}
