/*
 * Read-only contract for one attribution period: holdings in original, expanded, benchmark and
 * active forms, per-asset forward returns, the asset universe, base currency, prices, reference
 * size and unit, and computed versus user-supplied total returns. In AbstractSinglePeriodData,
 * getBenchmark may return null.
 */
package com.teltavo.attribution.datamanager;

import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.timeseries.SinglePeriod;

import java.util.Map;
import java.util.Set;

/**
 * <code>ISinglePeriodData</code> contains all the data container.
 */

public interface ISinglePeriodData{

	 double getReferenceSize();
	
	 UnitType getUnitType();
	
	 Map<Asset, Double> getExpandedPortfolio();
	
	 Map<Asset, Double> getOriginalPortfolio();

	 Map<Asset, Double> getBenchmark();

	 Map<Asset, Double> getActivePortfolio();
	
	 Map<Asset, Double> getForwardReturns();

	 Set<Asset> getAllAssets();
	
	 Currency getBasecurrency();

	 double getTotalPortfolioReturns();

	 double getTotalBenchmarkReturns();
	 
	 SinglePeriod getSinglePeriod();
	
	 Attribute<CurrencyValue> getPrices();
	 
	 /**
	  * In AbstractSinglePeriodData both user getters return the stored user return times the
	  * reference size, or the computed total when none is stored.
	  */
	 double getUserBenchmarkReturns();
	 
	 double getUserPortfolioReturns();
}
