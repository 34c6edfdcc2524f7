/*
 * Persists a period's statistics through the data controller in two shapes. It saves one summary
 * record per date, which flattens the values of every summary statistic into a single map. It also
 * saves one entity record per factor, which collects that factor's value from each factor
 * statistic. The merged classification scheme is saved as well, and it is combined with a scheme
 * stored under the same name when one is found for a different date.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationSchemeUtils;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.model.task.TaskInstance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Writes the Risk Analysis results through the data controller as task
 * instance summary and entity result data.
 * 
 */

public final class RiskAnalysisResultsWriter extends AbstractRiskAnalysisResultWriter {
	
	private static final Logger LOG = Logger.getLogger(RiskAnalysisResultsWriter.class);
	
	/**
	 * Data controller used for every read and save in this writer.
	 */
	final IDataController dc;
	
    public RiskAnalysisResultsWriter(TaskInstance taskInstance, IDataController dc) {
        super(taskInstance);
        this.dc = dc;
    }
    
    /**
     * Writes all StatisticType results as task instance summary data and
     * entity data.
     * 
     * @param date
     * @param data
     */
    @Override
    public void writePeriodStatistics(LocalDate date, Map<StatisticType, Map<String, Double>> data) {
        
        //Add summary data
        Map<String, Object> summaryMap = new HashMap<String, Object>();
        
        // Summary types are those whose display name contains "Summary": Portfolio, Returns and
        // Risk Summary.
        for (StatisticType type : StatisticType.getSummaryStatisticTypes()) {
            
            Map<String, Double> typeMap = data.get(type);
            
            if (typeMap != null) {
                // All summary maps share one flat key space, so if two types use the same key,
                // whichever comes later in the unordered set wins.
                summaryMap.putAll(typeMap);
            }
        }
        
        // Saved even when the map is empty, for example when every summary statistic failed for
        // the period.
        PeriodSummaryData psdata = new PeriodSummaryData(new PeriodSummaryDataKey(date), summaryMap);
        
        dc.saveTaskInstanceResultSummaryData(taskInstance, psdata);
    
        // Keyed by factor name, this map turns statistic→factor→value into factor→statistic→value.
        Map<String, PeriodEntityData> factorData = new HashMap<String, PeriodEntityData>();
        
        //Add data for factor types (i.e. any stat type that has Factor in it)
        for (StatisticType type : StatisticType.getFactorStatisticTypes()) {
            
            Map<String, Double> typeMap = data.get(type);
                        
            if (typeMap != null) {
                                
                for (Map.Entry<String, Double> e : typeMap.entrySet()) {
                    
                    String factor = e.getKey();
                    
                    // For example, Factor Exposures {Size=0.3} and Factor Returns {Size=0.01}
                    // produce one Size entity holding {Factor Exposures=0.3, Factor Returns=0.01}.
                    PeriodEntityData p = factorData.get(factor);
                    
                    if (p == null) {
                        p = new PeriodEntityData(new PeriodEntityDataKey(factor, date), new HashMap<String, Object>());
                        factorData.put(factor, p);
                    }
                    
                    Map<String, Object> entitymap = p.getEntityData();
                    
                    // The statistic's display name becomes the column; if a statistic has no value
                    // for a factor, that key is simply absent.
                    entitymap.put(type.toName(), e.getValue());
                }
                
            }
        }
        
        // All factor entities for the date are saved in one call.
        dc.saveTaskInstanceResultEntityData(taskInstance, new HashSet<PeriodEntityData>(factorData.values()));
    }
    
    @Override
    public void writeMergedClassificationScheme(LocalDate prevDate, LocalDate curDate, ClassificationScheme scheme) {
    	
        ClassificationScheme prevScheme = null;    
        // The lookup and the save both use this single name.
        String name =  getMergedClassificationSchemeName();
        try	
        {      
        	// Any lookup failure leaves prevScheme null, so the new scheme is saved alone.
        	prevScheme = dc.getClassificationScheme(name, prevDate);

        }	catch (Exception e) {        	
            LOG.info("Cannot retrieve previously saved Classification Scheme, saving the new without merge");        
            
        } finally {       
	        // Because this runs in finally, the save is attempted whether or not the lookup
	        // succeeded.
	        try {
                // Merging happens only with a scheme found for a different date; when the two
                // dates are equal, the new scheme is saved without merging.
                if (!(null == prevDate)
                        && !(null == prevScheme)
                                && !(prevDate.isEqual((curDate)))) {

                    dc.saveClassificationScheme(ClassificationSchemeUtils.merge(
                            name, curDate, prevScheme, scheme));

                } else { // No previously saved scheme to merge with

                    // Sets the date and name on the caller's scheme object before saving it.
                    scheme.setDate(curDate);
                    scheme.setName(name);

                    dc.saveClassificationScheme(scheme);
                }
	        } catch (Exception e) {
	        	// Save failures are logged at info level and not rethrown, so postProcess still
	        	// marks the analysis finished.
	        	LOG.info("Could not save Classification Scheme, move to next period. " + e.getMessage());  
	        }        
	 }
    }
}
