/*
 * Builds the rows of the ra_asset_details table for one report. getReportData reads three asset
 * counts and a caller-supplied id counter from the parameters. It then calls
 * buildReportCombination once for each of the four benchmark/composite flag pairs, and that loop
 * calls buildReport for every row. Rows go into one list in that fixed block order, so ids drawn
 * from the counter rise through the four blocks in turn. Because the counter is passed in and only
 * ever incremented, ids keep rising across calls that are handed the same counter.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RaAssetDetailsDataGenerator extends AbstractTableDataGenerator
{

    /**
     * Constructor.
     * 
     * @param dbTable
     */
    public RaAssetDetailsDataGenerator(DatabaseTableDescription dbTable)
    {
        super(dbTable);
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters)
    {
        List<ReportTableData> data = new ArrayList<ReportTableData>();

        // getRequired returns an Object that is cast here, so a stored value of another type
        // raises ClassCastException. The three sizes are then added together to give each block's
        // length.
        Integer numAssets = ( Integer ) parameters.getRequired("numAssets");
        Integer benchmarkSize = ( Integer ) parameters.getRequired("benchmarkSize");
        Integer compositeSize = ( Integer ) parameters.getRequired("compositeSize");
        
        // The shared counter is read under the key assetDetailsIdGen and is never reset here, so
        // asset_details_id values carry on from whatever it held before this call.
        AtomicInteger assetDetailsId = ( AtomicInteger ) parameters.getRequired("assetDetailsIdGen");

        // Non-composite/non-benchmark
        buildReportCombination(data, assetDetailsId, reportDataId, numAssets, false, false);
        
        // Benchmark, non-composite
        buildReportCombination(data, assetDetailsId, reportDataId, numAssets + benchmarkSize, true, false);
        
        // Non-benchmark, composite
        buildReportCombination(data, assetDetailsId, reportDataId, numAssets + compositeSize, false, true);
        
        // Both benchmark AND composite
        buildReportCombination(data, assetDetailsId, reportDataId, numAssets + benchmarkSize + compositeSize, true, true);

        // The row count is 4*numAssets + 2*benchmarkSize + 2*compositeSize. For example, 10, 5 and
        // 3 give blocks of 10, 15, 13 and 18 rows, 56 in all.
        return data;
    }
    
    /**
     * Appends numAssets rows that all carry the same flag pair, and a count of zero or less adds
     * nothing. Each row takes the next counter value through incrementAndGet, so a counter
     * starting at 0 gives ids 1..numAssets for the first block. The per-block asset number i+1
     * restarts at 1 in every block.
     */
    protected void buildReportCombination(List<ReportTableData> data, AtomicInteger assetDetailsId, int reportDataId, int numAssets, boolean isBenchmark, boolean isComposite)
    {
        for(int i = 0; i < numAssets; i++)
        {
            // The block length is passed on, so every row in the benchmark block of the example
            // above records 15 in its name-count columns.
            ReportTableData report = buildReport(reportDataId, isBenchmark, isComposite, numAssets, assetDetailsId.incrementAndGet(), i+1);
            data.add(report);
        }
    }

    /**
     * Fills one row keyed by the column names that RaAssetDetailsTableSchema declares. detailsId
     * is the unique value; assetId only feeds the text columns, so values such as ax_1 repeat
     * across the four blocks.
     */
    protected ReportTableData buildReport(int reportDataId, boolean isBenchmark, boolean isComposite, int numAssets, int detailsId, int assetId)
    {
        ReportTableData report = new ReportTableData();

        report.setFieldValue("asset_details_id", detailsId);
        report.setFieldValue("report_data_id", reportDataId);
        report.setFieldValue("teltavo_id", "ax_" + assetId);
        report.setFieldValue("symbol", "Symbol " + assetId);
        report.setFieldValue("description", "Description " + assetId);
        // The two flags are stored as the integers 1 or 0.
        report.setFieldValue("is_benchmark", isBenchmark ? 1 : 0);
        report.setFieldValue("is_composite", isComposite ? 1 : 0);
        // Numeric measures come from the inherited random helpers and change on every call. Only
        // the ids, counts and text columns are repeatable.
        report.setFieldValue("alpha", getRandomDoubleValue());
        report.setFieldValue("beta", getRandomDoubleValue());
        report.setFieldValue("price", getRandomDoubleValue());
        report.setFieldValue("shares", getRandomDoubleValue());
        report.setFieldValue("adjusted_shares", getRandomDoubleValue());
        report.setFieldValue("long_shares", getRandomDoubleValue());
        report.setFieldValue("adjusted_long_shares", getRandomDoubleValue());
        report.setFieldValue("short_shares", getRandomDoubleValue());
        report.setFieldValue("adjusted_short_shares", getRandomDoubleValue());
        report.setFieldValue("long_value_curr", getRandomDoubleValue());
        report.setFieldValue("short_value_curr", getRandomDoubleValue());
        report.setFieldValue("net_value_curr", getRandomDoubleValue());
        report.setFieldValue("active_value_curr", getRandomDoubleValue());
        report.setFieldValue("benchmark_value_curr", getRandomDoubleValue());
        report.setFieldValue("net_weight", getRandomPct());
        report.setFieldValue("long_weight", getRandomPct());
        report.setFieldValue("short_weight", getRandomPct());
        report.setFieldValue("active_weight", getRandomPct());
        report.setFieldValue("benchmark_weight", getRandomPct());
        report.setFieldValue("mctr", getRandomDoubleValue());
        report.setFieldValue("mcar", getRandomDoubleValue());
        report.setFieldValue("pct_of_risk", getRandomPct());
        report.setFieldValue("pct_of_active_risk", getRandomPct());
        report.setFieldValue("adjusted_pct_of_risk", getRandomPct());
        report.setFieldValue("adjusted_pct_of_active_risk", getRandomPct());
        report.setFieldValue("implied_alpha", getRandomDoubleValue());
        report.setFieldValue("predicted_beta", getRandomDoubleValue());
        report.setFieldValue("alpha_factor_exposure", getRandomDoubleValue());
        // All three name counts hold the block length.
        report.setFieldValue("net_name_count", numAssets);
        report.setFieldValue("long_name_count", numAssets);
        report.setFieldValue("short_name_count", numAssets);
        report.setFieldValue("net_exposure_curr", getRandomDoubleValue());
        report.setFieldValue("net_exposure_pct", getRandomPct());
        report.setFieldValue("active_exposure_curr", getRandomDoubleValue());
        report.setFieldValue("active_exposure_pct", getRandomPct());
        report.setFieldValue("benchmark_exposure_curr", getRandomDoubleValue());
        report.setFieldValue("benchmark_exposure_pct", getRandomPct());
        report.setFieldValue("long_exposure_curr", getRandomDoubleValue());
        report.setFieldValue("long_exposure_pct", getRandomPct());
        report.setFieldValue("short_exposure_curr", getRandomDoubleValue());
        report.setFieldValue("short_exposure_pct", getRandomPct());
        // These classification and currency columns are the same literals on every row.
        report.setFieldValue("industry", "Software");
        report.setFieldValue("sector", "Information Technology");
        report.setFieldValue("country", "US");
        report.setFieldValue("currency", "USD");
        report.setFieldValue("total_risk_pct", getRandomPct());
        report.setFieldValue("specific_risk_pct", getRandomPct());
        report.setFieldValue("mcfr", getRandomPct());
        report.setFieldValue("mcafr", getRandomPct());
        report.setFieldValue("pct_of_factor_risk", getRandomPct());
        report.setFieldValue("pct_of_active_factor_risk", getRandomPct());
        report.setFieldValue("mcsr", getRandomPct());
        report.setFieldValue("mcasr", getRandomPct());
        report.setFieldValue("pct_of_specific_risk", getRandomPct());
        report.setFieldValue("pct_of_active_specific_risk", getRandomPct());

        return report;
    }

    /**
     * Returns true only for the RA flag; the factor and returns PA flags both return false.
     */
    @Override
    public boolean isRaGenerator()
    {
        return true;
    }

    @Override
    public boolean isFactorPaGenerator()
    {
        return false;
    }

    @Override
    public boolean isReturnsPaGenerator()
    {
        return false;
    }

}
