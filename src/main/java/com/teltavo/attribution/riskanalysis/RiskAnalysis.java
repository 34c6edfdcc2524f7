/*
 * Runs each applicable risk statistic on every period and passes the results to a results writer,
 * turning failures into events so that one bad period does not end the run. The constructor
 * declares the returns and price attributes as required data, registers this object with the
 * TimeSeriesProcessor and adds the job as an observer. processPeriod builds the period's data and
 * delegates to runPeriod. runPeriod instantiates each statistic, collects its result map and
 * merges the classification schemes from factor variance decompositions into mergedScheme. It then
 * writes the period and advances the latest saved day in tsParams. postProcess writes the scheme
 * accumulated across all processed periods.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;
import com.teltavo.attribution.jobs.RAJob;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.event.Event;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationSchemeUtils;
import com.teltavo.timeseries.AbstractGenericTimeSeriesObject;
import com.teltavo.timeseries.DataElementInfo;
import com.teltavo.timeseries.DataElementType;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesDataController;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.TimeSeriesProcessor;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;

/**
 * Performs Risk Analysis for each period.
 * 
 */

public class RiskAnalysis extends AbstractGenericTimeSeriesObject implements IEventObserver<Void> {
	
    /**
     * Risk settings cast from the job. Whether a benchmark name is set decides whether ACTIVE
     * statistics run.
     */
    private final RAParameters params;
    /**
     * Shared time-series settings. Each written period advances the latest saved day, and
     * postProcess passes that day as the earlier date for the scheme merge.
     */
    private final TSParameters tsParams;   
    private final IRiskAnalysisResultsWriter writer;
    /**
     * Union of decomposition schemes over the periods so far. It stays null until a
     * FactorRiskDecomposition statistic runs, which is how postProcess knows whether there is a
     * scheme to write.
     */
    private ClassificationScheme mergedScheme = null;
    
    public RiskAnalysis(RAJob job, TimeSeriesProcessor tsp, IRiskAnalysisResultsWriter writer) {
        super(job.getName(), Sets.newHashSet(new DataElementInfo(job.getAttributionParameters().getReturnsAttributeName(), DataElementType.ATTRIBUTE), 
        							new DataElementInfo(job.getAttributionParameters().getPriceAttributeName(), DataElementType.ATTRIBUTE)));

        this.tsp = tsp;
        // The processor is kept for the total period count in progress messages, and this object
        // adds itself to the processor's time series objects.
        this.tsp.addAbstractTimeSeriesObject(this);
        
        // Throws ClassCastException if the job's parameters are not RAParameters.
        this.params = (RAParameters) job.getParameters();
        this.tsParams = job.getTSParameters();

        this.writer = writer;
        
        // The job observes this object, so every broadcast event, including those relayed by
        // receiveEvent, reaches it.
        this.addObserver(job);
    }

