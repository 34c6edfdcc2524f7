/*
 * Holds the figures of the "Portfolio Results" section of a PA report as boxed numbers, each read
 * and written through a pass-through getter and setter with no validation or derivation. Instances
 * are mutable value objects. equals and hashCode both walk the same thirty-four fields in the same
 * order through the Commons Lang builders, so two instances are equal exactly when every field
 * matches. The enclosing report data compares and hashes this object through those two methods.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The object represents the data set of PA report "Portfolio Results".
 *
 */
public class PAPortfolioResults {

	/**
	 * Portfolio return, risk and begin/end asset counts. Like every field here they are boxed, so
	 * a figure can be left null, and equals and hashCode accept null as an ordinary value rather
	 * than failing on it.
	 */
	protected Double portfolioReturn;
	protected Double portfolioRisk;
	protected Integer portfolioBeginNumAssets;
	protected Integer portfolioEndNumAssets;
	/**
	 * Benchmark counterparts of the portfolio figures, stored independently. Nothing in this class
	 * derives or checks one figure against another; each value arrives already computed through
	 * its setter.
	 */
	protected Double benchmarkReturn;
	protected Double benchmarkRisk;
	protected Integer benchmarkBeginNumAssets;
	protected Integer benchmarkEndNumAssets;
	/**
	 * Active figures, including an information ratio and a t-statistic, set directly by callers
	 * like the rest.
	 */
	protected Double activeReturn;
	protected Double activeRisk;
	protected Double activeInformationRatio;
	protected Double activeTStat;
	protected Integer activeBeginNumAssets;
	protected Integer activeEndNumAssets;
	/**
	 * The overweight and underweight blocks mirror each other with return, risk, IR and t-stat.
	 * Any field added anywhere in this class must also be appended in both equals and hashCode, or
	 * two equal objects could hash differently.
	 */
	protected Double overwtContribReturn;
	protected Double overwtContribRisk;
	protected Double overwtContribIR;
	protected Double overwtContribTStat;
	protected Double underwtContribReturn;
	protected Double underwtContribRisk;
	protected Double underwtContribIR;
	protected Double underwtContribTStat;
	/**
	 * Factor and specific-return contributions plus the risk-free rate. These are plain stored
	 * values with no link to the return fields above.
	 */
	protected Double factorContribution;
	protected Double specificReturnContribution;
	protected Double riskFreeRate;
	/**
	 * Each Integer count is paired with a Double average weight, but the two are set separately.
	 * Nothing keeps a pair consistent: for example, a count of 0 with a non-null average is
	 * accepted.
	 */
	protected Integer outperformNumAssets;
	protected Double outperformAvgPorWeight;
	protected Integer underperformNumAssets;
	protected Double underperformAvgPorWeight;
	protected Integer posRelContribNumAssets;
	protected Double posRelContribAvgPorWeight;
	protected Integer negRelContribNumAssets;
	protected Double negRelContribAvgPorWeight;
	/**
	 * tradingEffect is declared last, and its accessors and its builder appends also come last in
	 * their lists.
	 */
	protected Double tradingEffect;
	
	/**
	 * Accessors are plain field reads and writes with no copying, range checks or null checks.
	 * Calling a setter after the object is stored in a HashSet or used as a HashMap key changes
	 * its hashCode and can make it unfindable there.
	 */
	public Integer getOutperformNumAssets() {
		return outperformNumAssets;
	}

	public void setOutperformNumAssets(Integer outperformNumAssets) {
		this.outperformNumAssets = outperformNumAssets;
	}

	public Double getOutperformAvgPorWeight() {
		return outperformAvgPorWeight;
	}

	public void setOutperformAvgPorWeight(Double outperformAvgPorWeight) {
		this.outperformAvgPorWeight = outperformAvgPorWeight;
	}

	public Integer getUnderperformNumAssets() {
		return underperformNumAssets;
	}

	public void setUnderperformNumAssets(Integer underperformNumAssets) {
		this.underperformNumAssets = underperformNumAssets;
	}

	public Double getUnderperformAvgPorWeight() {
		return underperformAvgPorWeight;
	}

	public void setUnderperformAvgPorWeight(Double underperformAvgPorWeight) {
		this.underperformAvgPorWeight = underperformAvgPorWeight;
	}

	public Integer getPosRelContribNumAssets() {
		return posRelContribNumAssets;
	}

