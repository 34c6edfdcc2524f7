/*
 * Keeps a running total of analytic costs and throws EvaluationException as soon as the total
 * would go above 0. With NO_COST nothing is ever rejected; with LOADING_COST, any analytic that
 * costs 1 or 10 is.
 */
package com.teltavo.ati;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.table.EvaluationException;

public class PriceChecker {
    private final AnalyticPricer pricer;
    private int totalCost = 0;

    public PriceChecker(AnalyticPricer pricer) {
        this.pricer = pricer;
    }
    
    public void checkPrice(Analytic<?, ?> cat, AnalyticsContext context) {
        int catCost = this.pricer.getEvaluationCost(cat);
        // Example: under LOADING_COST a DoubleAttributeLookup gives 0 + 1 > 0, so it throws and
        // the total stays unchanged.
        if (this.totalCost + catCost > 0) {
            throw new EvaluationException("Evaluation too expensive", context, cat);
        } else {
            this.totalCost += catCost;
        }
    }
}