    @Override
    public boolean processPeriod(SinglePeriod sp, TimeSeriesDataController tsdc) {
        
        try {
            // Building the period data or running it can throw AssetPriceNotFoundException, which
            // gets its own warning below.
            RiskAnalysisSinglePeriodData raspd = new RiskAnalysisSinglePeriodData(sp, tsdc, params, true);
            
            runPeriod(sp, raspd);            
        } catch (AssetPriceNotFoundException ape) {
            // The period is skipped with a warning that lists the missing symbols. Nothing is
            // written and the latest saved day is left unchanged.
            broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, "Skipping Period (" + sp.getPeriodNo() + ") " + sp.getStartOfPeriod().toString() + ":" + sp.getEndOfPeriod() +", due to Missing Prices for Assets: " + ape.getMissingAssetSymbols()));
        }catch(Exception ex){
            // Any other failure, including one from the writer, skips only this period.
            this.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, "Skipping period (" + sp.getStartOfPeriod() + " : " + sp.getEndOfPeriod() + ") -- " + ex.getMessage()));    
        }                
        
        // Always true, whether or not the period's results were written.
        return true;
    }
    
    private void runPeriod(SinglePeriod sp, RiskAnalysisSinglePeriodData spd) {
        
        Map<StatisticType, Map<String, Double>> resultStats = new HashMap<StatisticType, Map<String, Double>>();
        
        IStatistic stat = null;
        
        // Types are visited in enum declaration order.
        for (StatisticType type : StatisticType.values()) {
            
            PortfolioType ptype = type.getPortfolioType();
            
            //If a benchmark was specified or the statistic is for a managed portfolio, evaluate 
            if (params.getBenchmarkName() != null || !ptype.equals(PortfolioType.ACTIVE)) {                
                
            try {                    
                
                // Reflective construction needs an accessible no-argument constructor. Constants
                // that share a class get separate instances, and the portfolio type passed to
                // compute selects managed or active.
                stat = type.getIClass().newInstance();
                
                Map<String, Double> statMap = stat.compute(spd, type.getPortfolioType());
                
                // A null map leaves no entry for the type, so writers see it as absent.
                if ( statMap != null)
                    resultStats.put(type, statMap);
            }
                catch (Exception e) {
                    // Compute failures become info events, and the loop continues with the next
                    // type.
                    broadcastEvent(this.eventFactory.getGeneralInfoEvent(null, e.getMessage()));
            } 
                        
            // With a benchmark, both FACTOR_VARIANCE_DECOMPOSITION and
            // ACTIVE_FACTOR_VARIANCE_DECOMPOSITION use this class, so two schemes are merged each
            // period.
            if (stat instanceof FactorRiskDecomposition) {
                
                ClassificationScheme periodScheme =  ((FactorRiskDecomposition)stat).getDecompositionScheme(); 
                                
                if (this.mergedScheme == null) {
                    this.mergedScheme = periodScheme;
                    
                    // The internal tag is added only to the first scheme kept; later schemes are
                    // merged into it.
                    this.mergedScheme.addTag(Tag.RA_INTERNAL);
                    
                }else {
                    this.mergedScheme = ClassificationSchemeUtils.merge(mergedScheme, periodScheme);
                }
            }  
                
                for (String warn : stat.getWarnings()) { //Any Warnings that need to be written out.
                    broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, warn));
                }                
            } //	If a benchmark was specified or the statistic is for a managed portfolio, evaluate
        }   //for (StatisticType type : StatisticType.values())
        // Period numbers are zero-based, so period 0 of 12 is reported as "1 of 12".
        this.broadcastEvent(this.eventFactory.getGeneralInfoEvent(null, "Writing Results to Database for Period: " 
                                                            + (sp.getPeriodNo() + 1) + " of " + tsp.getTimeSeriesPeriodData().getNoOfPeriods()));               
        
        // Results are keyed by the period's previous trading day, not its last trading day.
        this.writer.writePeriodStatistics(sp.getPreviousTradingDay(), resultStats);
        
        // postProcess later passes this day as the date of the previously saved scheme.
        tsParams.setLatestDayWithSavedPeriodResults(sp.getLastTradingDayOfPeriod());
    }
    

    @Override
    public boolean postProcess(TimeSeriesPeriodData tspd) {
    	
        if(this.mergedScheme != null && !this.isCancelled()){  //A scheme exists only if a factor variance decomposition was computed.
            // The merged scheme is written once per run, with the latest saved day as the earlier
            // date and the first period as the current date.
            this.writer.writeMergedClassificationScheme(tsParams.getLatestDayWithSavedPeriodResults(), tspd.getFirstPeriod(), this.mergedScheme);
        }
        
        // The object is marked finished even when it was cancelled or no scheme was written.
        this.setFinished(true);                
        
        return true;
    }
    
    @Override
    public void receiveEvent(Event<Void> e) {        
        // Rebroadcasts any received event to this object's own observers, such as the job.
        this.broadcastEvent(e);        
    }    
}
