/*
 * Links keyed period values over a sub-period using the log linker of a shared CarinoLinker, and
 * sums the linked values per key. Unless scaling is CUMULATIVE, it multiplies those sums by an
 * annualization factor taken from the sub-period's linking returns. In batch form, reduce derives
 * a sub-period linker from the map's own dates. In incremental form, reset derives it,
 * addValueAndReduce accumulates into linkingResult, and getReducedValueAndScale reads the result.
 * The CarinoLinker must be built first, and dates the log linker reports as uncovered yield an
 * empty result.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.CarinoLogLinker;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class CarinoLinkerReducer extends
		TSRiskFactorTablePeriodReducer {

	// =========================================================================================
	// Fields
	private final CarinoLinker linker;
	/**
	 * CUMULATIVE leaves the linked sums unscaled; any other value applies the annualization
	 * factor.
	 */
	private final ReturnScalingType returnScalingType;
	/**
	 * Portfolio and benchmark linking-period returns of the latest sub-period linker, set by
	 * reduce or reset; they choose the annualization factor.
	 */
	private double linkingPeriodPFReturns;
	private double linkingPeriodBMReturns;
	/**
	 * Per-key sum of linked values for the incremental path; reset replaces it with a new map.
	 */
	private Map<String, Double> linkingResult = Maps.newHashMap();
	/**
	 * Null before the first reset and after a reset whose dates are not covered; while null,
	 * addValueAndReduce ignores its input.
	 */
	private CarinoLogLinker subPeriodLinker;

	// =========================================================================================
	// Methods
	public CarinoLinkerReducer(CarinoLinker linker) {
		this(linker, ReturnScalingType.CUMULATIVE);
	}

	public CarinoLinkerReducer(CarinoLinker linker, ReturnScalingType returnScalingType) {
		// The parent receives a summary reducer built from the same linker and scaling type.
		super(new SummaryCarinoLinkerReducer(linker, returnScalingType));
		Preconditions.checkNotNull(linker, "Linker should not be null");
		this.linker = linker;
		this.returnScalingType = returnScalingType;
	}

	@Override
	public Map<String, Double> reduce(Map<LocalDate, Map<String, Double>> entriesByDay, double timeWindowInYears) {
		Map<String, Double> result = Maps.newHashMap();

		CarinoLogLinker logLinker = linker.getLogLinker();
		Preconditions.checkState(logLinker != null, "LogLinker should be pre-built and not null");
		PortfolioType type = linker.getPortfolioType();

		Set<LocalDate> days = entriesByDay.keySet();
		// If the log linker reports these dates as not covered, an empty map is returned with no
		// linking.
		if (!logLinker.isDatesCovered(days)) {
			return result;
		}

		// A local variable, so the batch path leaves the incremental field of the same name
		// untouched.
		CarinoLogLinker subPeriodLinker = logLinker.getSubperiodLinker(entriesByDay.keySet());

		for (Map.Entry<LocalDate, Map<String, Double>> entry :entriesByDay.entrySet()) {
			LocalDate date = entry.getKey();
			
			Map<String, Double> valueToLink = entry.getValue();
			Map<String, Double> linkedValue = subPeriodLinker.linkPeriodValues(date, type, valueToLink);
			
			// Merges each date's linked map into the running per-key total.
			result = Analytics.computeAddition(result, linkedValue);
		}

		// Kept on the instance so the getters and getReducedValueAndScale see the returns of the
		// last batch.
		linkingPeriodPFReturns = subPeriodLinker.getLinkingPeriodPFReturns();
		linkingPeriodBMReturns = subPeriodLinker.getLinkingPeriodBMReturns();

		if (returnScalingType != ReturnScalingType.CUMULATIVE) {
			double annualizedFactor = getAnulaizedReturnScaling(linkingPeriodPFReturns, linkingPeriodBMReturns,
					timeWindowInYears, linker.getPortfolioType());
			result = Analytics.scale(result, annualizedFactor);

		}
		return result;
	}

	public ReturnScalingType getReturnScalingType() {
		return returnScalingType;
	}

	public double getLinkingPeriodPFReturns() {
		return linkingPeriodPFReturns;
	}

	public double getLinkingPeriodBMReturns() {
		return linkingPeriodBMReturns;
	}
	
	public PortfolioType getPortfolioType() {
		return this.linker.getPortfolioType();
	}

	/**
	 * Picks the return series by type: MANAGED uses the portfolio return, BENCHMARK the benchmark
	 * return, and ACTIVE both. Any other type, null included, keeps the factor at 1, so nothing is
	 * scaled.
	 */
	public static double getAnulaizedReturnScaling(double cumPfReturn, double cumBhReturn, double timeWindowInYears,
			PortfolioType pfType) {
		double annualizedFactor = 1;
		if (pfType == PortfolioType.MANAGED) {
			annualizedFactor = Analytics.computeAnnualizationFactor(cumPfReturn, timeWindowInYears);
		} else if (pfType == PortfolioType.BENCHMARK) {
			annualizedFactor = Analytics.computeAnnualizationFactor(cumBhReturn, timeWindowInYears);
		} else if (pfType == PortfolioType.ACTIVE) {
			annualizedFactor = Analytics
					.computeActiveAnnualizationFactor(cumPfReturn, cumBhReturn, timeWindowInYears);
		}
		return annualizedFactor;
	}

	@Override
	public void addValueAndReduce(LocalDate date, Map<String, Double> value) {
		// Without a sub-period linker from reset, inputs are dropped.
		if(subPeriodLinker == null){
			return;
		}
		
		Set<Map.Entry<String, Double>> values = value.entrySet();
		for (Map.Entry<String, Double> entry : values) {
			String key = entry.getKey();
			Double v = entry.getValue();
			
			// Null values are skipped, so a key with only null values never appears in the result.
			if(v == null){
				continue;
			}
			PortfolioType type = this.linker.getPortfolioType();
			Double linkedValue = subPeriodLinker.linkPeriodValue(date, type, v);
			Double t = linkingResult.get(key);

			// The first linked value seeds the key and later ones add to it; for example, 0.01
			// then 0.02 give 0.03.
			if(t == null){
				linkingResult.put(key, linkedValue);
				continue;
			}
			
			linkingResult.put(key, t + linkedValue);
		}
	}

	@Override
	public Map<String, Double> getReducedValueAndScale(double timeWindowInYears) {
		if (returnScalingType != ReturnScalingType.CUMULATIVE) {
			double annualizedFactor = getAnulaizedReturnScaling(linkingPeriodPFReturns, linkingPeriodBMReturns,
					timeWindowInYears, linker.getPortfolioType());

			return Analytics.scale(linkingResult, annualizedFactor);
		}
		
		// Returns the internal map itself, so later addValueAndReduce calls change what a caller
		// holds until the next reset swaps in a new map.
		return linkingResult;
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		CarinoLogLinker logLinker = linker.getLogLinker();
		
		// The incremental path fixes its sub-period linker and linking returns here. If the linker
		// is unbuilt or the dates are uncovered, accumulation is disabled and the previous linking
		// returns stay as they were.
		if(logLinker != null && logLinker.isDatesCovered(subPeriodDates)){
			this.subPeriodLinker = logLinker.getSubperiodLinker(subPeriodDates);
			this.linkingPeriodPFReturns = subPeriodLinker.getLinkingPeriodPFReturns();
			this.linkingPeriodBMReturns = subPeriodLinker.getLinkingPeriodBMReturns();
		} else {
			this.subPeriodLinker = null;
		}
		
		linkingResult = Maps.newHashMap();
	}

	@Override
	public ItfSinglePeriodReducer<Map<String, Double>, Map<String, Double>> copy() {
		// The copy shares the same CarinoLinker and therefore the same built log linker.
		return new CarinoLinkerReducer(this.linker, this.returnScalingType);
	}
}
