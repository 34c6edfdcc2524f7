/*
 * Turns "Cumulative RFR" currency attributes into per-currency risk-free returns for the current
 * period of a time-series data controller. The public getter loads the attribute at the previous
 * trading day and at the period's last trading day, throws IllegalArgumentException if either is
 * missing, and passes both to the attribute builder, which divides end by start level per
 * currency.
 */
package com.teltavo.timeseries.returns;

import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.timeseries.TimeSeriesDataController;

import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;

public final class ReturnsAnalytics {

    /**
     * Private constructor stops instantiation; all members are static.
     */
    private ReturnsAnalytics() {
        
    }
    public static CurrencyAttribute getRiskFreeRatePeriodReturns(TimeSeriesDataController dc, String riskFreeRates) {
        
        // calculate risk free rate returns
        LocalDate startDate = dc.getCurrentPeriod().getPreviousTradingDay();
        // The attribute name is fixed here, independent of the method's arguments.
        final CurrencyAttribute start = dc.getCurrencyAttribute("Cumulative RFR", startDate);
        checkForNull(startDate, start, "Cumulative RFR");
        
        LocalDate endDate = dc.getCurrentPeriod().getLastTradingDayOfPeriod();
        final CurrencyAttribute end = dc.getCurrencyAttribute("Cumulative RFR", endDate);
        checkForNull(endDate, end, "Cumulative RFR");

        return createRiskFreeRateReturnCurrencyAttribute(start, end);
    }

    /**
     * Creates Map of Currency and its return for the period between the given cumulative rates
     * 
     * @param cumRatesStart
     * @param cumRatesEnd
     * @return Map - Currency to its return from start date to end date
     */
    private static Map<Currency, Double> calculateRiskFreeRateReturns(CurrencyAttribute cumRatesStart, CurrencyAttribute cumRatesEnd) {
        // TreeMap keeps the result ordered by currency.
        final Map<Currency, Double> m = new TreeMap<Currency, Double>();
        for (Currency c : cumRatesStart.keySet()) {
            Double end = cumRatesEnd.get(c);
            Double start = cumRatesStart.get(c);
            if(end != null){
                // E.g. a start level of 1.0200 and an end level of 1.0251 give 0.005; currencies
                // missing at the end are omitted, and ones present only at the end are ignored.
                double riskFreeRateReturn = end / start - 1;
                m.put(c, riskFreeRateReturn);
            }
        }
        return m;
    }

    public static CurrencyAttribute createRiskFreeRateReturnCurrencyAttribute(CurrencyAttribute start, CurrencyAttribute end) {

        Map<Currency, Double> m = calculateRiskFreeRateReturns(start, end);
        LocalDate startDate = start.getDate();
        LocalDate endDate = end.getDate();

        // The result is dated at the start date, matching the exchange-rate return attributes.
        return new CurrencyAttribute(start.getName() + " Period Return", "Risk Free Rates returns from " + startDate + " to " + endDate, startDate, m, null);
    }

    private static void checkForNull(LocalDate date, CurrencyAttribute attribute, String attrID) {
        if (attribute == null)
            throw new IllegalArgumentException("Cannot find CurrencyAttribute '" + attrID + "' for date " + date);
    }
}
