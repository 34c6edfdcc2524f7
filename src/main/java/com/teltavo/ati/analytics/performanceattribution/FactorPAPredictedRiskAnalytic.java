/*
 * Computes a per-factor predicted risk from predicted variances collected over a set of dates,
 * optionally scaled by the time window. Direct evaluation always throws. Values come either from
 * reduce, which feeds every dated context in date order and then computes, or from the incremental
 * sequence: reset, then addValueAndReduce once per date, then getReducedValueAndScale. Both paths
 * add into the same per-factor map of sums and counts held by the instance, so state carries over
 * between calls until reset clears it, and reset leaves it intact when the analytic is
 * accumulative.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;

import org.joda.time.LocalDate;

/**
 * Analytic to calculate the predicted risk value of a factor return i.e. the square root of the averaged predicted
 * variance for the factor
 */
public class FactorPAPredictedRiskAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic, ItfRiskAnalytic    {

    /**
     * Holds only the predicted-variance input; getAnalyticDependents returns this same list.
     */
    private final List<Analytic<?,?>> dependentAnalytics;
    public static final CatalogItem CATALOG_ITEM;
    private final PAFactorAnalytic predictedVariance;
    private final RiskScalingType scalingType;
    /**
     * Per-factor running sum of predicted variances and count of dates, keyed by factor name;
     * shared by both reduce paths and emptied only by reset when not accumulative.
     */
    private final Map<String, VarianceHelper> varianceHelpers;
    private final boolean isAccumulative;

