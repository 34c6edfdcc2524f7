/*
 * An undated context that hands out a dated AnalyticsContext for each requested day, built from
 * the same controller and names, and also exposes a TimeSeriesDataController built over that
 * controller.
 */
package com.teltavo.ati;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.timeseries.TimeSeriesDataController;

import org.joda.time.LocalDate;

public class TimeSeriesContext extends BaseContext {
    private final TimeSeriesDataController tsDataController;
    
    public TimeSeriesContext(IDataController controller, String baseCurrency, String prices, 
                             String exchangeRates, String assetDesc) {
        super(controller, baseCurrency, prices, exchangeRates, assetDesc);
        tsDataController = new TimeSeriesDataController(controller, 0);
    }
    
    
    public TimeSeriesDataController getTimeSeriesDataController() {
        return tsDataController;
    }

    
    /**
     * A new context is built on every call. It gets only the names, so it starts with no
     * parameters or variables, and any set on this context are not carried over.
     */
    public AnalyticsContext getPointInTimeContext(LocalDate date) {
        AnalyticsContext context = 
            new AnalyticsContext(controller, date, baseCurrencyName, pricesName, exchangeRatesName, assetDescriptionsName);
        return context;
    }
}
