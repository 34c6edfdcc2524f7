/*
 * Builds the rows of ra_asset_details_factor_value, one exposure row per style factor for each
 * asset. It uses the same four benchmark/composite blocks and block lengths as
 * RaAssetDetailsDataGenerator. Asset ids come from a separate caller-supplied counter and advance
 * in the same block order. So the ids of the two tables line up whenever both counters start from
 * the same value.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RaAssetDetailsFactorValueDataGenerator extends AbstractTableDataGenerator
{

    /**
     * Constructor.
     * 
     * @param dbTable
     */
    public RaAssetDetailsFactorValueDataGenerator(DatabaseTableDescription dbTable)
    {
        super(dbTable);
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters)
    {
        List<ReportTableData> data = new ArrayList<ReportTableData>();

        Integer numAssets = ( Integer ) parameters.getRequired("numAssets");
        Integer benchmarkSize = ( Integer ) parameters.getRequired("benchmarkSize");
        Integer compositeSize = ( Integer ) parameters.getRequired("compositeSize");

        // Read under its own key, so this table advances the counter stored as
        // factorAssetDetailsIdGen and not the one keyed assetDetailsIdGen.
        AtomicInteger assetDetailsIdGen = ( AtomicInteger ) parameters.getRequired("factorAssetDetailsIdGen");

        // Non-composite/non-benchmark
        buildReportCombination(data, assetDetailsIdGen, reportDataId, numAssets, false, false);
        
        // Benchmark, non-composite
        buildReportCombination(data, assetDetailsIdGen, reportDataId, numAssets + benchmarkSize, true, false);
        
        // Non-benchmark, composite
        buildReportCombination(data, assetDetailsIdGen, reportDataId, numAssets + compositeSize, false, true);
        
        // Both benchmark AND composite
        buildReportCombination(data, assetDetailsIdGen, reportDataId, numAssets + benchmarkSize + compositeSize, true, true);

        // The row count is (4*numAssets + 2*benchmarkSize + 2*compositeSize) times the number of
        // style factors. With 10, 5 and 3 and four style factors, that is 56 assets and 224 rows.
        return data;
    }
    
    protected void buildReportCombination(List<ReportTableData> data, AtomicInteger assetDetailsIdGen, int reportDataId, int numAssets, boolean isBenchmark, boolean isComposite)
    {
        for(int i = 0; i < numAssets; i++)
        {
            // One id is taken per asset, before the factor loop, so every factor row of that asset
            // shares it.
            int assetDetailsId = assetDetailsIdGen.incrementAndGet();
            
            for(int factorIndex = 0; factorIndex < AbstractTableDataGenerator.styleFactors.size(); factorIndex++)
            {
                ReportTableData report = new ReportTableData();

                report.setFieldValue("asset_details_id", assetDetailsId);
                report.setFieldValue("report_data_id", reportDataId);
                // factor_id is the 1-based position in styleFactors, so it runs 1..n again under
                // each asset id.
                report.setFieldValue("factor_id", factorIndex + 1);
                report.setFieldValue("exposure", getRandomPct());
                
                data.add(report);
            }
        }
    }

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
