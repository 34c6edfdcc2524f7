/*
 * Computes a per-factor realized risk as the sample standard deviation of factor returns over a
 * set of dates. Each return is first annualized by the square root of the sampling frequency's
 * periods per year, and the result is optionally scaled by the time window. Direct evaluation
 * always throws. Results come from reduce, which feeds every dated context in order and then
 * computes, or from reset, addValueAndReduce per date and getReducedValueAndScale. Both paths add
 * to one per-factor map of count, sum and sum of squares kept on the instance, which reset clears
 * only when the analytic is not accumulative.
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
import com.teltavo.timeseries.TimeSeriesPeriodData;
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
 * Analytic to calculate the realized risk value of a factor return i.e. the sample standard deviation of the
 * realized factor returns
 */
public class FactorPARealizedRiskAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic, ItfRiskAnalytic    {

    public static final CatalogItem CATALOG_ITEM;
    private final List<Analytic<?,?>> dependentAnalytics = Lists.newArrayList();
    private final RiskScalingType scalingType;
    private final PAFactorAnalytic realizedReturn;
    /**
     * Keyed by factor name; the sums persist across reduce calls until a non-accumulative reset,
     * and copy starts with a fresh map.
     */
    private final Map<String, VarianceHelper> varianceHelpers = Maps.newHashMap();
    private final boolean isAccumulative;

