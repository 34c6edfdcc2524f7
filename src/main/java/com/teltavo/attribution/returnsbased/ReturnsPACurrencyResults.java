package com.teltavo.attribution.returnsbased;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Computational information on a currency for a single period
 * 
 */
public class ReturnsPACurrencyResults extends AbstractReturnsPAPeriodResults {
	
	/**
	 * Portfolio and Benchmark Total Weight including all cash classes
	 */
	private final double portfolioWeight;
	/**
	 * Both weight fields hide the base-class fields of the same name. The constructor gives each
	 * pair the same value, so the inherited weight and active-weight getters agree with the
	 * stock-weight getters here.
	 */
	private final double benchmarkWeight;
	
	/**
	 * Portfolio and Benchmark Cash Weight
	 */
	private final double portfolioCashWeight;
	private final double benchmarkCashWeight;

	/**
	 * Portfolio's currency effect and cross-product/interaction. These results do not include selection effect for the cash.
	 */
	private final double portfolioCurrencyEffect;
	private final double portfolioXProduct;

	/**
	 * Benchmark currency effect and cross-product/interaction. These results do not include selection effect for the cash. 
	 */
	private final double benchmarkCurrencyEffect;
	private final double benchmarkXProduct;
	
	
	/**
	 * Active currency effect and cross-product/interaction.
	 */
	private final double activeCurrencyEffect;
	private final double activeXProduct;

	
	/**
	 * The Result Data based on the PeriodEntityData key.
	 */
	private final PeriodEntityData pCurrencyData;
	
	
	/**
	 * Constructor
	 * 
	 * @param currencyName - name of currency
	 * @param periodDate - date of period. This is used in the Period data object
	 * @param portfolioWeight - sum of portfolioWeight on assets in a given currency
	 * @param portfolioCashWeight - sum of portfolioCashWeight on assets in a given currency
	 * @param benchmarkWeight - sum of benchmarkWeight on assets in a given currency
	 * @param benchmarkCashWeight - sum of benchmarkCashWeight on assets in a given currency
	 * @param portfolioCurrencyEffect - the currency effect on the portfolio
	 * @param portfolioXProduct - the cross-product effect on the portfolio
	 * @param benchmarkCurrencyEffect - the currency effect on the benchmark
	 * @param benchmarkXProduct - the cross-product effect on the benchmark
	 * @param activeCurrencyEffect - the active currency effect
	 * @param activeXProduct - the active cross-product effect  
	 */
    public ReturnsPACurrencyResults(String currencyName, LocalDate periodDate, 
			double portfolioWeight, double portfolioCashWeight, 
			double benchmarkWeight, double benchmarkCashWeight,
			double portfolioCurrencyEffect, double portfolioXProduct,
			double benchmarkCurrencyEffect, double benchmarkXProduct,
			double activeCurrencyEffect, double activeXProduct) 
    {
    		// Contributions, selection and interaction are passed as zero for a currency. Their
    		// getters below throw, so those zeros are never returned.
    		super(portfolioWeight, 0, benchmarkWeight, 0, 0, 0);
    		
    		this.portfolioWeight = portfolioWeight;
    		this.portfolioCashWeight = portfolioCashWeight;
    		this.benchmarkWeight = benchmarkWeight;
    		this.benchmarkCashWeight = benchmarkCashWeight;
    		this.portfolioCurrencyEffect = portfolioCurrencyEffect;
    		this.portfolioXProduct = portfolioXProduct;
    		this.benchmarkCurrencyEffect = benchmarkCurrencyEffect;
    		this.benchmarkXProduct = benchmarkXProduct;
    		this.activeCurrencyEffect = activeCurrencyEffect;
    		this.activeXProduct = activeXProduct;
    		
    
    	    // Apart from the two weights, these keys differ from those the base map constructor
    	    // reads, so that constructor would rebuild only the weights from this map.
    	    Map<String, Object> summaryData = new HashMap<String, Object>();
    	    summaryData.put("portfolioWeight", this.portfolioWeight);
    		summaryData.put("portfolioCashWeight", this.portfolioCashWeight);
    		summaryData.put("portfolioCurrencyEffect", this.portfolioCurrencyEffect);
    		summaryData.put("portfolioXProduct", this.portfolioXProduct);
    		summaryData.put("benchmarkWeight", this.benchmarkWeight);
    		summaryData.put("benchmarkCashWeight", this.benchmarkCashWeight);
    		summaryData.put("benchmarkCurrencyEffect", this.benchmarkCurrencyEffect);
    		summaryData.put("benchmarkXProduct", this.benchmarkXProduct);
    		summaryData.put("activeCurrencyEffect", this.activeCurrencyEffect);
    		summaryData.put("activeXProduct", this.activeXProduct);
    		
    		// Keyed by currency name and period date.
    		pCurrencyData = new PeriodEntityData(new PeriodEntityDataKey(currencyName, periodDate), summaryData, true);
	}

