package com.teltavo.ati.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.universe.NamedAssetUniverse;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.example.ati.SampleDataController;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;

/**
 * Under the "messedUpPrices" of the sample data A4 and A5 have no price and A6 is priced in DEM,
 * for which there is no exchange rate: assets without a price are left out of the values, a
 * missing exchange rate fails its column only, and each table keeps the failures of its own
 * columns.
 */
public class TableExceptionsTest {

    @Test
    public void failuresAreCollectedPerTableAndColumn() {
        IDataController dc = SampleDataController.getInstance();
        AnalyticsContext context = new AnalyticsContext(dc, SampleDataController.DATE, "USD", "messedUpPrices",
                "exchangeRates", "desc");

        List<SummaryAnalyticColumn> columns = Lists.newArrayList();
        columns.add(new SummaryAnalyticColumn("pf7", new TotalValueAnalytic(new PortfolioHoldings("pf7"))));
        columns.add(new SummaryAnalyticColumn("pf8", new TotalValueAnalytic(new PortfolioHoldings("pf8"))));
        columns.add(new SummaryAnalyticColumn("pf1", new TotalValueAnalytic(new PortfolioHoldings("pf1"))));
        SummaryTable summary = TableFactory.createSummaryTable(new SummaryTableConfiguration(columns), context);

        // pf7: 100 A1 x 1 + 200 A3 x 3, A4 unpriced; pf1: 1100 x 1 + 1300 x 2 + 700 x 3, A5 unpriced
        assertEquals(700.0, (Double) summary.getRow().getValue(0), 1e-9);
        assertNull(summary.getRow().getValue(1));
        assertEquals(5800.0, (Double) summary.getRow().getValue(2), 1e-9);
        assertEquals(1, summary.getExceptions().size());
        MissingExchangeRateEvaluationException e = (MissingExchangeRateEvaluationException) summary.getExceptions().get(0);
        assertSame(columns.get(1), e.getColumn());
        assertTrue(e.getCurrencyConversionException().getMessage(), e.getCurrencyConversionException().getMessage().contains("DEM"));

        List<AssetAnalyticColumn<?>> assetColumns = Lists.newArrayList();
        assetColumns.add(new AssetAnalyticColumn<Double>("pf8", new PortfolioHoldings("pf8")));
        assetColumns.add(new AssetAnalyticColumn<Double>("pf7", new PortfolioHoldings("pf7")));
        AssetTable assets = TableFactory.createAssetTable(new AssetTableConfiguration(
                new NamedAssetUniverse(ImmutableSet.of("A1", "A6")), assetColumns), context);
        assertEquals(1, assets.getExceptions().size());
        assertSame(assetColumns.get(0), ((EvaluationException) assets.getExceptions().get(0)).getColumn());
        assertNull(assets.getRow(dc.getAsset("A1")).getValue(0));
        assertEquals(100.0, (Double) assets.getRow(dc.getAsset("A1")).getValue(1), 1e-9);
        assertEquals(1, summary.getExceptions().size());
    }
}