    static {
        final List<ParameterDefinition> parameters = Lists.newArrayList();
        // realizedReturn to calculate realized risk
        parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "realizedReturn", "Realized Return"));

        // riskScalingType to control the scaling method
        parameters.add(ParameterDefinition.createParameter(ParameterType.RISK_SCALING_TYPE, "riskScaling", "risk scaling typle"));

        // Accumulation
        parameters.add(ParameterDefinition.createParameter(ParameterType.BOOLEAN,
                                                           "isAccumulative",
                                                           "is cumulatively evaluated"));

        // End parameters
        CatalogItem
        cItem = null;
        try {
            // Must match the three-argument constructor exactly; on a mismatch the exception is
            // caught and CATALOG_ITEM stays null.
            Constructor<FactorPARealizedRiskAnalytic> ctor
                    = FactorPARealizedRiskAnalytic.class.getConstructor(PAFactorAnalytic.class,
                                                                        RiskScalingType.class,
                                                                        Boolean.class);
            cItem = new CatalogItem("fb-realized-risk",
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

    public FactorPARealizedRiskAnalytic(PAFactorAnalytic realizedReturn, RiskScalingType scalingType)
    {
        // Non-accumulative by default, so each reset discards earlier returns.
        this(realizedReturn, scalingType, false);
    }

    public FactorPARealizedRiskAnalytic(PAFactorAnalytic realizedReturn,
                                        RiskScalingType scalingType,
                                        Boolean isAccumulative)
    {
        super(Lists.newArrayList((Object) realizedReturn, scalingType, isAccumulative));
        this.realizedReturn = realizedReturn;
        this.scalingType = scalingType;
        this.dependentAnalytics.add(this.realizedReturn);
        // A null isAccumulative throws NullPointerException on unboxing.
        this.isAccumulative = isAccumulative;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

	@Override
	public Map<String, Double> evaluate(EvaluationContext context,
			FactorPAHolder helper) {
        throw new EvaluationException("Reducible Analytics should not be evaluated directly",
                context.getBaseContext(), this);
	}

    @Override
    public Map<String, Double> reduce(SortedMap<LocalDate, EvaluationContext> evals,
                                      Map<LocalDate, FactorPAHolder> holders,
                                      Frequency samplingFrequency,
                                      double timeWindowInYears) {
        // Appends this set of dates to whatever the helpers already hold; without a prior reset,
        // repeated calls count the same dates again.
        updateVarianceHelper(evals, holders, this.varianceHelpers, samplingFrequency);
        return reduce(this.varianceHelpers, timeWindowInYears);
    }

    private Map<String, Double> reduce(Map<String, VarianceHelper> varianceHelpers, double timeWindowInYears) {
        Map<String, Double> risks = Maps.newHashMap();

        for (Entry<String, VarianceHelper> entry: varianceHelpers.entrySet()) {
            String factorName = entry.getKey();
            VarianceHelper h = entry.getValue();

            // With a single observation n - 1 is zero and the sample variance would divide by
            // zero, so the factor reports 0.0 instead.
            if (h.numPeriod > 1) {
                double avg = h.totalReturn/h.numPeriod;
                // Any type other than ANNUALIZED, null included, scales the variance by
                // timeWindowInYears.
                double scaling = RiskScalingType.ANNUALIZED.equals(this.scalingType)? 1.0 : timeWindowInYears;
                // Sample variance from the sums is (sumSq - n * mean²) / (n - 1), clamped at zero
                // because rounding can push it slightly negative when returns are nearly equal,
                // and sqrt would then give NaN. Example: scaled returns 0.1 and 0.3 give sum 0.4,
                // sumSq 0.10, mean 0.2, and (0.10 - 0.08) / 1 = 0.02, so the risk is sqrt(0.02) ≈
                // 0.141 when ANNUALIZED.
                double realizedRisk = Math.sqrt(Math.max(0.0, (h.totalReturnSqr - h.numPeriod*avg*avg)/(h.numPeriod-1)) * scaling);
                risks.put(factorName, realizedRisk);
            } else {
                risks.put(factorName, 0.0);
            }
        }

        return risks;
    }

    @Override
    public List<Analytic<?, ?>> getAnalyticDependents() {
        return this.dependentAnalytics;
    }

    @Override
    public RiskScalingType getRiskScalingType() {
        return this.scalingType;
    }

    private void updateVarianceHelper(SortedMap<LocalDate, EvaluationContext> evals,
                                      Map<LocalDate, FactorPAHolder> holders,
                                      Map<String, VarianceHelper> varianceHelpers,
                                      Frequency samplingFrequency) {

        for (Entry<LocalDate, EvaluationContext> entry: evals.entrySet()) {
            LocalDate date = entry.getKey();
            EvaluationContext eval = entry.getValue();
            // A date with no holder entry passes a null holder on.
            FactorPAHolder holder = holders.get(date);
            updateVaianceHelper(date, eval, holder, varianceHelpers, samplingFrequency);
        }
    }

    private void updateVaianceHelper(LocalDate date,
                                     EvaluationContext eval,
                                     FactorPAHolder holder,
                                     Map<String, VarianceHelper> varianceHelpers,
                                     Frequency samplingFrequency) {

        // Only factors present in this date's returns gain an observation, so getNumPeriod can
        // differ between factors.
        Map<String, Double> realizedReturns = eval.evaluate(this.realizedReturn, holder);

        for (Entry<String, Double> ret: realizedReturns.entrySet()) {
            String factorName = ret.getKey();
            Double v = ret.getValue();
            double numObservationsPerYear = TimeSeriesPeriodData.getNumPeriodsPerYear(samplingFrequency);
            // Multiplies each return by the square root of the per-year period count for
            // samplingFrequency, so a count of 12 scales a return by about 3.464. The count is
            // fetched once per factor but is the same for all of them. A null return throws
            // NullPointerException on unboxing.
            v *= Math.sqrt(numObservationsPerYear);
            VarianceHelper h = varianceHelpers.get(factorName);

            if (h == null) {
                h = new VarianceHelper();
                varianceHelpers.put(factorName, h);
            }
            h.numPeriod++;
            h.totalReturn += v;
            // Keeping the sum and the sum of squares lets the variance be computed at any point
            // without storing each return.
            h.totalReturnSqr += v*v;
        }
    }

    /**
     * Retrieves the number of observations for the specified entity. The
     * number of observations for the input entity may be different to the total number
     * of observations in the internal Helper.
     *
     * @param entityName the entity
     * @return the total number of observations for the entity
     */
    public int getNumPeriod(String entityName) {
        // Returns 0 for a factor never seen, or seen only before a clearing reset.
        return this.varianceHelpers.containsKey(entityName)
                ? this.varianceHelpers.get(entityName).numPeriod : 0;
    }

    /**
     * Inner class, one per factor, holding the running count, sum and sum of squares of the scaled
     * returns.
     */
    protected class VarianceHelper {
        // sum of the returns and sum of the squared returns
        double totalReturn;
        double totalReturnSqr;
        // number of observed dates
        int numPeriod;

    }

    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // Accumulative instances never clear, so results cover every date added since creation.
        if (!this.isAccumulativeAverage() ) {
            this.varianceHelpers.clear();
        }
    }

    @Override
    public void addValueAndReduce(LocalDate date,
                                  EvaluationContext eval,
                                  FactorPAHolder holder,
                                  Frequency samplingFrequency) {
        // Adds one date without computing; getReducedValueAndScale produces the result from the
        // current sums.
        updateVaianceHelper(date, eval, holder, this.varianceHelpers, samplingFrequency);

    }

    @Override
    public Map<String, Double> getReducedValueAndScale(double timeWindowInYears) {
        return reduce(this.varianceHelpers, timeWindowInYears);
    }

    public boolean isAccumulativeAverage() {
        return this.isAccumulative;
    }

    @Override
    public FactorPARealizedRiskAnalytic copy() {
        // Same inputs and settings, but with fresh empty helpers, so accumulated returns are not
        // copied.
        return new FactorPARealizedRiskAnalytic(realizedReturn, this.scalingType, isAccumulative);
    }
}
