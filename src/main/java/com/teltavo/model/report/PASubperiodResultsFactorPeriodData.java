package com.teltavo.model.report;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Mutable holder for one period's figures, most of them paired with a cumulative counterpart.
 * Every field starts as null, and only periodDate rejects null when set, so readers must
 * null-check the rest.
 */
public class PASubperiodResultsFactorPeriodData {
	/**
	 * Null until setPeriodDate is called, so a fresh instance can still return null here and can
	 * still be compared or hashed.
	 */
	private LocalDate periodDate;
	/**
	 * Boxed Double, so an absent figure stays null and stays distinct from 0.0.
	 */
	private Double totalReturn;
	private Double cumTotalReturn;
	private Double benchmarkReturn;
	private Double cumBenchmarkReturn;
	private Double activeReturn;
	private Double cumActiveReturn;
	private Double activeRisk;
	private Double cumActiveRisk;
	private Double factorContrib;
	private Double cumFactorContrib;
	private Double factorRisk;
	private Double cumFactorRisk;
	private Double specificReturnContrib;
	private Double cumSpecificReturnContrib;
	private Double specificRisk;
	private Double cumSpecificRisk;
	private Double marketTiming;
	private Double cumMarketTiming;
	private Double specificReturn;
	private Double cumSpecificReturn;
	private Double tradingEffectContrib;
	private Double cumTradingEffectContrib;
	/**
	 * @return the periodDate
	 */
	public LocalDate getPeriodDate() {
		return periodDate;
	}
	/**
	 * @param periodDate the periodDate to set
	 */
	public void setPeriodDate(LocalDate periodDate) {
		// Fails fast with a NullPointerException carrying this message. The field keeps its
		// previous value when the check throws.
		Preconditions.checkNotNull(periodDate, "periodDate of PASubperiodResultsFactor cannot be null");
		this.periodDate = periodDate;
	}
	/**
	 * @return the totalReturn
	 */
	public Double getTotalReturn() {
		return totalReturn;
	}
	/**
	 * @param totalReturn the totalReturn to set
	 */
	public void setTotalReturn(Double totalReturn) {
		this.totalReturn = totalReturn;
	}
	/**
	 * @return the cumTotalReturn
	 */
	public Double getCumTotalReturn() {
		return cumTotalReturn;
	}
	/**
	 * @param cumTotalReturn the cumTotalReturn to set
	 */
	public void setCumTotalReturn(Double cumTotalReturn) {
		this.cumTotalReturn = cumTotalReturn;
	}
	/**
	 * @return the benchmarkReturn
	 */
	public Double getBenchmarkReturn() {
		return benchmarkReturn;
	}
	/**
	 * @param benchmarkReturn the benchmarkReturn to set
	 */
	public void setBenchmarkReturn(Double benchmarkReturn) {
		this.benchmarkReturn = benchmarkReturn;
	}
	/**
	 * @return the cumBenchmarkReturn
	 */
	public Double getCumBenchmarkReturn() {
		return cumBenchmarkReturn;
	}
	/**
	 * @param cumBenchmarkReturn the cumBenchmarkReturn to set
	 */
	public void setCumBenchmarkReturn(Double cumBenchmarkReturn) {
		this.cumBenchmarkReturn = cumBenchmarkReturn;
	}
	/**
	 * @return the activeReturn
	 */
	public Double getActiveReturn() {
		return activeReturn;
	}
	/**
	 * @param activeReturn the activeReturn to set
	 */
	public void setActiveReturn(Double activeReturn) {
		this.activeReturn = activeReturn;
	}
	/**
	 * @return the cumActiveReturn
	 */
	public Double getCumActiveReturn() {
		return cumActiveReturn;
	}
	/**
	 * @param cumActiveReturn the cumActiveReturn to set
	 */
	public void setCumActiveReturn(Double cumActiveReturn) {
		this.cumActiveReturn = cumActiveReturn;
	}
	/**
	 * @return the activeRisk
	 */
	public Double getActiveRisk() {
		return activeRisk;
	}
	/**
	 * @param activeRisk the activeRisk to set
	 */
	public void setActiveRisk(Double activeRisk) {
		this.activeRisk = activeRisk;
	}
	/**
	 * @return the cumActiveRisk
	 */
	public Double getCumActiveRisk() {
		return cumActiveRisk;
	}
	/**
	 * @param cumActiveRisk the cumActiveRisk to set
	 */
	public void setCumActiveRisk(Double cumActiveRisk) {
		this.cumActiveRisk = cumActiveRisk;
	}
	/**
	 * @return the factorContrib
	 */
	public Double getFactorContrib() {
		return factorContrib;
	}
	/**
	 * @param factorContrib the factorContrib to set
	 */
	public void setFactorContrib(Double factorContrib) {
		this.factorContrib = factorContrib;
	}
	/**
	 * @return the cumFactorContrib
	 */
	public Double getCumFactorContrib() {
		return cumFactorContrib;
	}
	/**
	 * @param cumFactorContrib the cumFactorContrib to set
	 */
	public void setCumFactorContrib(Double cumFactorContrib) {
		this.cumFactorContrib = cumFactorContrib;
	}
	/**
	 * @return the factorRisk
	 */
	public Double getFactorRisk() {
		return factorRisk;
	}
	/**
	 * @param factorRisk the factorRisk to set
	 */
	public void setFactorRisk(Double factorRisk) {
		this.factorRisk = factorRisk;
	}
	/**
	 * @return the cumFactorRisk
	 */
	public Double getCumFactorRisk() {
		return cumFactorRisk;
	}
	/**
	 * @param cumFactorRisk the cumFactorRisk to set
	 */
	public void setCumFactorRisk(Double cumFactorRisk) {
		this.cumFactorRisk = cumFactorRisk;
	}
	/**
	 * @return the specificReturnContrib
	 */
	public Double getSpecificReturnContrib() {
		return specificReturnContrib;
	}
	/**
	 * @param specificReturnContrib the specificReturnContrib to set
	 */
	public void setSpecificReturnContrib(Double specificReturnContrib) {
		this.specificReturnContrib = specificReturnContrib;
	}
	/**
	 * @return the cumSpecificReturnContrib
	 */
	public Double getCumSpecificReturnContrib() {
		return cumSpecificReturnContrib;
	}
	/**
	 * @param cumSpecificReturnContrib the cumSpecificReturnContrib to set
	 */
	public void setCumSpecificReturnContrib(Double cumSpecificReturnContrib) {
		this.cumSpecificReturnContrib = cumSpecificReturnContrib;
	}
	/**
	 * @return the specificRisk
	 */
	public Double getSpecificRisk() {
		return specificRisk;
	}
	/**
	 * @param specificRisk the specificRisk to set
	 */
	public void setSpecificRisk(Double specificRisk) {
		this.specificRisk = specificRisk;
	}
	/**
	 * @return the cumSpecificRisk
	 */
	public Double getCumSpecificRisk() {
		return cumSpecificRisk;
	}
	/**
	 * @param cumSpecificRisk the cumSpecificRisk to set
	 */
	public void setCumSpecificRisk(Double cumSpecificRisk) {
		this.cumSpecificRisk = cumSpecificRisk;
	}
	/**
	 * @return the marketTiming
	 */
	public Double getMarketTiming() {
		return marketTiming;
	}
	/**
	 * @param marketTiming the marketTiming to set
	 */
	public void setMarketTiming(Double marketTiming) {
		this.marketTiming = marketTiming;
	}
	/**
	 * @return the cumMarketTiming
	 */
	public Double getCumMarketTiming() {
		return cumMarketTiming;
	}
	/**
	 * @param cumMarketTiming the cumMarketTiming to set
	 */
	public void setCumMarketTiming(Double cumMarketTiming) {
		this.cumMarketTiming = cumMarketTiming;
	}
	/**
	 * @return the specificReturn
	 */
	public Double getSpecificReturn() {
		return specificReturn;
	}
	/**
	 * @param specificReturn the specificReturn to set
	 */
	public void setSpecificReturn(Double specificReturn) {
		this.specificReturn = specificReturn;
	}
	/**
	 * @return the cumSpecificReturn
	 */
	public Double getCumSpecificReturn() {
		return cumSpecificReturn;
	}
	/**
	 * @param cumSpecificReturn the cumSpecificReturn to set
	 */
	public void setCumSpecificReturn(Double cumSpecificReturn) {
		this.cumSpecificReturn = cumSpecificReturn;
	}
	/**
	 * @return the tradingEffectContrib
	 */
	public Double getTradingEffectContrib() {
		return tradingEffectContrib;
	}
	/**
	 * @param tradingEffectContrib the tradingEffectContrib to set
	 */
	public void setTradingEffectContrib(Double tradingEffectContrib) {
		this.tradingEffectContrib = tradingEffectContrib;
	}
	/**
	 * @return the cumTradingEffectContrib
	 */
	public Double getCumTradingEffectContrib() {
		return cumTradingEffectContrib;
	}
	/**
	 * @param cumTradingEffectContrib the cumTradingEffectContrib to set
	 */
	public void setCumTradingEffectContrib(Double cumTradingEffectContrib) {
		this.cumTradingEffectContrib = cumTradingEffectContrib;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rather than instanceof, so a subclass instance is never equal to
		// an instance of this class. This keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		PASubperiodResultsFactorPeriodData other = (PASubperiodResultsFactorPeriodData) obj;
		// EqualsBuilder treats two nulls as equal and a single null as unequal. It compares Double
		// values with Double.equals, so NaN matches NaN while 0.0 and -0.0 differ.
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// Any field added to the class has to be appended here and in hashCode alike, or equal
		// objects may hash differently.
		equalsBuilder.append(periodDate, other.periodDate);
		equalsBuilder.append(totalReturn, other.totalReturn);
		equalsBuilder.append(cumTotalReturn, other.cumTotalReturn);
		equalsBuilder.append(benchmarkReturn, other.benchmarkReturn);
		equalsBuilder.append(cumBenchmarkReturn, other.cumBenchmarkReturn);
		equalsBuilder.append(totalReturn, other.totalReturn);
		equalsBuilder.append(activeReturn, other.activeReturn);
		equalsBuilder.append(cumActiveReturn, other.cumActiveReturn);
		equalsBuilder.append(activeRisk, other.activeRisk);
		equalsBuilder.append(cumActiveRisk, other.cumActiveRisk);
		equalsBuilder.append(factorContrib, other.factorContrib);
		equalsBuilder.append(cumFactorContrib, other.cumFactorContrib);
		equalsBuilder.append(factorRisk, other.factorRisk);
		equalsBuilder.append(cumFactorRisk, other.cumFactorRisk);
		equalsBuilder.append(specificReturnContrib, other.specificReturnContrib);
		equalsBuilder.append(cumSpecificReturnContrib, other.cumSpecificReturnContrib);
		equalsBuilder.append(specificRisk, other.specificRisk);
		equalsBuilder.append(cumSpecificRisk, other.cumSpecificRisk);
		equalsBuilder.append(marketTiming, other.marketTiming);
		equalsBuilder.append(cumMarketTiming, other.cumMarketTiming);
		equalsBuilder.append(specificReturn, other.specificReturn);
		equalsBuilder.append(cumSpecificReturn, other.cumSpecificReturn);
		equalsBuilder.append(tradingEffectContrib, other.tradingEffectContrib);
		equalsBuilder.append(cumTradingEffectContrib, other.cumTradingEffectContrib);
		return equalsBuilder.isEquals();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal objects give equal hashes. Every field
		// has a setter, so changing one after storing the object in a hash-based set or map leaves
		// it filed under its old hash.
		HashCodeBuilder builder = new HashCodeBuilder();
		// A null periodDate is accepted here and contributes a fixed value instead of throwing.
		builder.append(periodDate);
		builder.append(totalReturn);
		builder.append(cumTotalReturn);
		builder.append(benchmarkReturn);
		builder.append(cumBenchmarkReturn);
		builder.append(totalReturn);
		builder.append(activeReturn);
		builder.append(cumActiveReturn);
		builder.append(activeRisk);
		builder.append(cumActiveRisk);
		builder.append(factorContrib);
		builder.append(cumFactorContrib);
		builder.append(factorRisk);
		builder.append(cumFactorRisk);
		builder.append(specificReturnContrib);
		builder.append(cumSpecificReturnContrib);
		builder.append(specificRisk);
		builder.append(cumSpecificRisk);
		builder.append(marketTiming);
		builder.append(cumMarketTiming);
		builder.append(specificReturn);
		builder.append(cumSpecificReturn);
		builder.append(tradingEffectContrib);
		builder.append(cumTradingEffectContrib);
		// The result depends on the order of the appends above. Reordering them changes hash
		// values but not equality.
		return builder.toHashCode();	}

}
