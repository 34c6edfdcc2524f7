/*
 * Runs factor-based performance attribution one period at a time as a time series object. The
 * processor calls processPeriod for each period, which builds the period's data, runs the
 * single-period attribution and passes the results to the writer. A problem in a period becomes a
 * warning event and that period is skipped, so later periods still run. Events reach the job,
 * which the constructor registers as an observer.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.attribution.datamanager.FactorPASinglePeriodData;
import com.teltavo.attribution.jobs.FactorPAJob;
import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.event.Event;
import com.teltavo.event.IEventObserver;
import com.teltavo.timeseries.AbstractGenericTimeSeriesObject;
import com.teltavo.timeseries.DataElementInfo;
import com.teltavo.timeseries.DataElementType;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesDataController;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.TimeSeriesProcessor;
import com.google.common.collect.Sets;

public class FactorPA extends AbstractGenericTimeSeriesObject implements IEventObserver<Void> {

    private final FactorPAParameters     params;
    private final TSParameters           tsParams;
    private final IFactorPAResultsWriter writer;

    public FactorPA(FactorPAJob job, TimeSeriesProcessor tsp, IFactorPAResultsWriter writer) {
        // Declares the returns and price attributes named in the job's attribution parameters as
        // the data elements this object needs.
        super(job.getName(), Sets.newHashSet(new DataElementInfo(job.getAttributionParameters().getReturnsAttributeName(), DataElementType.ATTRIBUTE),
                new DataElementInfo(job.getAttributionParameters().getPriceAttributeName(), DataElementType.ATTRIBUTE)));

        this.tsp = tsp;
        // Registers with the processor so this object receives the period callbacks.
        this.tsp.addAbstractTimeSeriesObject(this);

        this.params = (FactorPAParameters) job.getParameters();
        tsParams = job.getTSParameters();

        this.writer = writer;
        this.addObserver(job);
    }

    @Override
    public boolean processPeriod(SinglePeriod sp, TimeSeriesDataController tsdc) {
        try {
            // The final true is passed on as skipMissingPriceAssets to the base single-period
            // data.
            FactorPASinglePeriodData spd = new FactorPASinglePeriodData(sp, tsdc, params, true);
            runPeriod(sp, spd);
        } catch (AssetPriceNotFoundException e) {
            // Missing prices get their own warning that names the assets; any other exception
            // yields a generic warning with its message. Both paths end in broadcastEvent.
            receiveEvent(eventFactory.getGeneralWarningEvent(null,
                    "Skipping Period (" + sp.getPeriodNo() + ") " + sp.getStartOfPeriod().toString() + ":" + sp.getEndOfPeriod() + ", due to Missing Prices for Assets: "
                            + e.getMissingAssetSymbols()));
        } catch (Exception e) {
            broadcastEvent(eventFactory.getGeneralWarningEvent(null,
                    "Skipping period (" + sp.getStartOfPeriod() + " : " + sp.getEndOfPeriod() + ") -- " + e.getMessage()));
        }

        // Returns true even for a skipped period.
        return true;
    }

    private void runPeriod(SinglePeriod sp, FactorPASinglePeriodData spd) {

        SinglePeriodFactorBasedAttribution spfba = new SinglePeriodFactorBasedAttribution(spd, params.getComputeMarketTiming());
        spfba.performFactorBasedAttribution();
        FactorPAResults results = spfba.getSinglePeriodResults();

        // Period numbers are zero-based, so the message adds one: period 0 of 12 is reported as
        // "Period: 1 of 12".
        this.receiveEvent(eventFactory.getGeneralInfoEvent(null,
                "Writing FB PA Results to Database for Period: " + (sp.getPeriodNo() + 1) + " of " + tsp.getTimeSeriesPeriodData().getNoOfPeriods()));
        writer.writeFactorPAPeriodResults(sp.getPreviousTradingDay(), results);

        // Placed after the write call, so the saved-results day only moves forward once the writer
        // has returned normally.
        tsParams.setLatestDayWithSavedPeriodResults(sp.getLastTradingDayOfPeriod());

    }

    @Override
    public boolean postProcess(TimeSeriesPeriodData tspd) {
        // postProcess only marks the object finished.
        setFinished(true);
        return true;
    }

    @Override
    public void receiveEvent(Event<Void> e) {
        this.broadcastEvent(e);
    }

}