	public void setPosRelContribNumAssets(Integer posRelContribNumAssets) {
		this.posRelContribNumAssets = posRelContribNumAssets;
	}

	public Double getPosRelContribAvgPorWeight() {
		return posRelContribAvgPorWeight;
	}

	public void setPosRelContribAvgPorWeight(Double posRelContribAvgPorWeight) {
		this.posRelContribAvgPorWeight = posRelContribAvgPorWeight;
	}

	public Integer getNegRelContribNumAssets() {
		return negRelContribNumAssets;
	}

	public void setNegRelContribNumAssets(Integer negRelContribNumAssets) {
		this.negRelContribNumAssets = negRelContribNumAssets;
	}

	public Double getNegRelContribAvgPorWeight() {
		return negRelContribAvgPorWeight;
	}

	public void setNegRelContribAvgPorWeight(Double negRelContribAvgPorWeight) {
		this.negRelContribAvgPorWeight = negRelContribAvgPorWeight;
	}

	public Double getPortfolioReturn() {
		return portfolioReturn;
	}

	public void setPortfolioReturn(Double portfolioReturn) {
		this.portfolioReturn = portfolioReturn;
	}

	public Double getPortfolioRisk() {
		return portfolioRisk;
	}

	public void setPortfolioRisk(Double portfolioRisk) {
		this.portfolioRisk = portfolioRisk;
	}

	public Integer getPortfolioBeginNumAssets() {
		return portfolioBeginNumAssets;
	}

	public void setPortfolioBeginNumAssets(Integer portfolioBeginNumAssets) {
		this.portfolioBeginNumAssets = portfolioBeginNumAssets;
	}

	public Integer getPortfolioEndNumAssets() {
		return portfolioEndNumAssets;
	}

	public void setPortfolioEndNumAssets(Integer portfolioEndNumAssets) {
		this.portfolioEndNumAssets = portfolioEndNumAssets;
	}

	public Double getBenchmarkReturn() {
		return benchmarkReturn;
	}

	public void setBenchmarkReturn(Double benchmarkReturn) {
		this.benchmarkReturn = benchmarkReturn;
	}

	public Double getBenchmarkRisk() {
		return benchmarkRisk;
	}

	public void setBenchmarkRisk(Double benchmarkRisk) {
		this.benchmarkRisk = benchmarkRisk;
	}

	public Integer getBenchmarkBeginNumAssets() {
		return benchmarkBeginNumAssets;
	}

	public void setBenchmarkBeginNumAssets(Integer benchmarkBeginNumAssets) {
		this.benchmarkBeginNumAssets = benchmarkBeginNumAssets;
	}

	public Integer getBenchmarkEndNumAssets() {
		return benchmarkEndNumAssets;
	}

	public void setBenchmarkEndNumAssets(Integer benchmarkEndNumAssets) {
		this.benchmarkEndNumAssets = benchmarkEndNumAssets;
	}

	public Double getActiveReturn() {
		return activeReturn;
	}

	public void setActiveReturn(Double activeReturn) {
		this.activeReturn = activeReturn;
	}

	public Double getActiveRisk() {
		return activeRisk;
	}

	public void setActiveRisk(Double activeRisk) {
		this.activeRisk = activeRisk;
	}

	public Double getActiveInformationRatio() {
		return activeInformationRatio;
	}

	public void setActiveInformationRatio(Double activeInformationRatio) {
		this.activeInformationRatio = activeInformationRatio;
	}

	public Double getActiveTStat() {
		return activeTStat;
	}

	public void setActiveTStat(Double activeTStat) {
		this.activeTStat = activeTStat;
	}

	public Integer getActiveBeginNumAssets() {
		return activeBeginNumAssets;
	}

	public void setActiveBeginNumAssets(Integer activeBeginNumAssets) {
		this.activeBeginNumAssets = activeBeginNumAssets;
	}

	public Integer getActiveEndNumAssets() {
		return activeEndNumAssets;
	}

	public void setActiveEndNumAssets(Integer activeEndNumAssets) {
		this.activeEndNumAssets = activeEndNumAssets;
	}

	public Double getOverwtContribReturn() {
		return overwtContribReturn;
	}

	public void setOverwtContribReturn(Double overwtContribReturn) {
		this.overwtContribReturn = overwtContribReturn;
	}

	public Double getOverwtContribRisk() {
		return overwtContribRisk;
	}

