/*
 * Holds six per-period figures shared by asset, entity and currency results: portfolio and
 * benchmark weight and contribution, plus selection and interaction effect. It derives returns and
 * active weight from them, and leaves the total effect to each subclass. The figures are set
 * either directly or from a summary map keyed by the field names. The asset and entity subclasses
 * read these package-private fields to build the data they store.
 */
package com.teltavo.attribution.returnsbased;

import java.util.Map;

/**
 * Abstract base class for Period Results for Returns Based Attribution that require a portfolio and a benchmark weight and contribution of returns as well as a selection
 * and interaction effect. These include Entities, Assets and Currencies
 * 
 */
public abstract class AbstractReturnsPAPeriodResults implements IReturnsPAPeriodResults {

	/**
	 * Each figure defaults to 0, so any key missing from the summary map leaves that figure at
	 * zero.
	 */
	double portfolioWeight = 0;
	double portfolioContributions = 0;
	double benchmarkWeight = 0;
	double benchmarkContributions = 0;
	double selectionEffect = 0;
	double interactionEffect = 0;

	/**
	 * Constructor
	 * 
	 * @param portfolioWeight
	 * @param portfolioContributions
	 * @param benchmarkWeight
	 * @param benchmarkContributions
	 * @param selectionEffect
	 * @param interactionEffect
	 */
	public AbstractReturnsPAPeriodResults(double portfolioWeight, double portfolioContributions, 
			double benchmarkWeight, double benchmarkContributions, double selectionEffect, double interactionEffect) 
	{
		this.portfolioWeight = portfolioWeight;
		this.portfolioContributions = portfolioContributions;
		
		this.benchmarkWeight = benchmarkWeight;
		this.benchmarkContributions = benchmarkContributions;
		
		this.selectionEffect = selectionEffect;
		this.interactionEffect = interactionEffect;
		
	}

	/**
	 * Constructor
	 * 
	 * @param summaryData
	 */
    public AbstractReturnsPAPeriodResults(Map<String, Object> summaryData) {
    	
        // Each value is cast to Double, so an absent key keeps the default 0, while a value of
        // another type throws ClassCastException. The keys match those the asset and entity
        // results put into their data maps.
        Double portfolioWeight = (Double) summaryData.get("portfolioWeight");
        if (portfolioWeight != null) 
            this.portfolioWeight = portfolioWeight;
        
        Double portfolioContributions = (Double) summaryData.get("portfolioContributions");
        if (portfolioContributions != null) 
            this.portfolioContributions = portfolioContributions;
        
        Double benchmarkWeight = (Double) summaryData.get("benchmarkWeight");
        if (benchmarkWeight != null) 
            this.benchmarkWeight = benchmarkWeight;
        
        Double benchmarkContributions = (Double) summaryData.get("benchmarkContributions");
        if (benchmarkContributions != null) 
            this.benchmarkContributions = benchmarkContributions;

        Double selectionEffect = (Double) summaryData.get("selectionEffect");
        if (selectionEffect != null) 
            this.selectionEffect = selectionEffect;
        
        Double interactionEffect = (Double) summaryData.get("interactionEffect");
        if (interactionEffect != null) 
            this.interactionEffect = interactionEffect;
        
    }

	@Override
	public double getPortfolioWeight() {
		return portfolioWeight;
	}

	@Override
	public double getPortfolioContribution() {
		return portfolioContributions;
	}

	@Override
	public double getPortfolioReturns() {
		// Return is contribution divided by weight: a contribution of 0.02 on a weight of 0.4
		// gives 0.05. A zero weight yields 0 rather than infinity or NaN.
		if (portfolioWeight != 0)
			return portfolioContributions/portfolioWeight;
		return 0;
	}

	@Override
	public double getBenchmarkWeight() {
		return benchmarkWeight;
	}

	@Override
	public double getBenchmarkContribution() {
		return benchmarkContributions;
	}

	@Override
	public double getBenchmarkReturns() {
		// Uses the same zero-weight rule as the portfolio return.
		if (benchmarkWeight != 0)
			return benchmarkContributions/benchmarkWeight;
		return 0;
	}

	@Override
	public double getActiveWeight() {
		// A portfolio weight of 0.4 against a benchmark weight of 0.3 gives an active weight of
		// 0.1.
		return portfolioWeight - benchmarkWeight;
	}

	@Override
	public double getSelectionEffect() {
		return selectionEffect;
	}

	@Override
	public double getInteractionEffect() {
		return interactionEffect;
	}

}
