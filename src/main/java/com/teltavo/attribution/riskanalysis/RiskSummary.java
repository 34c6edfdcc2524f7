/*
 * Builds one flat map of labelled risk figures for a period from the factor risk model. It covers
 * total, factor and specific variance, variance and exposure for each top-level factor group,
 * variance including an alpha factor, and predicted beta. When the period has a benchmark, it adds
 * benchmark and active versions of these, plus R-squared. If the alpha, beta or R-squared
 * calculations fail, the error is logged and recorded as a warning, and their keys are left out
 * while the other figures are still returned.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.attribution.datamanager.RiskAnalysisSinglePeriodData;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.InvalidMatrixException;
import org.apache.log4j.Logger;

/**
 * Computes the Risk Summary statistic for a given portfolio period.
 * 
 */
public class RiskSummary extends AbstractStatistic {
    
    private static final Logger LOG = Logger.getLogger(RiskSummary.class);
    /**
     * Suffix appended to the message of any alpha variance failure.
     */
    private static String errorMsg = ", Error computing Alpha Factor Variance, will be ignored";
    
    @Override
    public Map<String, Double> compute(final RiskAnalysisSinglePeriodData spd, final PortfolioType type) {
        
        Map<String, Double> riskSummaryMap = new HashMap<String, Double>();
        
        // Factor variance uses the factor holdings and specific variance uses the expanded
        // portfolio; the total is their sum, e.g. 0.0004 + 0.0001 gives 0.0005.
        double factorVar = Analytics.computeFactorVariance(spd.getFactorRiskModel(), spd.getFactorHoldings());
        double specVar = Analytics.computeTotalSpecificVariance(spd.getFactorRiskModel(), spd.getExpandedPortfolio(), 1.0d);
        
        riskSummaryMap.put("Total Predicted Variance", factorVar + specVar);
        riskSummaryMap.put("Specific Variance", specVar);
        riskSummaryMap.put("Factor Variance", factorVar);
    
        ClassificationScheme scheme = spd.getFactorClassificationScheme();
        
        ClassificationNode root = scheme.getRoot();
        
        // Only the root's direct children form groups, and every leaf below a child counts toward
        // that group however deep it sits.
        for (ClassificationNode child : root.getChildren()) {          
    
            // A child Style with leaves Size and Value gives factorNames {Size, Value} and the
            // keys "Factor Group Variance(Style)" and "Factor Group Exposure(Style)".
            Set<String> factorNames = new HashSet<String>();
    
            for (ClassificationNode factor : ClassificationUtils.getAllLeafNodes(child)) {
                
                factorNames.add(factor.getName());
            }
            
            riskSummaryMap.put("Factor Group Variance(" + child.getName() + ")", Analytics.computeFactorGroupVariance(spd.getFactorRiskModel(),
                                                                                    factorNames, spd.getFactorHoldings(), 1.0d));
            // Adding Factor Group Exposure to Risk Summary.
            riskSummaryMap.put("Factor Group Exposure(" + child.getName() + ")", Analytics.computeFactorGroupExposure(spd.getFactorRiskModel(),
                                                                                    spd.getFactorHoldings(), factorNames));
            /*
             * If a benchmark exists, then compute active factor group variances and exposures.
             */
            if (spd.getBenchmark() != null) {
                // The same groups, measured on the active holdings.
                riskSummaryMap.put("Active Factor Group Variance(" + child.getName() + ")", Analytics.computeFactorGroupVariance(spd.getFactorRiskModel(),
                                                                                            factorNames, spd.getActiveFactorHoldings(), 1.0d));
                // Adding Active Factor Group Exposure to Risk Summary.
                riskSummaryMap.put("Active Factor Group Exposure(" + child.getName() + ")", Analytics.computeFactorGroupExposure(spd.getFactorRiskModel(),
                                                                                            spd.getActiveFactorHoldings(), factorNames));
            }
        }
       
        /*
         * Compute the Total Predicted Variance With Alpha Factor
         */
        try{
        // Every asset key of the expanded portfolio is passed as the asset set for the alpha
        // factor.
        double alphaFactorVar = Analytics.computeAlphaFactorVariance(spd.getFactorRiskModel(), spd.getExpandedPortfolio(), 
                spd.getExpandedPortfolio().keySet(), spd.getAlphaFactorVolatility() );

        // Adds the alpha variance to the factor and specific variance computed above.
        riskSummaryMap.put("Total Predicted Variance with Alpha Factor", factorVar + specVar + alphaFactorVar);
                }
        catch (InvalidMatrixException me)        	
        {
        	// On an InvalidMatrixException this key is left out and the computation continues.
        	String errorMessage = me.getMessage() + errorMsg;
        	LOG.error(errorMessage);
        	addWarning(errorMessage);
        	
        }
        
        // Without a market portfolio, neither beta key is written.
        if (spd.getMarketPortfolio() != null) {
            try {
                
                // Both betas share one try, so an IllegalArgumentException from the first also
                // skips the active beta.
                riskSummaryMap.put("Predicted Beta", Analytics.computePredictedBeta(spd.getFactorRiskModel(), spd.getMarketPortfolio(), spd.getExpandedPortfolio()));
                
                if (spd.getBenchmark() != null) {
                    
                    riskSummaryMap.put("Active Predicted Beta", Analytics.computePredictedBeta(spd.getFactorRiskModel(), spd.getMarketPortfolio(), spd.getActivePortfolio()));    
                }
            } catch (IllegalArgumentException e) {
                
                LOG.error(e.getMessage());
                addWarning(e.getMessage());
            }
        } 
      
        if (spd.getBenchmark() != null) {
            
            // factorVar and specVar are reassigned, first to benchmark values and then to active
            // values. The active alpha total below relies on the active values being assigned
            // last.
            factorVar = Analytics.computeFactorVariance(spd.getFactorRiskModel(), spd.getBenchmarkFactorHoldings());
            specVar = Analytics.computeTotalSpecificVariance(spd.getFactorRiskModel(), spd.getBenchmark(), 1.0d);
            riskSummaryMap.put("Benchmark Predicted Variance", factorVar + specVar);
                
            factorVar = Analytics.computeFactorVariance(spd.getFactorRiskModel(), spd.getActiveFactorHoldings());
            specVar = Analytics.computeTotalSpecificVariance(spd.getFactorRiskModel(), spd.getActivePortfolio(), 1.0);
            riskSummaryMap.put("Active Predicted Variance", factorVar + specVar);
            /*
             * Putting the Specific and Factor active variances in the summary map as well
             */
            riskSummaryMap.put("Specific Active Variance", specVar);
            riskSummaryMap.put("Factor Active Variance", factorVar);
            
            try {
                // Both R-squared values are measured against the benchmark in one try, so a
                // failure on the first also drops the second.
                riskSummaryMap.put("R-Squared (Coefficient of Determination)", 
                        Analytics.computeCoefficientOfDetermination(spd.getFactorRiskModel(), spd.getExpandedPortfolio(), spd.getBenchmark()));
                riskSummaryMap.put("Active R-Squared (Coefficient of Determination)", 
                        Analytics.computeCoefficientOfDetermination(spd.getFactorRiskModel(), spd.getActivePortfolio(), spd.getBenchmark()));
            } catch (IllegalArgumentException e) {
                
                LOG.error(e.getMessage());   
                addWarning(e.getMessage());
            }	   
            
            try{
            // Uses the active portfolio's keys; a matrix failure here drops only this key.
            double alphaFactorVar = Analytics.computeAlphaFactorVariance(spd.getFactorRiskModel(), spd.getActivePortfolio(), 
                    spd.getActivePortfolio().keySet(), spd.getAlphaFactorVolatility() );
            // Active Predicted Variance with Alpha Factor (w.r.t. Benchmark)
            riskSummaryMap.put("Active Predicted Variance with Alpha Factor", factorVar + specVar + alphaFactorVar);
                }
            catch (InvalidMatrixException me)        	
            {
            	String errorMessage = me.getMessage() + errorMsg;
            	LOG.error(errorMessage);
            	addWarning(errorMessage);           	
            }     
            
        }
        
        // The map is never null; exceptions other than the caught ones propagate to RiskAnalysis,
        // which reports them.
        return riskSummaryMap;
    }
}
