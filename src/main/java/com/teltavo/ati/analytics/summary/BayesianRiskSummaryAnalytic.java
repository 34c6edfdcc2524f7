/*
 * Combines predicted and realized risk over a series of dated evaluations into one Bayesian risk
 * figure with Analytics.computeBayesianRisk, using a half-life taken from a third summary
 * analytic. It cannot be evaluated for a single date. Callers either call reduce with the full
 * sorted map of dated contexts, or drive it step by step: reset, then addValueAndReduce for each
 * date, then getReducedValueAndScale. The step-by-step path keeps its state in the copied
 * predicted and realized analytics and in bayesianHLife. The constructor requires both risk inputs
 * to share their scaling type and accumulative-average setting.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class BayesianRiskSummaryAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic, ItfRiskSummaryAnalytic
{
   public static final CatalogItem CATALOG_ITEM;
   private final PredictedRiskSummaryAnalytic predictedRisk;
   private final RealizedRiskSummaryAnalytic realizedRisk;
   private final SummaryDoubleAnalytic bayesianHalfLife;
   /**
    * The half-life from the latest addValueAndReduce call, which reset sets back to 0.
    */
   private double bayesianHLife;

   static
      {

         List<ParameterDefinition> parameters = Lists.newArrayList();
         parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "predictedRisk", "Predicted Risk"));
         parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "realizedRisk", "Realized Risk"));
         parameters.add(ParameterDefinition.createDoubleParameter("bayesianHalfLife", "Bayesian Risk half life"));
         CatalogItem cItem = null;
         try
            {
               Constructor<BayesianRiskSummaryAnalytic> ctor = BayesianRiskSummaryAnalytic.class.getConstructor(PredictedRiskSummaryAnalytic.class, RealizedRiskSummaryAnalytic.class,
                                                                                                                SummaryDoubleAnalytic.class);
               cItem = new CatalogItem("total-bayesian-risk", "Analytic returning the Bayesian risk", ctor, ParameterType.DOUBLE, parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;
      }

   public BayesianRiskSummaryAnalytic(PredictedRiskSummaryAnalytic predictedRisk, RealizedRiskSummaryAnalytic realizedRisk, SummaryDoubleAnalytic bayesianHalfLife)
      {
         super(Lists.newArrayList(predictedRisk, realizedRisk, bayesianHalfLife));
         // The copies, not the analytics passed in, receive the reset and add calls below, while
         // the originals become the superclass arguments.
         this.predictedRisk = predictedRisk.copy();
         this.realizedRisk = realizedRisk.copy();
         this.bayesianHalfLife = bayesianHalfLife;

         // The two risks are combined in one formula, so a mismatch in scaling type or averaging
         // mode fails here with IllegalStateException.
         Preconditions.checkState(predictedRisk.getRiskScalingType().equals(realizedRisk.getRiskScalingType()));
         Preconditions.checkState(predictedRisk.isAccumulativeAverage() == realizedRisk.isAccumulativeAverage());
      }

   @Override
   public Double evaluate(EvaluationContext context, Void helper)
      {
         // Every direct evaluation throws, because the result depends on many dates, not on one
         // context.
         throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public RiskScalingType getRiskScalingType()
      {
         // Taking the type from the predicted side is enough because the constructor requires it
         // to equal the realized one.
         return predictedRisk.getRiskScalingType();
      }

   @Override
   public Double reduce(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, Void> holders, Frequency samplingFrequency, double timeWindowInYears)
      {
         double bayesianRisk = 0;
         // An empty map gives 0 without evaluating the half-life or either risk.
         if (evals.size() == 0)
            return bayesianRisk;
         // The half-life is read only from the context of the earliest date in the sorted map.
         Double bayesianHalfLife = evals.get(evals.firstKey()).evaluate(this.bayesianHalfLife, null);

         double predRisk = predictedRisk.reduce(evals, holders, samplingFrequency, timeWindowInYears);
         double rRisk = realizedRisk.reduce(evals, holders, samplingFrequency, timeWindowInYears);

         // With accumulative averaging the span is scaled by the realized period count: a
         // 0.25-year window with 4 periods gives 1.0 years, and without averaging it stays 0.25.
         double realizedRiskTimeSpan = isAccumulativeAverage() ? timeWindowInYears * realizedRisk.getNumPeriod() : timeWindowInYears;

         return Analytics.computeBayesianRisk(predRisk, rRisk, bayesianHalfLife.doubleValue(), realizedRiskTimeSpan);
      }

   @Override
   public void reset(Collection<LocalDate> subPeriodDates)
      {
         realizedRisk.reset(subPeriodDates);
         predictedRisk.reset(subPeriodDates);
         // Until the next addValueAndReduce, the half-life used by getReducedValueAndScale is 0.
         bayesianHLife = 0;
      }

   @Override
   public void addValueAndReduce(LocalDate date, EvaluationContext eval, Void holder, Frequency samplingFrequency)
      {
         predictedRisk.addValueAndReduce(date, eval, holder, samplingFrequency);
         realizedRisk.addValueAndReduce(date, eval, holder, samplingFrequency);
         // Each date overwrites the half-life, so the step-by-step path uses the last added date,
         // whereas reduce uses the earliest.
         bayesianHLife = eval.evaluate(bayesianHalfLife, null).doubleValue();
      }

   @Override
   public Double getReducedValueAndScale(double timeWindowInYears)
      {
         double predRisk = predictedRisk.getReducedValueAndScale(timeWindowInYears);
         double rRisk = realizedRisk.getReducedValueAndScale(timeWindowInYears);

         // The span is derived the same way as in reduce, using the realized analytic's period
         // count.
         double realizedRiskTimeSpan = isAccumulativeAverage() ? timeWindowInYears * realizedRisk.getNumPeriod() : timeWindowInYears;
         return Analytics.computeBayesianRisk(predRisk, rRisk, bayesianHLife, realizedRiskTimeSpan);
      }

   @Override
   public BayesianRiskSummaryAnalytic copy()
      {
         // The constructor copies these again, so the new instance shares no step-by-step state
         // with this one.
         return new BayesianRiskSummaryAnalytic(predictedRisk, realizedRisk, bayesianHalfLife);
      }

   public boolean isAccumulativeAverage()
      {
         // Read from the realized side, which the constructor requires to match the predicted
         // side.
         return realizedRisk.isAccumulativeAverage();
      }

}
