package com.teltavo.ati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.example.ati.SampleDataController;

import org.junit.Test;

/**
 * Parameters "${name}" in the names of portfolios, attributes and models are replaced from the
 * context when an analytic is evaluated.
 */
public class AnalyticsContextParametersTest {

    @Test
    public void namesTakeTheContextParameters() {
        AnalyticsContext context = new AnalyticsContext(SampleDataController.getInstance(), SampleDataController.DATE,
                "USD", "price", "exchangeRates", "desc");
        TotalValueAnalytic pf = new TotalValueAnalytic(new PortfolioHoldings("pf${n}"));
        TotalValueAnalytic cap = new TotalValueAnalytic(new DoubleAttributeLookup("${size}Cap"));

        context.setParameter("n", "1");
        context.setParameter("size", "mid");
        // pf1: 1100 + 1300 + 700 + 600 shares at 1.0 USD; midCap marks A2 and A3 with 1.0
        assertEquals(3700.0, new EvaluationContext(context).evaluate(pf, null), 1e-9);
        assertEquals(2.0, new EvaluationContext(context).evaluate(cap, null), 1e-9);

        // A new evaluation sees the new value: pf3 is 100 + 1300 + 1400 + 2000
        context.setParameter("n", "3");
        assertEquals(4800.0, new EvaluationContext(context).evaluate(pf, null), 1e-9);

        // A placeholder without a parameter stays as written, so no portfolio has that name.
        try {
            new EvaluationContext(context).evaluate(new TotalValueAnalytic(new PortfolioHoldings("pf${m}")), null);
            fail("pf${m} is not a portfolio");
        } catch (EntityNotFoundException e) {
            // expected
        }

        // A value is taken as written: a "$" or a backslash in a portfolio name is no replacement syntax.
        context.setParameter("portfolioId", "US$ \\Equity");
        assertEquals("US$ \\Equity", context.substituteParameters("${portfolioId}"));
    }
}
