package com.teltavo.timeseries.returns;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Interface that provides return calculations for assets.
 */
public interface AssetReturnCalculator {

	/**
	 * Calculate the inclusive period returns of the supplied assets for given dates in the assets' local currencies
	 * 
	 * @param assets the assets for which returns should be calculated; a null value indicates returns are calculated for all assets in the current context
	 * @param startDate the first (trade) date, inclusive, for which returns should be calculated
	 * @param endDate the last (trade) date, inclusive, for which returns should be calculated
	 * @return the calculated returns
	 */
	public Attribute<CurrencyValue> calculateAssetPeriodLocalReturns(@Nullable Set<Asset> assets, LocalDate startDate, LocalDate endDate);

	/**
	 * Calculate the inclusive period returns of the supplied assets for given dates in the specified base currency
	 * 
	 * @param assets the assets for which returns should be calculated; a null value indicates returns are calculated for all assets in the current context
	 * @param startDate the first (trade) date, inclusive, for which returns should be calculated
	 * @param endDate the last (trade) date, inclusive, for which returns should be calculated
	 * @param baseCurrency the currency in which returns should be calculated
	 * @return the calculated returns
	 */
	public Attribute<CurrencyValue> calculateAssetPeriodBaseCurrencyReturns(@Nullable Set<Asset> assets, LocalDate startDate, LocalDate endDate, Currency baseCurrency);

	/**
	 * Given an attribute of inclusive period asset returns or values, apply corporate actions
	 * 
	 * @param returns the returns or values
	 * @param startDate the first date in the sequence
	 * @param endDate the last date in the sequence
	 * @param baseCurrency the currency in which returns should be calculated
	 * @return the updated asset values
	 */
	public <T> Map<Asset, T> applyCorporateActions(Attribute<T> returns, LocalDate startDate, LocalDate endDate, Currency baseCurrency);
}
