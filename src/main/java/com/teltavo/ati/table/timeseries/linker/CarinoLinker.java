/*
 * Collects one portfolio return per period and, unless the type is MANAGED, one benchmark return
 * per period, both evaluated from an EvaluationContext. It then hands both series to a
 * CarinoLogLinker that converts period values into linked values. Callers must add every period
 * with addPeriod, call build, and only then call link; isReadyToLink reports whether build has
 * run. The built log linker is also exposed through getLogLinker so reducers can derive sub-period
 * linkers from it.
 */
package com.teltavo.ati.table.timeseries.linker;

import com.teltavo.analytics.CarinoLogLinker;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * implementation of TSLinker using the Carino algorithm.
 */
public class CarinoLinker implements TSLinker<LocalDate, String, Double> {

	private final SummaryDoubleAnalytic folioReturnA;
	private final SummaryDoubleAnalytic benchmarkReturnA;

	/**
	 * Portfolio return keyed by period date; adding the same date again overwrites the earlier
	 * value.
	 */
	private final Map<LocalDate, Double> folioReturns = Maps.newHashMap();
	private final Map<LocalDate, Double> benchmarkReturns;
	/**
	 * Null until build runs; once set, it marks the linker as built and blocks further addPeriod
	 * calls.
	 */
	private CarinoLogLinker logLinker = null;
	private final PortfolioType pfType;

	public CarinoLinker(SummaryDoubleAnalytic folioReturn, SummaryDoubleAnalytic benchmarkReturn, PortfolioType pftype) {
		// ACTIVE and BENCHMARK linkers require a benchmark analytic; for MANAGED it may be null.
		Preconditions.checkArgument((pftype == PortfolioType.MANAGED) || benchmarkReturn != null,
				"Cannot create linker for benchmark/active values if benchmark return is not specified ");

		Preconditions.checkArgument((pftype == PortfolioType.BENCHMARK) || folioReturn != null,
				"Cannot create linker for portfolio/active values if portfolio return is not specified ");
		// Rejects a null portfolio analytic whatever the type, so even a BENCHMARK linker needs
		// one.
		this.folioReturnA = Preconditions.checkNotNull(folioReturn);
		// For MANAGED the benchmark analytic is dropped even if one was given. benchmarkReturns
		// then stays null, and addPeriod and getRequiredAnalytics both test that null.
		this.benchmarkReturnA = (pftype == PortfolioType.MANAGED) ? null : benchmarkReturn;
		this.benchmarkReturns = this.benchmarkReturnA != null ? new HashMap<LocalDate, Double>() : null;
		this.pfType = pftype;

	}

	public PortfolioType getPortfolioType() {
		return pfType;
	}

	public CarinoLogLinker getLogLinker() {
		return logLinker;
	}

	@Override
	public Set<SummaryDoubleAnalytic> getRequiredAnalytics() {
		Set<SummaryDoubleAnalytic> analytics = Sets.newHashSet();
		analytics.add(folioReturnA);
		if (this.benchmarkReturnA != null) {
			analytics.add(this.benchmarkReturnA);
		}

		return analytics;
	}

	@Override
	public void addPeriod(LocalDate sp, EvaluationContext eval) {
		// Periods can only be collected before build; after that the maps handed to the log linker
		// are fixed.
		Preconditions.checkState(logLinker == null, "Can't add new periods after aggregateInto() has been called");

		Double fReturn = eval.evaluate(folioReturnA, null);
		if (benchmarkReturns != null) {

			Double bReturn = eval.evaluate(this.benchmarkReturnA, null);
			benchmarkReturns.put(sp, bReturn);
		}
		folioReturns.put(sp, fReturn);
	}

	@Override
	public void build() {
		// Each call creates a new log linker from the maps as they stand; for MANAGED the
		// benchmark map is null.
		this.logLinker = new CarinoLogLinker(folioReturns, benchmarkReturns);
	}

	@Override
	public Map<String, Double> link(LocalDate date, Map<String, Double> values) {
		Preconditions.checkState(this.logLinker != null, "must be built before link() can be used");
		return logLinker.linkPeriodValues(date, this.pfType, values);
	}

	@Override
	public Double link(LocalDate date, Double value) {
		// Must only be called after build; with logLinker still null this throws
		// NullPointerException.
		return logLinker.linkPeriodValue(date, this.pfType, value);
	}

	@Override
	public boolean isReadyToLink() {
		return (this.logLinker != null);
	}

}