	public void setOverwtContribRisk(Double overwtContribRisk) {
		this.overwtContribRisk = overwtContribRisk;
	}

	public Double getOverwtContribIR() {
		return overwtContribIR;
	}

	public void setOverwtContribIR(Double overwtContribIR) {
		this.overwtContribIR = overwtContribIR;
	}

	public Double getOverwtContribTStat() {
		return overwtContribTStat;
	}

	public void setOverwtContribTStat(Double overwtContribTStat) {
		this.overwtContribTStat = overwtContribTStat;
	}

	public Double getUnderwtContribReturn() {
		return underwtContribReturn;
	}

	public void setUnderwtContribReturn(Double underwtContribReturn) {
		this.underwtContribReturn = underwtContribReturn;
	}

	public Double getUnderwtContribRisk() {
		return underwtContribRisk;
	}

	public void setUnderwtContribRisk(Double underwtContribRisk) {
		this.underwtContribRisk = underwtContribRisk;
	}

	public Double getUnderwtContribIR() {
		return underwtContribIR;
	}

	public void setUnderwtContribIR(Double underwtContribIR) {
		this.underwtContribIR = underwtContribIR;
	}

	public Double getUnderwtContribTStat() {
		return underwtContribTStat;
	}

	public void setUnderwtContribTStat(Double underwtContribTStat) {
		this.underwtContribTStat = underwtContribTStat;
	}

	public Double getFactorContribution() {
		return factorContribution;
	}

	public void setFactorContribution(Double factorContribution) {
		this.factorContribution = factorContribution;
	}

	public Double getSpecificReturnContribution() {
		return specificReturnContribution;
	}

	public void setSpecificReturnContribution(Double specificReturnContribution) {
		this.specificReturnContribution = specificReturnContribution;
	}

	public Double getRiskFreeRate() {
		return riskFreeRate;
	}

	public void setRiskFreeRate(Double riskFreeRate) {
		this.riskFreeRate = riskFreeRate;
	}

	public Double getTradingEffect() {
		return tradingEffect;
	}
	public void setTradingEffect(Double tradingEffect) {
		this.tradingEffect = tradingEffect;
	}

	/**
	 * Compares the specified object with this object.
	 * 
	 * @param obj the object to compare
	 * @return a boolean value indicating whether the specified object is equal to
	 *         this object
	 */
	@Override
	public boolean equals(Object obj) {
		// The same-reference shortcut skips all thirty-four field comparisons.
		if (this == obj)
			return true;
		// null is never equal to an instance, as the equals contract requires.
		if (obj == null)
			return false;
		// An exact class match is used rather than instanceof, so a subclass instance is never
		// equal to a plain PAPortfolioResults even with identical fields. This keeps equals
		// symmetric, but any fields a subclass adds are not compared here.
		if (getClass() != obj.getClass())
			return false;
		final PAPortfolioResults other = (PAPortfolioResults) obj;

		// EqualsBuilder.append on objects is null-safe: two nulls match, and null against a value
		// does not. Otherwise it delegates to Double.equals or Integer.equals, so doubles compare
		// exactly. NaN equals NaN, 0.0 differs from -0.0, and 0.1 + 0.2 (0.30000000000000004)
		// differs from 0.3.
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(portfolioReturn, other.portfolioReturn);
		equalsBuilder.append(portfolioRisk, other.portfolioRisk);
		equalsBuilder.append(portfolioBeginNumAssets, other.portfolioBeginNumAssets);
		equalsBuilder.append(portfolioEndNumAssets, other.portfolioEndNumAssets);
		equalsBuilder.append(benchmarkReturn, other.benchmarkReturn);
		equalsBuilder.append(benchmarkRisk, other.benchmarkRisk);
		equalsBuilder.append(benchmarkBeginNumAssets, other.benchmarkBeginNumAssets);
		equalsBuilder.append(benchmarkEndNumAssets, other.benchmarkEndNumAssets);
		equalsBuilder.append(activeReturn, other.activeReturn);
		equalsBuilder.append(activeRisk, other.activeRisk);
		equalsBuilder.append(activeInformationRatio, other.activeInformationRatio);
		equalsBuilder.append(activeTStat, other.activeTStat);
		equalsBuilder.append(activeBeginNumAssets, other.activeBeginNumAssets);
		equalsBuilder.append(activeEndNumAssets, other.activeEndNumAssets);
		equalsBuilder.append(overwtContribReturn, other.overwtContribReturn);
		equalsBuilder.append(overwtContribRisk, other.overwtContribRisk);
		equalsBuilder.append(overwtContribIR, other.overwtContribIR);
		equalsBuilder.append(overwtContribTStat, other.overwtContribTStat);
		equalsBuilder.append(underwtContribReturn, other.underwtContribReturn);
		equalsBuilder.append(underwtContribRisk, other.underwtContribRisk);
		equalsBuilder.append(underwtContribIR, other.underwtContribIR);
		equalsBuilder.append(underwtContribTStat, other.underwtContribTStat);
		equalsBuilder.append(factorContribution, other.factorContribution);
		equalsBuilder.append(specificReturnContribution, other.specificReturnContribution);
		equalsBuilder.append(riskFreeRate, other.riskFreeRate);
		equalsBuilder.append(outperformNumAssets, other.outperformNumAssets);
		equalsBuilder.append(outperformAvgPorWeight, other.outperformAvgPorWeight);
		equalsBuilder.append(underperformNumAssets, other.underperformNumAssets);
		equalsBuilder.append(underperformAvgPorWeight, other.underperformAvgPorWeight);
		equalsBuilder.append(posRelContribNumAssets, other.posRelContribNumAssets);
		equalsBuilder.append(posRelContribAvgPorWeight, other.posRelContribAvgPorWeight);
		equalsBuilder.append(negRelContribNumAssets, other.negRelContribNumAssets);
		equalsBuilder.append(negRelContribAvgPorWeight, other.negRelContribAvgPorWeight);
		equalsBuilder.append(tradingEffect, other.tradingEffect);
		// isEquals is false once any pair has differed. After the first mismatch the builder skips
		// the remaining comparisons.
		return equalsBuilder.isEquals();
	}

