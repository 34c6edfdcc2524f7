package com.teltavo.ati.aggregator;

import static org.junit.Assert.assertEquals;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.example.ati.SampleDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;

import java.util.Map;

import org.junit.Test;

/**
 * Values of pf1 (1100 A1, 1300 A2, 700 A3, 600 A5 at 1.0 USD) rolled up classifications of the
 * sample data.
 */
public class AggregatorTest {

    @Test
    public void valuesRollUpTheTree() {
        EvaluationContext eval = new EvaluationContext(new AnalyticsContext(SampleDataController.getInstance(),
                SampleDataController.DATE, "USD", "price", "exchangeRates", "desc"));
        Map<Asset, Double> pf1 = eval.evaluate(new PortfolioHoldings("pf1"), null);

        // Leaves hold the factor exposures: factor1 = 1.0 x 1100 + 0.8 x 1300 + 0.1 x 700 + 0.76 x 600,
        // factor2 = 0.2 x 1300 + 0.9 x 700 + 0.98 x 600, Style = factor1 + factor2.
        Classification factors = eval.evaluate(new ClassificationLookup("TestModelClassification"), null);
        Map<ClassificationNode, Double> linear = new LinearAggregator().aggregate(eval, pf1, factors);
        assertEquals(2666.0, linear.get(node(factors, "factor1")), 1e-9);
        assertEquals(1478.0, linear.get(node(factors, "factor2")), 1e-9);
        assertEquals(4144.0, linear.get(node(factors, "Style")), 1e-9);

        // Weighted by the historical betas (A1 1.1, A2 1.2, A3 1.3, A5 1.5): small 1.1 x 1100,
        // mid 1.2 x 1300 + 1.3 x 700, large 1.5 x 600, and the root their sum.
        Classification caps = eval.evaluate(new ClassificationLookup("MarketCapBuckets"), null);
        Map<ClassificationNode, Double> weighted = new WeightedSumAggregator(new DoubleAttributeLookup("Beta"))
                .aggregate(eval, pf1, caps);
        assertEquals(1210.0, weighted.get(node(caps, "smallCap")), 1e-9);
        assertEquals(2470.0, weighted.get(node(caps, "midCap")), 1e-9);
        assertEquals(900.0, weighted.get(node(caps, "largeCap")), 1e-9);
        assertEquals(4580.0, weighted.get(node(caps, "MarketCapBuckets")), 1e-9);
    }

    private static ClassificationNode node(Classification classification, String name) {
        return ClassificationUtils.getClassificationNodeByName(name, classification.getClassificationScheme().getRoot());
    }
}
