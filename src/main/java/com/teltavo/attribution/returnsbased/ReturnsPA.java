package com.teltavo.attribution.returnsbased;

import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.attribution.datamanager.ReturnsPASinglePeriodData;
import com.teltavo.attribution.jobs.ReturnsPAJob;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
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

/**
 * Class for the Returns Based Attribution Engine which processes individual Periods
 */
public class ReturnsPA extends AbstractGenericTimeSeriesObject implements IEventObserver<Void> {

	/**
	 * Parameters for the Attribution calculations
	 */
	private final ReturnsPAParameters params;
	
	/**
	 * Writer which will be used to write the results
	 */
	private final IReturnsPAResultsWriter writer;

	
	/**
	 * TimeSeries Parameters
	 */
	private final TSParameters tsParams;

	
	/**
	 * Constructor
	 *
	 *
	 * @param job - The Returns Based PA Job
	 * @param tsp - The time series processor which processes the periods
	 * @param writer - Writer used to write the period results
	 */
	public ReturnsPA(ReturnsPAJob job, TimeSeriesProcessor tsp, IReturnsPAResultsWriter writer) {
		
		// The data elements this object needs are the returns and price attributes named in the
		// job's attribution parameters.
		super(job.getName(), Sets.newHashSet(
				new DataElementInfo(job.getAttributionParameters().getReturnsAttributeName(), DataElementType.ATTRIBUTE), 
				new DataElementInfo(job.getAttributionParameters().getPriceAttributeName(), DataElementType.ATTRIBUTE) 
			));

		//Register this object with the time series processor
		this.tsp = tsp;
		this.tsp.addAbstractTimeSeriesObject(this);

		//Save the parameters
		this.params = (ReturnsPAParameters) job.getParameters();
		 
		//Writer for the results
		this.writer = writer;

		//Times series parameters
		this.tsParams = job.getTSParameters();
		
		//Job handles the event
		this.addObserver(job);
	}

	@Override
	public boolean processPeriod(SinglePeriod sp, TimeSeriesDataController tsdc) {
		// A failure in one period is reported as a warning event and the period is skipped.
		// Nothing from it is written.
		try {
			
			// Makes the Period Attribute Data
	    ReturnsPASinglePeriodData spd = new ReturnsPASinglePeriodData(sp, tsdc, this.params, true);

			// Runs the Period
			runPeriod(sp, spd);
		} 
		catch(AssetPriceNotFoundException apnfe) {
			// Missing prices are caught first so the warning can list the missing asset symbols.
			broadcastEvent( eventFactory.getGeneralWarningEvent(null, "Skipping Period (" + sp.getPeriodNo() + ") " + sp.getStartOfPeriod().toString() + ":" + sp.getEndOfPeriod() + ", due to Missing Prices for Assets: " + apnfe.getMissingAssetSymbols() ));
		}
		catch(Exception e) 
		{
			broadcastEvent( eventFactory.getGeneralWarningEvent(null, "Skipping period (" + sp.getStartOfPeriod() + " : "  + sp.getEndOfPeriod() + ") -- " + e.getMessage()));
		}

		// Returns true even when the period was skipped.
		return true;
	}

	/**
	 * Runs the Period and writes the results
	 * 
	 * @param sp - The Single Period to be processed
	 * @param spd - The period data associated with the Single Period
	 */
	private void runPeriod(SinglePeriod sp, ReturnsPASinglePeriodData spd) {
		
		SinglePeriodReturnsBasedAttribution sprb;
		
		// Interaction effect and long/short separation both come from the job parameters.
		sprb =  new SinglePeriodReturnsBasedAttribution(spd, params.isIncludeInteractionEffect(), params.getSeparateLongShort());
		
		// Runs the Single Period Attribution
		sprb.performReturnsBasedAttribution(spd.getClassification());
		
		ReturnsPAResults results = sprb.getSinglePeriodResults();
		
		// The period number is shown one-based, e.g. period 0 of 12 reads "1 of 12". Results are
		// written first, then the classification scheme from the last saved day to this period's
		// last trading day, and only then is the last saved day advanced. If either write throws,
		// the saved day stays put and the next period's scheme starts from the older date.
		broadcastEvent(eventFactory.getGeneralInfoEvent(null, "Writing RB PA Results to Database for Period: " + (sp.getPeriodNo()+1) + " of " + tsp.getTimeSeriesPeriodData().getNoOfPeriods()));

		// Writes the Period Results, dated at the previous trading day of the period
		writer.writeReturnsPAPeriodResults(sp.getPreviousTradingDay(), results);

		
		// Writes the Classification Scheme used for the Current Period
		writer.saveClassificationScheme(tsParams.getLatestDayWithSavedPeriodResults(),
				sp.getLastTradingDayOfPeriod(),
				results.getClassificationScheme());
		
		// Now we need to update the Latest Day With Saved Period Results.
		tsParams.setLatestDayWithSavedPeriodResults(sp.getLastTradingDayOfPeriod());
	}


	@Override
	public boolean postProcess(TimeSeriesPeriodData tsdi) {
	    // Only marks this object finished; nothing further is written after the last period.
	    setFinished(true);
	    return true;
	}

	@Override
	public void receiveEvent(Event<Void> e) {
		// Re-broadcasts received events to this object's observers, which include the job.
		broadcastEvent(e);
	}
	
}