	/**
	 * Returns a hash code value for this object.
	 * 
	 * @return a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		// The default HashCodeBuilder starts at 17 and, for each append, multiplies the running
		// total by 37 and adds the field's hash; a null adds nothing beyond the multiplication.
		// The order of appends changes the number but not correctness. Correctness only requires
		// that these are exactly the fields compared in equals.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(portfolioReturn);
		hashCodeBuilder.append(portfolioRisk);
		hashCodeBuilder.append(portfolioBeginNumAssets);
		hashCodeBuilder.append(portfolioEndNumAssets);
		hashCodeBuilder.append(benchmarkReturn);
		hashCodeBuilder.append(benchmarkRisk);
		hashCodeBuilder.append(benchmarkBeginNumAssets);
		hashCodeBuilder.append(benchmarkEndNumAssets);
		hashCodeBuilder.append(activeReturn);
		hashCodeBuilder.append(activeRisk);
		hashCodeBuilder.append(activeInformationRatio);
		hashCodeBuilder.append(activeTStat);
		hashCodeBuilder.append(activeBeginNumAssets);
		hashCodeBuilder.append(activeEndNumAssets);
		hashCodeBuilder.append(overwtContribReturn);
		hashCodeBuilder.append(overwtContribRisk);
		hashCodeBuilder.append(overwtContribIR);
		hashCodeBuilder.append(overwtContribTStat);
		hashCodeBuilder.append(underwtContribReturn);
		hashCodeBuilder.append(underwtContribRisk);
		hashCodeBuilder.append(underwtContribIR);
		hashCodeBuilder.append(underwtContribTStat);
		hashCodeBuilder.append(factorContribution);
		hashCodeBuilder.append(specificReturnContribution);
		hashCodeBuilder.append(riskFreeRate);
		hashCodeBuilder.append(outperformNumAssets);
		hashCodeBuilder.append(outperformAvgPorWeight);
		hashCodeBuilder.append(underperformNumAssets);
		hashCodeBuilder.append(underperformAvgPorWeight);
		hashCodeBuilder.append(posRelContribNumAssets);
		hashCodeBuilder.append(posRelContribAvgPorWeight);
		hashCodeBuilder.append(negRelContribNumAssets);
		hashCodeBuilder.append(negRelContribAvgPorWeight);
		hashCodeBuilder.append(tradingEffect);
		// toHashCode returns the accumulated int. With thirty-four multiplications by 37 it
		// overflows and wraps silently, which is harmless for hashing.
		return hashCodeBuilder.toHashCode();
	}	

}