    static {
        final List<ParameterDefinition> parameters = Lists.newArrayList();
        // predictedVariance to calculate predicted risk
        parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "predictedVariance", "Predicted Variance"));

        // riskScalingType to control the scaling method
        parameters.add(ParameterDefinition.createParameter(ParameterType.RISK_SCALING_TYPE, "riskScaling", "risk scaling typle"));

        // Accumulation
        parameters.add(ParameterDefinition.createParameter(ParameterType.BOOLEAN, 
                                                           "isAccumulative",
                                                           "is cumulatively evaluated"));
        
        // End parameters
        CatalogItem cItem = null;
        try {
            // Binds the three-argument constructor, whose Boolean parameter matches the boolean
            // catalog parameter; if the signature changes, the lookup fails and CATALOG_ITEM is
            // null.
            Constructor<FactorPAPredictedRiskAnalytic> ctor
                    = FactorPAPredictedRiskAnalytic.class.getConstructor(PAFactorAnalytic.class,
                                                                         RiskScalingType.class,
                                                                         Boolean.class);
            cItem = new CatalogItem("fb-predicted-risk",
                                    "Analytic returning an operation on a double",
                                    ctor,
                                    ParameterType.CLASSIFICATION_NODE_DOUBLE,
                                    parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        // This is a static initializer, use of e.printStackTrace() is OK.
        }
        CATALOG_ITEM = cItem;
    }

    public FactorPAPredictedRiskAnalytic(PAFactorAnalytic predictedVariance, RiskScalingType scalingType)
    {
        // Defaults to non-accumulative, so reset empties the accumulated variances.
        this(predictedVariance, scalingType, false);
    }
    
    public FactorPAPredictedRiskAnalytic(PAFactorAnalytic predictedVariance, RiskScalingType scalingType, Boolean isAccumulative)
    {
        super(Lists.newArrayList((Object) predictedVariance, scalingType, isAccumulative));
        this.varianceHelpers = Maps.newHashMap();
        this.dependentAnalytics = Lists.newArrayList();
        this.predictedVariance = predictedVariance;
        this.dependentAnalytics.add(this.predictedVariance);
        this.scalingType = scalingType;
        // Unboxing means a null isAccumulative throws NullPointerException here.
        this.isAccumulative = isAccumulative;
    }

	@Override
	public Map<String, Double> evaluate(EvaluationContext context,
			FactorPAHolder helper) {
		// Always thrown; results come only through the reduce methods.
		throw new EvaluationException("Reducible Analytics should not be evaluated directly",
                context.getBaseContext(), this);        
	}

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public List<Analytic<?, ?>> getAnalyticDependents() {
        return dependentAnalytics;
    }

    @Override
    public RiskScalingType getRiskScalingType() {
        return scalingType;
    }
    
    @Override
    public Map<String, Double> reduce(SortedMap<LocalDate, EvaluationContext> evals,
                                      Map<LocalDate, FactorPAHolder> holders,
                                      Frequency samplingFrequency,
                                      double timeWindowInYears) {
        // Adds to the existing sums rather than starting fresh, so calling reduce twice without a
        // reset counts the dates twice.
        updateVarianceHelper(evals, holders, this.varianceHelpers);
        return reduce(this.varianceHelpers, timeWindowInYears);
    }
    
    private Map<String, Double> reduce(Map<String, VarianceHelper> varianceHelpers, double timeWindowInYears) {
        Map<String, Double> risks = Maps.newHashMap();
        for (Entry<String, VarianceHelper> entry: varianceHelpers.entrySet()) {
            VarianceHelper h = entry.getValue();
            // ANNUALIZED keeps the mean variance as is; any other type, including a null
            // scalingType, multiplies it by timeWindowInYears, for example 0.5 for half a year.
            double scaling = RiskScalingType.ANNUALIZED.equals(this.scalingType)? 1.0 : timeWindowInYears;
            String factorName = entry.getKey();
            
            // A factor with a negative total is left out of the result map entirely, not set to
            // zero.
            if(h.totalPredictedVariance < 0.0) {               
                continue;
            }
            if (h.numPeriod >= 1) {
               // Example: variances 0.04 and 0.02 on two dates with ANNUALIZED give sqrt(0.06 *
               // 1.0 / 2) = sqrt(0.03) ≈ 0.173; with another type and a window of 0.5 years,
               // sqrt(0.06 * 0.5 / 2) ≈ 0.122.
               double predictedRisk = Math.sqrt(h.totalPredictedVariance * scaling / h.numPeriod);
               risks.put(factorName, predictedRisk);
                
            } else {
                risks.put(factorName, 0.0);               
            }
        }
        
        return risks;
    }
    
    private void updateVarianceHelper(SortedMap<LocalDate, EvaluationContext> evals,
                                      Map<LocalDate, FactorPAHolder> holders,
                                      Map<String, VarianceHelper> varianceHelpers) {
        for (Entry<LocalDate, EvaluationContext> entry: evals.entrySet()) {
            LocalDate date = entry.getKey();
            EvaluationContext eval = entry.getValue();
            // A date with no entry in holders yields a null holder, which is passed on as such.
            FactorPAHolder holder = holders.get(date);
            updateVarianceHelper(date, eval, holder, varianceHelpers);
        }
    }    
    
    private void updateVarianceHelper(LocalDate date,
                                      EvaluationContext eval,
                                      FactorPAHolder holder,
                                      Map<String, VarianceHelper> varianceHelpers) {        
        // Each factor in the returned map gains one period; factors missing on a date are not
        // counted for it, so counts can differ between factors.
        Map<String, Double> predictedVariances = eval.evaluate(this.predictedVariance, holder);
        for (Entry<String, Double> ret: predictedVariances.entrySet()) {
            String factorName = ret.getKey();
            Double predVariance = ret.getValue();
            VarianceHelper h = varianceHelpers.get(factorName);
            if (h == null) {
                h = new VarianceHelper();
                varianceHelpers.put(factorName, h);
            }
            h.numPeriod++;
            // A null variance throws NullPointerException when unboxed here.
            h.totalPredictedVariance += predVariance;
        }        
    }
    
    /**
     * Inner, non-static class: one instance per factor, holding the running variance sum and date
     * count.
     */
    protected class VarianceHelper {
        // sum of the predicted variances
        double totalPredictedVariance;        
        // number of observed dates
        int numPeriod;
    }

    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // Accumulative instances keep their sums across sub-periods, so later results average over
        // all dates added since the instance was created.
        if (!this.isAccumulative) {
            this.varianceHelpers.clear();
        }
    }

    @Override
    public void addValueAndReduce(LocalDate date,
                                  EvaluationContext eval,
                                  FactorPAHolder holder,
                                  Frequency samplingFrequency) {
        // Adds one date's variances without computing; call getReducedValueAndScale for the
        // result.
        updateVarianceHelper(date, eval, holder, varianceHelpers);
    }

    @Override
    public Map<String, Double> getReducedValueAndScale(double timeWindowInYears) {
        return reduce(this.varianceHelpers, timeWindowInYears);
    }

    public boolean isAccumulativeAverage() {
        return this.isAccumulative;
    }

    @Override
    public FactorPAPredictedRiskAnalytic copy() {
        // The copy shares the inputs and settings but starts with an empty variance map, so no
        // accumulated state carries over.
        return new FactorPAPredictedRiskAnalytic(predictedVariance, scalingType, isAccumulative);
    }	
   
}
