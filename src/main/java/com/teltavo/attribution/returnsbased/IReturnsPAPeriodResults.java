package com.teltavo.attribution.returnsbased;

/**
 * Interface for Period Results for Returns Based Attribution
 */
public interface IReturnsPAPeriodResults {

	/**
	 * Returns the Portfolio Weight for the Period
	 * @return
	 */
	public double getPortfolioWeight();

	/**
	 * Returns the Portfolio Contribution of Returns for the Period
	 * @return
	 */
	public double getPortfolioContribution();

	/**
	 * Returns the Portfolio Returns for the Period
	 * @return
	 */
	public double getPortfolioReturns();

	/**
	 * Returns the Benchmark Weight for the Period
	 * @return
	 */
	public double getBenchmarkWeight();

	/**
	 * Returns the Benchmark Contribution of Returns for the Period
	 * @return
	 */
	public double getBenchmarkContribution();

	/**
	 * Returns the Benchmark Returns for the Period
	 * @return
	 */
	public double getBenchmarkReturns();

	/**
	 * Returns the Active Weight for the Period
	 * @return
	 */
	public double getActiveWeight();

	/**
	 * Returns the Total Effect for the Period
	 * 
	 * @return
	 */
	public double getTotalEffect();
	
	/**
	 * Returns the Selection Effect for the Period
	 * @return
	 */
	public double getSelectionEffect();

	/**
	 * Returns the Interaction Effect for the Period
	 * @return
	 */
	public double getInteractionEffect();

}
