/*
 * Checks the analytics catalog from createTeltavoCatalog. Items are looked up by name, and their
 * builders take parameters by name and check each value's type. The built analytics are then
 * evaluated against the SampleDataController singleton. Every evaluation uses a new
 * EvaluationContext with the same date, the currency "USD" and the attribute names "price",
 * "exchangeRates" and "desc". Several tests join items through getReturnType and
 * getParametersOfType instead of fixed parameter names. Three of them feed differently built
 * inputs that all come down to 200 A1 and 100 A4, so each expects the same MCTR of A1.
 */
package com.teltavo.ati.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AnalyticBuilder;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.analytics.asset.AssetDoubleOperator;
import com.teltavo.ati.analytics.asset.AssetMctrAnalytic;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.filtering.AssetSymbolFilterAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPABayesianRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPredictedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPARealizedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAVarianceAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.example.ati.SampleDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.junit.Test;

/**
 * The catalog finds each analytic by its name, and its builder makes the analytic from parameters
 * given by name.
 */
public class CatalogTest {

    @Test
    public void analyticsAreFoundAndBuiltByName() {
        // Each test creates its own catalog, so nothing built or looked up here carries over to
        // another test.
        Catalog catalog = Catalog.createTeltavoCatalog();
        // 81 distinct analytics are registered, none hiding another under the same name
        assertEquals(81, catalog.getItems().size());
        // assertSame checks identity, so the lookup must return the registered item object itself,
        // not an equal copy.
        for (CatalogItem item : catalog.getItems()) {
            assertSame(item, catalog.getItemByName(item.getName()));
        }

        CatalogItem item = catalog.getItemByName("asset-mctr");
        assertSame(AssetMctrAnalytic.class, item.getItemClass());
        SpecificHoldings pf = new SpecificHoldings(ImmutableMap.of("A1", 200.0, "A4", 100.0));
        FactorRiskModelLookup frm = new FactorRiskModelLookup("TestModel");
        // setParameter returns the builder, so calls chain. The same builder is reused through the
        // rejected calls below and is completed afterwards.
        AnalyticBuilder builder = item.builder().setParameter("portfolio", pf);
        try {
            // Only "portfolio" has been set, so build must throw IllegalStateException while
            // "factorRiskModel" is still empty.
            builder.build();
            fail("the risk model is not set");
        } catch (IllegalStateException e) {
            // expected
        }
        try {
            // The name is valid but the value is holdings, so the builder rejects the value by its
            // type.
            builder.setParameter("factorRiskModel", pf);
            fail("holdings are not a risk model");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            // The value fits a risk model, but the name matches no parameter of this item.
            builder.setParameter("model", frm);
            fail("no parameter is named model");
        } catch (IllegalArgumentException e) {
            // expected
        }

        // MCTR of A1 for 200 A1 and 100 A4 on TestModel, worked out in AtiJobsTest: 0.4307788
        AssetMctrAnalytic mctr = (AssetMctrAnalytic) builder.setParameter("factorRiskModel", frm).build();
        // The three rejected setParameter calls above must leave the builder usable, since the
        // same builder completes and builds here.
        IDataController dc = SampleDataController.getInstance();
        EvaluationContext eval = new EvaluationContext(new AnalyticsContext(dc, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc"));
        Map<?, Double> values = eval.evaluate(mctr, null);
        // The result map is keyed by the asset objects of the data controller, so the key comes
        // from dc.getAsset and not from a name.
        assertEquals(0.4307788, values.get(dc.getAsset("A1")), 1e-6);
    }

    @Test
    public void doubleAttributeItemReturnsTheNamedPortfolio() {
        // "pf1" is a portfolio and no attribute: 1100 A1, 1300 A2, 700 A3, 600 A5 shares
        AnalyticBuilder builder = Catalog.createTeltavoCatalog().getItemByName("double-attribute").builder()
                .setParameter("attName", new StringWrapper("pf1"));
        IDataController dc = SampleDataController.getInstance();
        EvaluationContext eval = new EvaluationContext(new AnalyticsContext(dc, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc"));
        // The lookup is evaluated like any analytic, and the map it returns holds one entry per
        // asset of the named portfolio.
        Map<Asset, Double> values = eval.evaluate((DoubleAttributeLookup) builder.build(), null);
        assertEquals(4, values.size());
        // The value of A2 is its share count in pf1, not a price or a weight.
        assertEquals(1300.0, values.get(dc.getAsset("A2")), 1e-9);
    }

    @Test
    public void bayesianRiskItemTakesThePredictedAndRealizedRiskByName() {
        SpecificHoldings pf = new SpecificHoldings(ImmutableMap.of("A1", 200.0, "A4", 100.0));
        FactorPAPredictedRiskAnalytic predicted = new FactorPAPredictedRiskAnalytic(new FactorPAVarianceAnalytic(pf),
                RiskScalingType.ANNUALIZED);
        FactorPARealizedRiskAnalytic realized = new FactorPARealizedRiskAnalytic(new FactorPAVarianceAnalytic(pf),
                RiskScalingType.ANNUALIZED);
        DoubleWrapper halfLife = new DoubleWrapper(2.0);
        // The builder comes from the static CATALOG_ITEM of the analytic class rather than from a
        // catalog lookup.
        AnalyticBuilder builder = FactorPABayesianRiskAnalytic.CATALOG_ITEM.builder()
                .setParameter("predictedVariance", predicted).setParameter("realizedReturn", realized)
                .setParameter("bayesianHalfLife", halfLife);
        // The test passes only if the built analytic equals one constructed directly, so each
        // named parameter must reach the matching constructor argument. The names are used as they
        // stand.
        assertEquals(new FactorPABayesianRiskAnalytic(predicted, realized, halfLife), builder.build());
    }

    @Test
    public void symbolFilterResultFeedsTheAssetDoubleParameterOfItsType() {
        Catalog catalog = Catalog.createTeltavoCatalog();
        CatalogItem mctrItem = catalog.getItemByName("asset-mctr");
        // The filter's return type is what lets its result be passed where MCTR expects holdings.
        ParameterType filterType = catalog.getItemByName("asset-symbol-filter").getReturnType();
        // keeps 200 A1 and 100 A4, the portfolio of the first test
        AssetSymbolFilterAnalytic filter = new AssetSymbolFilterAnalytic(
                new SpecificHoldings(ImmutableMap.of("A1", 200.0, "A2", 300.0, "A4", 100.0)), "A1|A4");
        // The first MCTR parameter of the filter's type is taken. Because "factorRiskModel" is set
        // by name next, that first match must be the portfolio parameter.
        AnalyticBuilder builder = mctrItem.builder()
                .setParameter(mctrItem.getParametersOfType(filterType).get(0).getName(), filter)
                .setParameter("factorRiskModel", new FactorRiskModelLookup("TestModel"));
        IDataController dc = SampleDataController.getInstance();
        EvaluationContext eval = new EvaluationContext(new AnalyticsContext(dc, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc"));
        Map<?, Double> values = eval.evaluate((AssetMctrAnalytic) builder.build(), null);
        // The filtered holdings equal those of the first test, so the MCTR of A1 is the same
        // 0.4307788.
        assertEquals(0.4307788, values.get(dc.getAsset("A1")), 1e-6);
    }

    @Test
    public void assetDoubleOperatorChainsByTypeWithAssetDoubleAnalytics() {
        CatalogItem mctrItem = Catalog.createTeltavoCatalog().getItemByName("asset-mctr");
        // The operator's item is read from its static CATALOG_ITEM, as with the Bayesian risk
        // item.
        CatalogItem operatorItem = AssetDoubleOperator.CATALOG_ITEM;
        // both operands take what holdings return
        assertEquals(2, operatorItem.getParametersOfType(SpecificHoldings.CATALOG_ITEM.getReturnType()).size());
        // 150 A1 plus 50 A1 and 100 A4: the portfolio of the first test
        AssetDoubleOperator sum = new AssetDoubleOperator(new SpecificHoldings(ImmutableMap.of("A1", 150.0)),
                new SpecificHoldings(ImmutableMap.of("A1", 50.0, "A4", 100.0)), AssetDoubleOperator.OPERATOR_ADD);
        // The operator's return type must match an MCTR parameter. The sum gives 150 + 50 = 200 A1
        // and 100 A4.
        AnalyticBuilder builder = mctrItem.builder()
                .setParameter(mctrItem.getParametersOfType(operatorItem.getReturnType()).get(0).getName(), sum)
                .setParameter("factorRiskModel", new FactorRiskModelLookup("TestModel"));
        IDataController dc = SampleDataController.getInstance();
        EvaluationContext eval = new EvaluationContext(new AnalyticsContext(dc, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc"));
        Map<?, Double> values = eval.evaluate((AssetMctrAnalytic) builder.build(), null);
        // The summed holdings match the first test, so the same MCTR is expected.
        assertEquals(0.4307788, values.get(dc.getAsset("A1")), 1e-6);
    }

    @Test
    public void portfolioItemsTakeWhatThePortfolioLookupReturns() {
        Catalog catalog = Catalog.createTeltavoCatalog();
        // The return type of the "portfolio" item is what PortfolioLookup results must match.
        ParameterType lookupType = catalog.getItemByName("portfolio").getReturnType();
        // The first "portfolio-refval" parameter that takes a lookup result is named "portfolio".
        assertEquals("portfolio", catalog.getItemByName("portfolio-refval").getParametersOfType(lookupType).get(0).getName());
        CatalogItem item = catalog.getItemByName("portfolio-as-currency");
        // The parameter name is found by type instead of being written out, so the test does not
        // depend on what "portfolio-as-currency" calls it.
        AnalyticBuilder builder = item.builder()
                .setParameter(item.getParametersOfType(lookupType).get(0).getName(), new PortfolioLookup("pf1"));
        IDataController dc = SampleDataController.getInstance();
        EvaluationContext eval = new EvaluationContext(new AnalyticsContext(dc, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc"));
        // pf1: 1300 A2 shares at 1.0 USD
        assertEquals(1300.0, eval.evaluate((PortfolioHoldings) builder.build(), null).get(dc.getAsset("A2")), 1e-9);
    }
}
