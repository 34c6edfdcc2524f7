/*
 * Reports predicted risk as the square root of the average predicted variance across evaluation
 * dates, optionally scaled by a time window in years. The analytic is reducible: evaluate always
 * throws. Results come either from reduce, which walks a date-sorted map of contexts in one call,
 * or from repeated addValueAndReduce calls followed by getReducedValueAndScale. Both paths add
 * into the shared running fields totalPredictedVariance and count, so an instance is stateful, and
 * reset decides whether those totals survive between sub-periods. copy yields a new instance with
 * the same inputs and zeroed totals.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class PredictedRiskSummaryAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic, ItfRiskSummaryAnalytic {
    public static final CatalogItem CATALOG_ITEM; // assigned in static block to allow exception handling.
    /**
     * Holds only the predicted variance analytic, the single input that is evaluated for each
     * date.
     */
    private final List<Analytic<?, ?>> dependentAnalytics = Lists.newArrayList();
    private final SummaryDoubleAnalytic predictedVariance;
    private final RiskScalingType scalingType;
    /**
     * Running sum and observation count, shared by reduce, addValueAndReduce and
     * getReducedValueAndScale.
     */
    private double totalPredictedVariance = 0.0;
    private int count = 0;
    /**
     * When true, reset leaves the running totals intact, so averages extend over all dates seen so
     * far.
     */
    private final boolean isAccumulative;
    
    static {
        
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "predictedVariance",
                "Predicted Variance"));
        parameters.add(ParameterDefinition
                .createParameter(ParameterType.RISK_SCALING_TYPE, "riskScaling", "risk scaling typle"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.BOOLEAN, "isAccumulative",
                "is cumulatively evaluated"));

        CatalogItem cItem = null;

        try {
            // Must match the three-argument constructor exactly, Boolean wrapper included; a
            // lookup with a primitive boolean parameter would not find it.
            Constructor<PredictedRiskSummaryAnalytic> ctor = PredictedRiskSummaryAnalytic.class.getConstructor(SummaryDoubleAnalytic.class,
                    RiskScalingType.class, Boolean.class);
            cItem = new CatalogItem("total-predicted-risk", "Analytic returning the predicted risk", ctor, ParameterType.DOUBLE,
                    parameters);
        } catch (NoSuchMethodException ex) {
            // Should never get here, but print the exception for debugging
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public PredictedRiskSummaryAnalytic(SummaryDoubleAnalytic predictedVariance, RiskScalingType scalingType) {
        // Defaults to non-accumulative, so reset clears the totals.
        this(predictedVariance, scalingType, Boolean.FALSE);
    }
    
    public PredictedRiskSummaryAnalytic(SummaryDoubleAnalytic predictedVariance, RiskScalingType scalingType, Boolean isAccumulative) {
        super(Lists.<Object> newArrayList(predictedVariance, scalingType, isAccumulative));
        this.predictedVariance = predictedVariance;
        dependentAnalytics.add(predictedVariance);
        this.scalingType = scalingType;
        // Unboxing means a null flag throws NullPointerException here.
        this.isAccumulative = isAccumulative.booleanValue();
    }
    
    @Override
    public Double evaluate(EvaluationContext context, Void helper) {
        throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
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
    public Double reduce(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, Void> holders, Frequency samplingFrequency,
            double timeWindowInYears) {

        // Adds to whatever totals are already held; call reset first if earlier dates must not
        // count.
        for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet()) {
            EvaluationContext eval = entry.getValue();
            double variance = eval.evaluate(predictedVariance, null).doubleValue();
            totalPredictedVariance += variance;
            count++;
        }
        
        // If what we calculated is daily variance, then only needs to be annualized.
        // otherwise we will need to get number of days (time window) in a year and then scale it
        double scaling = RiskScalingType.ANNUALIZED.equals(scalingType) ? 1 : timeWindowInYears;
        // Example with variances 0.0001 and 0.0003 over a two-year window: non-annualized gives
        // sqrt(0.0004 * 2 / 2) = 0.02, and annualized gives sqrt(0.0004 / 2) ≈ 0.0141. An empty
        // map returns 0.0 instead of dividing by zero.
        return count == 0 ? 0.0 : Math.sqrt(totalPredictedVariance * scaling / count);
    }
    
    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // In accumulative mode the sub-period dates are ignored and the totals carry over, which
        // produces a running average from the first date.
        if (!this.isAccumulative) {
            this.totalPredictedVariance = 0;
            this.count = 0;
        }
    }

    @Override
    public void addValueAndReduce(LocalDate date, EvaluationContext eval, Void holder, Frequency samplingFrequency) {    
        // Incremental counterpart of the reduce loop: the variance is added unscaled, and the
        // sampling frequency plays no part.
        double variance = eval.evaluate(predictedVariance, null).doubleValue();
        totalPredictedVariance += variance;
        count++;
    }

    @Override
    public Double getReducedValueAndScale(double timeWindowInYears) {
        // Applies the same scaling and zero-count rule as reduce to whatever the incremental calls
        // have accumulated.
        double scaling = RiskScalingType.ANNUALIZED.equals(scalingType) ? 1 : timeWindowInYears;
        return count == 0 ? 0.0 : Math.sqrt(totalPredictedVariance * scaling / count);
    }

    @Override
    public PredictedRiskSummaryAnalytic copy() {
        // Shares the input analytic but not the totals, which start at zero in the new instance.
        return new PredictedRiskSummaryAnalytic(predictedVariance, scalingType, isAccumulative);
    }
    
    public boolean isAccumulativeAverage() {
        return isAccumulative;
    }
}
