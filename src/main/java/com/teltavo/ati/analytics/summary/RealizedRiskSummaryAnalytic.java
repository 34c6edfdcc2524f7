/*
 * Reports realized risk as the scaled sample standard deviation of per-period returns across
 * evaluation dates. The analytic is reducible: evaluate always throws. Results come from reduce
 * over a date-sorted map of contexts, or from addValueAndReduce calls followed by
 * getReducedValueAndScale. Both paths accumulate into the shared fields numPeriod, totalReturn and
 * totalReturnSqr and use the one-pass formula (sum of squares minus n times mean squared) over n
 * minus 1. They scale differently: reduce multiplies the variance by observations per year at the
 * end, while the incremental path multiplies each return by its square root as it arrives.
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
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class RealizedRiskSummaryAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic, ItfRiskSummaryAnalytic {
    public static final CatalogItem CATALOG_ITEM; // assigned in static block to allow exception handling.
    private final List<Analytic<?, ?>> dependentAnalytics = Lists.newArrayList();
    private final SummaryDoubleAnalytic realizedReturn;
    private final RiskScalingType scalingType;
    /**
     * Running count, sum and sum of squares; on the incremental path the stored returns are
     * already frequency-scaled.
     */
    private int numPeriod = 0;
    private double totalReturn = 0.0;
    private double totalReturnSqr = 0.0;   //Sum of Squared total return
    /**
     * When true, reset keeps the running sums, so the deviation covers every date seen so far.
     */
    private final boolean isAccumulative;
    
    static {
        
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "return",
                "single period return"));
        parameters.add(ParameterDefinition
                .createParameter(ParameterType.RISK_SCALING_TYPE, "riskScaling", "risk scaling typle"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.BOOLEAN, "isAccumulative",
                "is cumulatively evaluated"));

        CatalogItem cItem = null;

        try {
            Constructor<RealizedRiskSummaryAnalytic> ctor = RealizedRiskSummaryAnalytic.class.getConstructor(SummaryDoubleAnalytic.class,
                    RiskScalingType.class, Boolean.class);
            cItem = new CatalogItem("total-realized-risk", "Analytic returning the realized Risk", ctor, ParameterType.DOUBLE,
                    parameters);
        } catch (NoSuchMethodException ex) {
            // Should never get here, but print the exception for debugging
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public RealizedRiskSummaryAnalytic(SummaryDoubleAnalytic realizedReturn, RiskScalingType scalingType) {
        this(realizedReturn, scalingType, Boolean.FALSE);
    }
    
    public RealizedRiskSummaryAnalytic(SummaryDoubleAnalytic realizedReturn, RiskScalingType scalingType, Boolean isAccumulative) {
        super(Lists.<Object> newArrayList(realizedReturn, scalingType, isAccumulative));
        this.realizedReturn = realizedReturn;
        // Only the return analytic is evaluated for each date.
        dependentAnalytics.add(realizedReturn);
        this.scalingType = scalingType;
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

        // Adds to the existing sums without clearing them; call reset first if earlier dates must
        // not count.
        for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet()) {
            EvaluationContext eval = entry.getValue();
            double r = eval.evaluate(realizedReturn, null).doubleValue();
            totalReturn += r;
            totalReturnSqr += r*r;
            numPeriod++;
        }
        
        // With no periods this is 0.0 / 0 = NaN, but the variance below is 0.0 whenever numPeriod
        // is at most 1, so the NaN never reaches the result.
        double avg = totalReturn/numPeriod;
        
        // Annualized risk scales by the number of observations per year;
        // otherwise it is additionally multiplied by the time window in years.
        
        double numObservationsPerYear = TimeSeriesPeriodData.getNumPeriodsPerYear(samplingFrequency);
        // Annualized scaling multiplies the variance by observations per year only; otherwise it
        // also multiplies by the window length.
        double scaling = RiskScalingType.ANNUALIZED.equals(scalingType) ? numObservationsPerYear : timeWindowInYears * numObservationsPerYear;
        
        // Example: returns 0.01 and 0.03 give sum 0.04, sum of squares 0.001 and mean 0.02, so
        // (0.001 - 2 * 0.0004) / 1 = 0.0002. Math.max clips the small negative values that
        // rounding in the subtraction can produce.
        double var = numPeriod > 1 ?  Math.max(0.0, (totalReturnSqr - numPeriod*avg*avg)/(numPeriod-1)) : 0.0;
           
        return Math.sqrt(var * scaling);
    }
    
    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        if (!this.isAccumulative) {
            this.numPeriod = 0;
            this.totalReturn = 0.0;
            this.totalReturnSqr = 0.0;
        }
    }

    @Override
    public void addValueAndReduce(LocalDate date, EvaluationContext eval, Void holder, Frequency samplingFrequency) {    
        
        double r = eval.evaluate(realizedReturn, null).doubleValue();
        
        // Multiplying each return by the square root of k multiplies its square, and so the
        // variance, by k, which matches the per-year multiplier that reduce applies at the end.
        double numObservationsPerYear = TimeSeriesPeriodData.getNumPeriodsPerYear(samplingFrequency);
        
        // square root scaling applied to return
        r = r * Math.sqrt(numObservationsPerYear);
        
        totalReturn += r;
        totalReturnSqr += (r*r);
        numPeriod++;
    }

    @Override
    public Double getReducedValueAndScale(double timeWindowInYears) {
        // sample variance over numPeriod observations (divided by numPeriod - 1)
        double avg = totalReturn/numPeriod;

        // Frequency scaling is already inside the stored returns, so only the window length is
        // applied here, and only when not annualized.
        double scaling = RiskScalingType.ANNUALIZED.equals(scalingType) ? 1 : timeWindowInYears;

        // Same clamp and single-observation rule as reduce: zero or one observation yields 0.0.
        double var = numPeriod > 1 ? Math.max(0.0, (totalReturnSqr - numPeriod*avg*avg)/(numPeriod - 1)) : 0.0;
        
        return Math.sqrt(var * scaling);
    }

    @Override
    public RealizedRiskSummaryAnalytic copy() {
        // The new instance shares the inputs but starts with zeroed sums.
        return new RealizedRiskSummaryAnalytic(realizedReturn, scalingType, isAccumulative);
    }
    
    public boolean isAccumulativeAverage() {
        return isAccumulative;
    }

    /**
     * Number of observations accumulated since the last reset that cleared the sums.
     */
    public int getNumPeriod() {
        return numPeriod;
    }

}