	public double getPortfolioCurrencyEffect() {
		return portfolioCurrencyEffect;
	}

	public double getBenchmarkCurrencyEffect() {
		return benchmarkCurrencyEffect;
	}
	
	public double getPortfolioCashWeight() {
		return portfolioCashWeight;
	}
	
	/**
	 * Stock weight is total minus cash, e.g. 0.10 - 0.02 = 0.08.
	 */
	public double getPortfolioStockWeight() {
		return portfolioWeight-portfolioCashWeight;
	}

	public double getBenchmarkCashWeight() {
		return benchmarkCashWeight;
	}

	public double getBenchmarkStockWeight() {
		return benchmarkWeight - benchmarkCashWeight;
	}

	public double getActiveCashWeight() {
		// E.g. 0.02 - 0.01 = 0.01 more cash than the benchmark.
		return portfolioCashWeight-benchmarkCashWeight;
	}

	public double getActiveStockWeight() {
		// E.g. (0.10 - 0.02) - (0.07 - 0.01) = 0.08 - 0.06 = 0.02.
		return getPortfolioStockWeight() - getBenchmarkStockWeight();
	}
	
	public double getPortfolioXProduct() {
		return portfolioXProduct;
	}

	public double getBenchmarkXProduct() {
		return benchmarkXProduct;
	}

	public double getActiveCurrencyEffect() {
		return activeCurrencyEffect;
	}

	public double getActiveXProduct() {
		return activeXProduct;
	}		
	
	@Override
	public double getTotalEffect() {
		// Total is active currency effect plus active cross-product, e.g. 0.004 + 0.001 = 0.005.
		// No cash selection effect is included.
		return activeCurrencyEffect+activeXProduct;
	}		

	public PeriodEntityData getPeriodCurrencyData() {
		return pCurrencyData;
	}
	
	
	/*
	 * Fields not computed for currencies throw an UnsupportedOperationException
	 */
	@Override
	public double getPortfolioContribution() {
		// These throw rather than return zero, so code looping over IReturnsPAPeriodResults must
		// not call them on currency results. Returns throw too, even though the base class would
		// compute 0.
		throw new UnsupportedOperationException("Portfolio Contribution is not computed for currency types");
	}

	@Override
	public double getPortfolioReturns() {
		throw new UnsupportedOperationException("Portfolio Returns is not computed for currency types");
	}

	@Override
	public double getBenchmarkContribution() {
		throw new UnsupportedOperationException("Benchmark Contribution is not computed for currency types");
	}

	@Override
	public double getBenchmarkReturns() {
		throw new UnsupportedOperationException("Benchmark Returns is not computed for currency types");
	}

	@Override
	public double getSelectionEffect() {
		throw new UnsupportedOperationException("Selection Effect is not computed for currency types");
	}

	@Override
	public double getInteractionEffect() {
		throw new UnsupportedOperationException("Interaction Effect is not computed for currency types");
	}

}
