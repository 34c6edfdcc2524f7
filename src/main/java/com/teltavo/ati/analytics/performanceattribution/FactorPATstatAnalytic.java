/*
 * Computes a per-factor t-statistic for factor-based performance attribution over a time window.
 * It links dated factor contributions with a Carino linker reducer and divides them by factor risk
 * reduced from a risk analytic. reduce does this for all dated contexts at once, while reset,
 * repeated addValueAndReduce and getReducedValueAndScale build the same state one date at a time.
 * Both paths end in the private reduce helper, which reads portfolio type and linked returns from
 * the reducer, so it runs only after the reducer has reduced.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

/**
 * This factor-based performance attribution analytic returns the tstat for a sequence 
 * of effects grouped by factors
 */
public class FactorPATstatAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> 
	implements PAFactorAnalytic, ItfReducibleAnalytic<Map<String, Double>, FactorPAHolder> {
	/**
	 * Registered as "fbpa-tstat"; stays null if the reflective constructor lookup in create fails,
	 * since that exception is only printed.
	 */
	public static final CatalogItem CATALOG_ITEM = create();
	private final List<Analytic<?, ?>> dependentAnalytics = Lists.newArrayList();
	private final PAFactorAnalytic contribution;
	private final CarinoLinkerReducer reducer;
	private final ItfRiskAnalytic risk;
	
	private static CatalogItem create() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "return", "returnContribution"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.REDUCER, "reducer", "Reducer to link the contribution"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "risk", "risk"));
        CatalogItem cItem = null;
        try {
            Constructor<FactorPATstatAnalytic> ctor = FactorPATstatAnalytic.class.getConstructor(PAFactorAnalytic.class,
            		CarinoLinkerReducer.class, ItfRiskAnalytic.class);
            cItem = new CatalogItem("fbpa-tstat", "Analytic returning the tstat", ctor,
            		ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }

	public FactorPATstatAnalytic(PAFactorAnalytic contribution, CarinoLinkerReducer reducer, ItfRiskAnalytic risk) {
		super(Lists.<Object>newArrayList(contribution, reducer, risk));
		this.contribution = contribution;
		// Risk and reducer accumulate state through reset and addValueAndReduce, so this instance
		// keeps what their copy() returns; contribution is only evaluated through contexts and is
		// kept as given.
		this.risk = (ItfRiskAnalytic) risk.copy();
		this.reducer = (CarinoLinkerReducer) reducer.copy();
		dependentAnalytics.add(contribution);
		dependentAnalytics.addAll(risk.getAnalyticDependents());
	}
	
	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}
	
	public CarinoLinkerReducer getContributionReducer() {
		return reducer;
	}
	
	@Override
	public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder helper) {
		// A t-stat needs a whole window of dates, so evaluating a single context is rejected;
		// callers use reduce or the incremental methods.
		throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
	}
	
	@Override
	public Map<String, Double> reduce(SortedMap<LocalDate, EvaluationContext> evals,
			Map<LocalDate, FactorPAHolder> holders, Frequency samplingFrequency, double timeWindowInYears) {
		Map<String, Double> factorRisk = risk.reduce(evals, holders, samplingFrequency, timeWindowInYears);
		Map<LocalDate, Map<String, Double>> contributions = Maps.newHashMap();
		for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet()) {
        	LocalDate date = entry.getKey();
        	// Each date is evaluated with that date's holder; dates whose contribution is null are
        	// left out of the linking.
        	Map<String, Double> contrib = entry.getValue().evaluate(contribution, holders.get(date));
			if (contrib != null) {
        		contributions.put(date, contrib);
        	}
		}
		Map<String, Double> cumContrib = reducer.<String>reduce(contributions, -1.0);
		return reduce(timeWindowInYears, cumContrib, factorRisk);
	}

	private Map<String, Double> reduce(double timeWindowInYears, Map<String, Double> cumContrib, Map<String, Double> factorRisk) {
		Map<String, Double> results = Maps.newHashMap();
		PortfolioType pfType = reducer.getPortfolioType();
		double cumBhReturn = reducer.getLinkingPeriodBMReturns();
		double cumPfReturn = reducer.getLinkingPeriodPFReturns();
		// Risk that is not already annualized is divided by sqrt(T): with T = 4 years, a factor
		// risk of 0.10 becomes 0.05. With T = 0 this factor is infinite, but the zero check below
		// still yields 0.
		double riskScaling = RiskScalingType.ANNUALIZED.equals(risk.getRiskScalingType()) ? 1d : StrictMath.sqrt(1 / timeWindowInYears);
		// Cumulative returns are annualized using the reducer's scaling, based on the linked
		// portfolio and benchmark returns; other return scaling types use the contribution as it
		// is.
		double returnScaling = ReturnScalingType.CUMULATIVE.equals(reducer.getReturnScalingType()) ? CarinoLinkerReducer.getAnulaizedReturnScaling(cumPfReturn, cumBhReturn, timeWindowInYears, pfType): 1;
		// Factors come only from the risk map: a factor with contribution but no risk gets no
		// entry, and one with risk but no contribution gets 0.
		for (Map.Entry<String, Double> entry : factorRisk.entrySet()) {
			String factor = entry.getKey();
			double risk = entry.getValue() * riskScaling;
			double contrib = cumContrib.containsKey(factor) ? cumContrib.get(factor) : 0d;
			// Example: contribution 0.02, return scaling 1, scaled risk 0.05 and T = 4 give 0.02 /
			// 0.05 * 2 = 0.8. A zero window or zero scaled risk gives 0 instead of dividing by
			// zero.
			double tstat = timeWindowInYears == 0 || risk == 0 ? 0 : (contrib * returnScaling / risk) * StrictMath.sqrt(timeWindowInYears);
			results.put(factor, tstat);
		}
		return results;
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		risk.reset(subPeriodDates);
		reducer.reset(subPeriodDates);
	}

	@Override
	public void addValueAndReduce(LocalDate date, EvaluationContext eval, FactorPAHolder holder,
			Frequency samplingFrequency) {
		// Feeds one date into the risk analytic and, when the contribution is non-null, into the
		// linker, as the batch loop does.
		risk.addValueAndReduce(date, eval, holder, samplingFrequency);
		Map<String, Double> contrib = eval.evaluate(contribution, holder);
		if (contrib != null) {
			reducer.<String>addValueAndReduce(date, contrib);
		}
	}

	@Override
	public Map<String, Double> getReducedValueAndScale(double timeWindowInYears) {
		// Applies the same t-stat helper as the batch path to the accumulated risk and linked
		// contributions.
		Map<String, Double> factorRisk = risk.getReducedValueAndScale(timeWindowInYears);
		Map<String, Double> cumContrib = reducer.<String>getReducedValueAndScale(timeWindowInYears);
		return reduce(timeWindowInYears, cumContrib, factorRisk);
	}
	
	@Override
	public ItfReducibleAnalytic<Map<String, Double>, FactorPAHolder> copy() {
		// The constructor passes this instance's reducer and risk through copy() again, so the new
		// analytic gets its own stateful parts while sharing the contribution.
		return new FactorPATstatAnalytic(contribution, reducer, risk);
	}

}
