package com.teltavo.analytics;

import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.compute.DefaultErrorHandler;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyAttributeConstituentNotFoundException;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.linear.ArrayRealVector;
import org.apache.commons.math.linear.CholeskyDecomposition;
import org.apache.commons.math.linear.CholeskyDecompositionImpl;
import org.apache.commons.math.linear.DecompositionSolver;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.commons.math.linear.RealVector;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This class is designed to retrieve analytics
 */
public final class Analytics {
	/**
	 * Default tolerance handed to the pseudo-inverse.
	 */
	public static final double TOLERANCE = 1E-9;

	/**
	 * Beyond this many standard deviations the cumulative normal probability is returned as
	 * exactly 0 or 1.
	 */
	private static final double TRUNCATE_CUT_OFF = 25.0;

	/**
	 * Records assets skipped for missing prices.
	 */
	private static Logger logger = Logger.getLogger(Analytics.class);

	/**
	 * Static methods only, so no instances are created.
	 */
	private Analytics() {
	}

	/**
	 * Generic function to compute inner product.
	 * @param a
	 * @param b
	 * @return sum over all key X of a.get(X) times b.get(X)
	 */
	public static <T> double computeInnerProduct(Map<? extends T, Double> a, Map<? extends T, Double> b) {
		double ipd = 0.0;
		Map<? extends T, Double> attr1 = a;
		Map<? extends T, Double> attr2 = b;
		//Optimization,  only iterate over smaller map
		if (a.size() > b.size()) {
			attr1 = b;
			attr2 = a;
		}
		for (Entry<? extends T, Double> entry : attr1.entrySet()) {
			// Keys present in only one map contribute nothing, so the result is the same whichever
			// map is iterated.
			Double val = attr2.get(entry.getKey());
			if (val != null)
				ipd += entry.getValue() * val;
		}
		return ipd;
	}

	/**
	 * Computes the innerProduct of a and b, but only for the indices specified by the set A
	 * 
	 * @param a
	 * @param b
	 * @param baseSet
	 * @return the innerProduct of a and b restricted to the baseSet
	 */
	public static double computeInnerProduct(Map<Asset, Double> a, Map<Asset, Double> b, Set<Asset> baseSet) {
		return AttributeUtils.computeInnerProduct(a, b, baseSet);
	}

	/**
	 * Multiply each a_i by the b_i
	 * @param a
	 * @param b
	 * @return a.get(X)*b.get(X) for all X
	 */
	public static Map<Asset, Double> computePointwiseProduct(Map<Asset, Double> a, Map<Asset, Double> b) {
		return AttributeUtils.computePointwiseProduct(a, b);
	}

	/**
	 * Divide each a_i by b_i
	 * @param a
	 * @param b
	 * @return a.get(X)/b.get(X) for all X
	 */
	public static Map<Asset, Double> computePointwiseDivision(Map<Asset, Double> a, Map<Asset, Double> b) {
		return AttributeUtils.computePointwiseDivision(a, b);
	}

	/**
	 * Subtract attribute b from a
	 * 
	 * @param a
	 * @param b
	 * @return a Map M such that M(Y) = a.get[Y] - b.get(Y) for all Y
	 */
	public static <T> Map<T, Double> computeSubtraction(Map<T, Double> a, Map<T, Double> b) {
		// Keys missing from either map count as zero: a = {x: 5}, b = {x: 2, y: 1} gives {x: 3, y:
		// -1}. Neither input is modified.
		Map<T, Double> sub = Maps.newHashMap();
		Set<T> all = Sets.newHashSet();
		all.addAll(a.keySet());
		all.addAll(b.keySet());
		for (T t : all)
			if (a.get(t) == null)
				sub.put(t, -b.get(t));
			else if (b.get(t) == null)
				sub.put(t, a.get(t));
			else
				sub.put(t, a.get(t) - b.get(t));
		return sub;
	}

	/**
	 * Long value of the input portfolio. Always in PortfolioUnit.NUMBER
	 * 
	 * @param a
	 * @return sum of a.get(X) for all non-cash X such that a.get(X) > 0.0
	 */
	public static double computeLongValue(Map<Asset, Double> a) {
		double value = 0.0;
		for (Entry<Asset, Double> entry : a.entrySet()) {
			Asset asset = entry.getKey();
			Double val = entry.getValue();
			// Zero holdings and cash are excluded, so the result is never negative.
			if (val > 0.0 && !(asset instanceof CashAsset))
				value += val;
		}
		return value;
	}

	/**
	 * Long value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @return long value of the portfolio in NUMBER
	 */
	public static double computeLongValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeLongValue(portfolio, prices, exchangeRates, baseCurrency, false);
	}

	/**
	 * Long value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @param isSkipMissingPriceAsset if true, assets with missing prices will be removed from computation, instead of throwing exception
	 * @return long value of the portfolio in NUMBER
	 */
	public static double computeLongValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency,
			boolean isSkipMissingPriceAsset) {

		// Converts to base-currency values first and then applies the map version, so its cash and
		// sign rules apply.
		return computeLongValue(computeBaseCurrencyHoldings(portfolio, prices, exchangeRates, baseCurrency, isSkipMissingPriceAsset));

	}

	/**
	 * Long value of the input portfolio. The input portfolio is in PortfolioUnit.CURRENCY.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param exchangeRates exchange rates to convert all the values to the base currency
	 * @param baseCurrency base currency
	 * @return long value of the portfolio in the base currency
	 */
	public static double computeLongValue(Attribute<CurrencyValue> portfolio, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeLongValue(computeBaseCurrencyHoldings(portfolio, exchangeRates, baseCurrency));
	}

	/**
	 * Short value of the input holdings.
	 * 
	 * @param a
	 * @return minus the sum of a.get(X) for all non-cash X such that a.get(X) < 0.0
	 */
	public static double computeShortValue(Map<Asset, Double> a) {
		double value = 0.0;
		for (Entry<Asset, Double> entry : a.entrySet()) {
			Asset asset = entry.getKey();
			Double val = entry.getValue();
			// Shorts accumulate as a negative sum and the sign is flipped on return, so {-3, -2}
			// gives 5.
			if (val < 0.0 && !(asset instanceof CashAsset))
				value += val;
		}
		return -1.0 * value;
	}

	/**
	 * Short value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @return short value of the portfolio in NUMBER
	 */
	public static double computeShortValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeShortValue(portfolio, prices, exchangeRates, baseCurrency, false);
	}

	/**
	 * Short value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @param isSkipMissingPriceAsset if true, assets with missing prices will be removed from computation, instead of throwing exception
	 * @return short value of the portfolio in NUMBER
	 */
	public static double computeShortValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency,
			boolean isSkipMissingPriceAsset) {
		return computeShortValue(computeBaseCurrencyHoldings(portfolio, prices, exchangeRates, baseCurrency, isSkipMissingPriceAsset));
	}

	/**
	 * Short value of the input portfolio. The input portfolio is in PortfolioUnit.CURRENCY.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param exchangeRates exchange rates to convert all the values to the base currency
	 * @param baseCurrency base currency
	 * @return short value of the portfolio in CURRENCY
	 */
	public static double computeShortValue(Attribute<CurrencyValue> portfolio, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeShortValue(computeBaseCurrencyHoldings(portfolio, exchangeRates, baseCurrency));
	}

	/**
	 * @return net value of the input double attributes
	 */
	public static double computeNetValue(Map<Asset, Double> a) {
		return getSumOfElements(a);
	}

	/**
	 * Net value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @return net value of the portfolio in NUMBER
	 */
	public static double computeNetValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeNetValue(portfolio, prices, exchangeRates, baseCurrency, false);
	}

	/**
	 * Net value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @param isSkipMissingPriceAsset if true, assets with missing prices will be removed from computation, instead of throwing exception
	 * @return net value of the portfolio in NUMBER
	 */
	public static double computeNetValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency,
			boolean isSkipMissingPriceAsset) {
		return computeNetValue(computeBaseCurrencyHoldings(portfolio, prices, exchangeRates, baseCurrency, isSkipMissingPriceAsset));
	}

	/**
	 * Net value of the input portfolio. The input portfolio is in PortfolioUnit.CURRENCY.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param exchangeRates exchange rates to convert all the values to the base currency
	 * @param baseCurrency base currency
	 * @return net value of the portfolio in CURRENCY
	 */
	public static double computeNetValue(Attribute<CurrencyValue> portfolio, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeNetValue(computeBaseCurrencyHoldings(portfolio, exchangeRates, baseCurrency));
	}

	/**
	 * @param a holdings
	 * @return sum of a.get[X] for all X such that X is in CashAsset
	 */
	public static double computeCashValue(Map<Asset, Double> a) {
		double value = 0.0;
		// Cash counts with its sign, so negative cash reduces the total.
		for (Entry<Asset, Double> e : a.entrySet())
			if (e.getKey() instanceof CashAsset)
				value += e.getValue();
		return value;
	}

	/**
	 * Cash value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @return cash value of the portfolio in NUMBER
	 */
	public static double computeCashValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeCashValue(portfolio, prices, exchangeRates, baseCurrency, false);
	}

	/**
	 * Cash value of the input portfolio. The result is always PortfolioUnit.NUMBER. Input PortfolioUnit.NUMBER as well
	 * as PortfolioUnit.SHARES is supported.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param prices in the same PortfolioUnit with the portfolio
	 * @param exchangeRates exchange rates to convert all the prices to the base currency
	 * @param baseCurrency base currency
	 * @param isSkipMissingPriceAsset if true, assets with missing prices will be removed from computation, instead of throwing exception
	 * @return cash value of the portfolio in NUMBER
	 */
	public static double computeCashValue(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency,
			boolean isSkipMissingPriceAsset) {
		return computeCashValue(computeBaseCurrencyHoldings(portfolio, prices, exchangeRates, baseCurrency, isSkipMissingPriceAsset));
	}

	/**
	 * Cash value of the input portfolio. The input portfolio is in PortfolioUnit.CURRENCY.
	 * 
	 * @param portfolio input portfolio in <TeltavoID, PortfolioValue>
	 * @param exchangeRates exchange rates to convert all the values to the base currency
	 * @param baseCurrency base currency
	 * @return cash value of the portfolio in CURRENCY
	 */
	public static double computeCashValue(Attribute<CurrencyValue> portfolio, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeCashValue(computeBaseCurrencyHoldings(portfolio, exchangeRates, baseCurrency));
	}

	/**
	 * @param a holdings
	 * @return computes and returns leverage*100
	 */
	public static double computeLeverage(Map<Asset, Double> a) {
		// Unlike the long and short values, cash assets are included here. Positions 150 and -50
		// give net 100 and gross 200, so leverage is (200 / 100 - 1) * 100 = 100. A net value of
		// zero divides by zero and yields infinity or NaN.
		double longValue = 0.0;
		double shortValue = 0.0;
		double netValue = 0.0;
		for (Double val : a.values()) {
			netValue += val;
			// Zero values fall into the short branch but add nothing.
			if (val > 0)
				longValue += val;
			else
				shortValue += val;
		}
		return ((longValue + (-1.0) * shortValue) / netValue - 1.0) * 100.0;
	}

	/**
	 * Long number of names of the input portfolio.
	 * 
	 * @param a
	 * @return the number of non-cash assets with attribute value > 0.0
	 */
	public static int computeLongNames(Map<Asset, Double> a) {
		int count = 0;
		for (Map.Entry<Asset, Double> entry : a.entrySet()) {
			Asset asset = entry.getKey();
			Double val = entry.getValue();
			// Zero holdings are not counted as names.
			if (val > 0.0 && !(asset instanceof CashAsset))
				++count;
		}
		return count;
	}

	/**
	 * Number of names in the benchmark.
	 * 
	 * @param assets
	 * @return the number of elements in the Map assets
	 */
	public static int computeNameCount(Map<Asset, ?> assets) {
		// A null map fails with a NullPointerException carrying this message.
		Preconditions.checkNotNull(assets, "computeNameCount's assets cannot be null.");
		return assets.size();
	}

	/**
	 * Short number of names of the input portfolio.
	 * 
	 * @param a
	 * @return the number of non-cash assets with attribute value < 0.0
	 */
	public static int computeShortNames(Map<Asset, Double> a) {
		int count = 0;
		for (Entry<Asset, Double> entry : a.entrySet()) {
			Asset asset = entry.getKey();
			Double val = entry.getValue();
			if (val < 0.0 && !(asset instanceof CashAsset))
				++count;
		}
		return count;
	}

	/**
	 * Converts a portfolio to a currency HoldingUnitType unit.
	 * 
	 * @param portfolio
	 * @param exchangeRates
	 * @param baseCurrency
	 * @return Converted portfolio holdings.
	 */
	private static Attribute<Double> computeBaseCurrencyHoldings(Attribute<CurrencyValue> portfolio, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		// holding must already be in CURRENCY; only the base currency is converted
		Preconditions.checkArgument(portfolio.getUnitType().equals(UnitType.CURRENCY), "portfolio unit must be " + UnitType.CURRENCY.toString());
		return Converter.convertToDouble(portfolio, baseCurrency, exchangeRates);
	}

	/**
	 * Converts a portfolio to a currency HoldingUnitType unit.
	 * 
	 * @param portfolio the portfolio that needs to be converted to base currency
	 * @param prices the prices to be used to scale the portfolio if in number of securities
	 * @param baseCurrency the base currency
	 * @param isSkipMissingPriceAsset if true, asset with missing price will be skipped instead of throwing exception
	 * @return Converted portfolio holdings.
	 */
	private static Attribute<Double> computeBaseCurrencyHoldings(Attribute<Double> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates,
			Currency baseCurrency, boolean isSkipMissingPriceAsset) {
		// The result is always tagged NUMBER whatever the input unit, and it carries over the
		// input name, description and date.
		Attribute<Double> portfolioHoldings = Attribute.getDoubleInstance(portfolio.getName(), portfolio.getDescription(), portfolio.getDate(), UnitType.NUMBER);
		Set<Asset> noPriceAssets = new HashSet<Asset>();
		// NUMBER holdings are copied unchanged, but a price is still required. An asset without
		// one is treated as missing even though its price is never used.
		if (portfolio.getUnitType().equals(UnitType.NUMBER)) {
			for (Map.Entry<Asset, Double> e : portfolio.entrySet()) {
				Asset asset = e.getKey();
				Double value = e.getValue();
				if (prices.containsAsset(asset))
					portfolioHoldings.put(asset, value);
				else
					noPriceAssets.add(asset);
			}
		} else if (portfolio.getUnitType().equals(UnitType.SHARES)) {
			for (Map.Entry<Asset, Double> e : portfolio.entrySet()) {
				Asset asset = e.getKey();
				Double value = e.getValue();
				double price = 0.0;
				if (prices.containsAsset(asset)) {
					try {
						// Shares become value in the base currency: 100 shares at a price worth 20
						// in the base currency give 2000.
						price = Converter.convert(prices.get(asset), baseCurrency, exchangeRates).getValue();
						portfolioHoldings.put(asset, value * price);
					} catch (CurrencyAttributeConstituentNotFoundException ce) {
						// A failed currency conversion aborts at once. isSkipMissingPriceAsset
						// covers only absent prices, not absent exchange rates.
						throw new CurrencyConversionException(ce, asset, prices);
					}
				} else
					noPriceAssets.add(asset);
			}
		} else
			throw new IllegalStateException("Unit type " + portfolio.getUnitType() + " not supported ");
		// Missing prices are gathered across the whole portfolio first, so the exception or the
		// warning lists every affected asset, not just the first.
		if (!noPriceAssets.isEmpty()) {
			AssetPriceNotFoundException assetNotFoundException = new AssetPriceNotFoundException(noPriceAssets, prices);
			// When skipping, the affected assets are left out of the result entirely rather than
			// given a zero value.
			if (!isSkipMissingPriceAsset)
				throw assetNotFoundException;
			else
				logger.warn(String.format("Skipped assets [%s] for missing price", assetNotFoundException.getMissingAssetSymbols()));
		}
		return portfolioHoldings;

	}

	/**
	 * Subtract the constant d from each attribute attr_i
	 * 
	 * @param attr
	 * @param d
	 * @param baseSet
	 * @return attr.get(Y) - d for all Y such that Y is in the base set, missing values taken as 0
	 */
	public static Map<Asset, Double> computeSubtraction(Map<Asset, Double> attr, double d, Set<Asset> baseSet) {
		Map<Asset, Double> sub = Maps.newHashMap();
		// The result holds exactly the base set. Keys of attr outside it are dropped, and a
		// base-set asset missing from attr gets -d.
		for (Asset asset : baseSet) {
			Double d1 = attr.get(asset);
			double d2 = d1 == null ? 0.0 : d1;
			sub.put(asset, d2 - d);
		}
		return sub;
	}

	/**
	 * Do addition of Map objects a_i and b_i.
	 * 
	 * @param a
	 * @param b
	 * @return a Map M such that M.get(Y) = a.get(Y) + b.get(Y) for all Y
	 */

	public static <T> Map<T, Double> computeAddition(Map<T, Double> a, Map<T, Double> b) {
		Map<T, Double> add = Maps.newHashMap();
		Set<T> all = Sets.newHashSet();
		all.addAll(a.keySet());
		all.addAll(b.keySet());
		// Keys missing from either map count as zero. Neither input is modified.
		for (T t : all)
			if (a.get(t) == null)
				add.put(t, b.get(t));
			else if (b.get(t) == null)
				add.put(t, a.get(t));
			else
				add.put(t, a.get(t) + b.get(t));

		return add;
	}

	/**
	 * Scaled addition of b to a. The result is placed in 'a' to avoid the allocation of
	 * another 'Map'. This behavior is documented in the name, so the reader is saved from mistake.
	 * 
	 * @param a
	 * @param b
	 * @param c
	 *            scaling factor
	 * @param baseSet
	 *            reference set of assets: do the computation on attributes defined on the basis set
	 */
	public static <T> void computeScaledAdditionInPlace(Map<T, Double> a, Map<? extends T, Double> b, double c, Set<? extends T> baseSet) {
		AttributeUtils.computeScaledAdditionInPlace(a, b, c, baseSet);
	}

	/**
	 * Computes the result of 'a' + 'b' * 'c' in a new map. This is assumed to be a small attribute (representing
	 * Histogram distributions) for now.
	 * 
	 * @param a
	 * @param b
	 * @param c
	 * @return
	 */
	public static Map<Integer, Double> addScaledMap(Map<Integer, Double> a, Map<Integer, Double> b, double c) {
		Map<Integer, Double> newMap = Maps.newHashMap();
		Set<Integer> all = Sets.newHashSet();
		all.addAll(a.keySet());
		all.addAll(b.keySet());
		// Only b is scaled; entries present only in a are copied unscaled. a = {1: 2}, b = {1: 3,
		// 2: 4}, c = 0.5 gives {1: 3.5, 2: 2}.
		for (Integer level : all)
			if (a.get(level) == null)
				newMap.put(level, b.get(level) * c);
			else if (b.get(level) == null)
				newMap.put(level, a.get(level));
			else
				newMap.put(level, a.get(level) + b.get(level) * c);
		return newMap;
	}

	/**
	 * Computes the sum of the values of the attribute.
	 * 
	 * @return sum of all the elements in the attribute
	 */
	public static double getSumOfElements(Map<?, Double> attr) {
		return AttributeUtils.getSumOfElements(attr);
	}

	/**
	 * Computes the sum of the values of the vector.
	 * 
	 * @param rVec
	 * @return sum of the entries in the vector
	 */
	public static double getSumOfElements(RealVector rVec) {
		double d = 0.0;
		for (int i = 0; i < rVec.getDimension(); i++)
			d += rVec.getEntry(i);
		return d;
	}

	/**
	 * Multiply each element of the map by 'd'.
	 * 
	 * @param a
	 * @param d
	 * @return
	 */
	public static <T> Map<T, Double> scale(Map<T, Double> a, double d) {
		// Returns a new map and leaves a unchanged.
		Map<T, Double> scaled = Maps.newHashMap();
		for (Map.Entry<T, Double> entry : a.entrySet())
			scaled.put(entry.getKey(), entry.getValue() * d);
		return scaled;
	}

	/**
	 * Raise each value to the power of the input double.
	 * 
	 * @param a
	 * @param power
	 * @return Map containing all values to the power of power
	 */
	public static <T> Map<T, Double> raiseToPower(Map<T, Double> a, double power) {
		Map<T, Double> raised = Maps.newHashMap();
		for (Map.Entry<T, Double> entry : a.entrySet())
			raised.put(entry.getKey(), Math.pow(entry.getValue(), power));
		return raised;
	}

	/**
	 * Multiply a matrix by a vector where the matrix is represented by a list of attributes (aligned as columns). The
	 * list can be thought of as a transpose of the attribute matrix.
	 * 
	 * @param b
	 *            = List of Attributes (For Example List of Factor Betas)
	 * @param w
	 *            = Attribute (For Example Portfolio Holdings)
	 * @return RealVector = b.w (For Example Factor Holdings)
	 */
	public static <T> RealVector mMult(List<? extends Map<? extends T, Double>> b, Map<? extends T, Double> w) {
		// Entry i of the result is the inner product of column i with w. The list order fixes the
		// vector index, and the result has one entry per column.
		double[] d = new double[b.size()];
		for (int i = 0; i < b.size(); i++) {
			Map<? extends T, Double> f = b.get(i);
			d[i] = computeInnerProduct(w, f);
		}
		return new ArrayRealVector(d);
	}

	/**
	 * Compute the product M*V where M is a matrix stored as a list of columns (so the transpose is stored) and V is a
	 * Vector. The result M*V = w. This is implicitly the way that factor space represents portfolios, so we have support
	 * for doing computations in Teltavo ID space
	 * 
	 * @param b
	 * @param f
	 * @param baseSet
	 * @return BM
	 */
	public static <T> Map<T, Double> mMult(List<? extends Map<? extends T, Double>> b, RealVector f, Set<? extends T> baseSet) {
		Map<T, Double> bf = Maps.newHashMap();
		// Accumulates each column scaled by entry i of f, so f needs at least b.size() entries.
		// The base set is passed through to restrict every addition.
		for (int i = 0; i < b.size(); i++) {
			Map<? extends T, Double> attr = b.get(i);
			Analytics.computeScaledAdditionInPlace(bf, attr, f.getEntry(i), baseSet);
		}
		return bf;

	}

	/**
	 * Computes the products of the covariance matrix and the factor
	 * exposures scaled by a constant scale to compute the 
	 * contributions of each factor to the total risk
	 * @param frm
	 * @param factorExp
	 * @param scale
	 * @return Contributions of each factor to total risk
	 */
	public static RealVector computeAllFactorVariances(FactorRiskModel frm, RealVector factorExp, double scale) {
		return FactorRiskModelAnalytics.computeAllFactorVariances(frm, factorExp, scale);
	}

	/**
	 * Risk contributions of each factor in the factor risk model frm
	 * @param frm
	 * @param currencyHoldings
	 * @return for all factor names the risk contribution of the factor of the portfolio holdings
	 */
	public static Map<String, Double> computeAllFactorVariances(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeAllFactorVariances(frm, currencyHoldings);
	}

	/**
	 * Risk contributions of each factor in the factor risk model frm
	 * @param frm
	 * @param factorHoldings
	 * @return for all factor names the risk contribution of the factor of the portfolio holdings
	 */
	public static Map<String, Double> computeAllFactorVariances(FactorRiskModel frm, RealVector factorHoldings) {
		return FactorRiskModelAnalytics.computeAllFactorVariances(frm, factorHoldings);
	}

	/**
	 * Computes a vector containing the risk contribution of each factor. The diagonal elements of the covariance matrix
	 * are considered as factor risk contributions . The sum of elements of this vector should equal the 'full' factor
	 * risk.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return A factor distribution of the risk contributions.
	 */
	public static Map<String, Double> computeCovDistAllFactorVariances(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeCovDistAllFactorVariances(frm, currencyHoldings);

	}

	/**
	 * Factor distribution of the risk contributions for the given factor holdings
	 * @param frm
	 * @param factorHoldings
	 * @return A factor distribution of the risk contributions.
	 */
	public static Map<String, Double> computeCovDistAllFactorVariances(FactorRiskModel frm, RealVector factorHoldings) {
		return FactorRiskModelAnalytics.computeCovDistAllFactorVariances(frm, factorHoldings);
	}

	/**
	 * Active factor variance of the given factor exposures.
	 * 
	 * @param frm
	 * @param factorExp
	 * @param scale
	 * @return active factor variance of the portfolio of factors factorExp
	 */
	public static double computeActiveFactorVariance(FactorRiskModel frm, RealVector factorExp, double scale) {
		return FactorRiskModelAnalytics.computeActiveFactorVariance(frm, factorExp, scale);
	}

	/**
	 * Factor variance of the portfolio holdings
	 * @param frm
	 * @param currencyHoldings
	 * @param scale
	 * @return
	 */
	public static double computeFactorVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, double scale) {
		return FactorRiskModelAnalytics.computeFactorVariance(frm, currencyHoldings, scale);
	}

	/**
	* The risk of the portfolio that has factor exposures factorHoldings in factor model frm
	* @param frm
	* @param factorHoldings
	* @return
	*/
	public static double computeFactorVariance(FactorRiskModel frm, RealVector factorHoldings) {
		return FactorRiskModelAnalytics.computeFactorVariance(frm, factorHoldings);
	}

	/**
	 * Matches the factor names in factorReturns with the risk model frm and orders them in the same order as the risk
	 * model
	 * @param frm
	 * @param factorReturns
	 * @return
	 */
	public static RealVector computeFactorReturns(FactorRiskModel frm, Map<String, Double> factorReturns) {
		return FactorRiskModelAnalytics.computeFactorReturns(frm, factorReturns);
	}

	/**
	 * Specific risks of the holdings with the given currencyHoldings
	 * @param frm
	 * @param currencyHoldings
	 * @param scale 
	 * @return
	 */
	public static Map<Asset, Double> computeSpecificVariances(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, double scale) {
		return FactorRiskModelAnalytics.computeSpecificVariances(frm, currencyHoldings, scale);
	}

	/**
	 * Total specific variance of the holdings with the given currencyHoldings
	 * @param frm
	 * @param currencyHoldings
	 * @param scale
	 * @return
	 */
	public static double computeTotalSpecificVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, double scale) {
		return FactorRiskModelAnalytics.computeTotalSpecificVariance(frm, currencyHoldings, scale);
	}
	
	/**
	 * Computes the diagonal of the covariance matrix for the attributes included in the factor risk model
	 * 
	 * @param frm
	 * @return Map containing all asset variances
	 */
	public static Map<Asset, Double> computeAssetVariances(FactorRiskModel frm, Set<Asset> baseSet, double scale) {
		return FactorRiskModelAnalytics.computeAssetVariances(frm, baseSet, scale);
	}

	/**
	 * Computes the first order factor contributions of each asset for a given set of factorReturns and factor exposures of the holdings
	 * Note factorReturns need not be factor returns as observed (though that is one obvious application)
	 * You can plug any vector of factor returns you want. However, it should be aligned with the DEFAULT factor name to index mapping for the
	 * factor risk model
	 * @param frm
	 * @param currencyHoldings
	 * @param fReturns
	 * @return
	 */
	public static Map<Asset, Double> computeAssetLevelFactorContributions(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, RealVector fReturns, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeAssetLevelFactorContributions(frm, currencyHoldings, fReturns, baseSet);
	}

	/**
	 * Factor contributions of each asset from the asset level factor returns and the holdings
	 * @param assetFactorReturns
	 * @param currencyHoldings
	 * @return
	 */
	public static Map<Asset, Double> computeAssetLevelFactorContributions(Map<Asset, Double> assetFactorReturns, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeAssetLevelFactorContributions(assetFactorReturns, currencyHoldings);
	}

	/**
	 * Multiplies the vectors entrywise giving a vector of the factor contributions to overall contribution
	 * @param fHoldings
	 * @param fReturns
	 * @return
	 */
	public static RealVector computeFactorContributions(RealVector fHoldings, RealVector fReturns) {
		// Element by element, so both vectors must have the same dimension.
		return fHoldings.ebeMultiply(fReturns);
	}

	/**
	 * Constructs the factor exposure vector of the portfolio with the current holdings
	 * @param frm
	 * @param currencyHoldings
	 * @return
	 */
	public static RealVector computeFactorHoldings(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeFactorHoldings(frm, currencyHoldings);
	}

	/**
	 * Computes the returns associated with only the factors for all assets in the risk model (defined on AssetSet which
	 * need not be in the holdings)
	 * 
	 * @param frm
	 * @param fReturns
	 * @param baseSet
	 * @return
	 */
	public static Map<Asset, Double> computeAssetFactorReturns(FactorRiskModel frm, RealVector fReturns, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeAssetFactorReturns(frm, fReturns, baseSet);
	}

	/**
	 * Computes the risk of the factor group
	 * @param frm
	 * @param factorGroup
	 * @param factorHoldings
	 * @param scale
	 * @return
	 */
	public static double computeFactorGroupVariance(FactorRiskModel frm, Set<String> factorGroup, RealVector factorHoldings, double scale) {
		return FactorRiskModelAnalytics.computeFactorGroupVariance(frm, factorGroup, factorHoldings, scale);
	}

	/**
	 * Computes the risk of the factor group given factor holdings
	 * @param frm
	 * @param factorHoldings
	 * @param fIndices
	 * @return
	 */
	public static double computeFactorGroupVariance(FactorRiskModel frm, RealVector factorHoldings, int[] fIndices) {
		return FactorRiskModelAnalytics.computeFactorGroupVariance(frm, factorHoldings, fIndices);
	}

	/**
	 * Computes the sum of exposures within one factor group
	 * @param frm
	 * @param factorHoldings
	 * @param factorGroup
	 * @return
	 */
	public static double computeFactorGroupExposure(FactorRiskModel frm, RealVector factorHoldings, Set<String> factorGroup) {
		return FactorRiskModelAnalytics.computeFactorGroupExposure(frm, factorHoldings, factorGroup);
	}

	/**
	 * Computes the sum of factor contributions within one factor group
	 * @param frm
	 * @param factorHoldings
	 * @param fReturns
	 * @param factorGroup
	 * @return
	 */
	public static double computeFactorGroupContribution(FactorRiskModel frm, RealVector factorHoldings, RealVector fReturns, Set<String> factorGroup) {
		return FactorRiskModelAnalytics.computeFactorGroupContribution(frm, factorHoldings, fReturns, factorGroup);
	}

	/**
	 * Computes the specific variances for all assets in the base set, scaled by a factor.
	 * 
	 * @param frm
	 * @param baseSet
	 * @param scale
	 * @return Map of specific variances scaled by a factor
	 */
	public static Map<Asset, Double> computeSpecificVariances(FactorRiskModel frm, Set<Asset> baseSet, double scale) {
		return FactorRiskModelAnalytics.computeSpecificVariances(frm, baseSet, scale);
	}

	/**
	 * Specific returns of the assets in the base set, computed from the forward returns, the factor returns and the
	 * risk free rate.
	 * 
	 * @param frm
	 * @param fReturns
	 * @param forwardReturns
	 * @param riskFreeRate
	 * @param baseSet
	 * @return Map for specific returns
	 */
	public static Map<Asset, Double> computeAssetSpecificReturns(FactorRiskModel frm, RealVector fReturns, Map<Asset, Double> forwardReturns, double riskFreeRate, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeAssetSpecificReturns(frm, fReturns, forwardReturns, riskFreeRate, baseSet);
	}

	/**
	 * Specific returns as forwardReturns - factorReturns - riskFreeRate for every asset in either map
	 * 
	 * @param factorReturns
	 * @param forwardReturns
	 * @param riskFreeRate
	 * @return Map for specific returns
	 */

	public static Map<Asset, Double> computeAssetSpecificReturns(Map<Asset, Double> factorReturns, Map<Asset, Double> forwardReturns, double riskFreeRate) {
		// The subtraction runs over the union of keys, so an asset with only a factor return gets
		// minus that return. The risk free rate is then subtracted from every asset in that union:
		// forward 0.05, factor 0.03 and rate 0.01 give 0.01.
		Map<Asset, Double> attr = computeSubtraction(forwardReturns, factorReturns);
		attr = computeSubtraction(attr, riskFreeRate, attr.keySet());
		return attr;
	}

	/**
	 * Computes a facet of Carino factor that depends on the active return of a portfolio.
	 * 
	 * @param portfolioReturn
	 * @param benchmarkReturn
	 * @return the Carino Factor
	 */
	public static double computeActiveCarinoFactor(double portfolioReturn, double benchmarkReturn) {
		return CarinoLogLinker.computeActiveCarinoFactor(portfolioReturn, benchmarkReturn);
	}

	/**
	 * For Return series r, return 1/r * ln(1+r).
	 * 
	 * @param returns
	 * @return the Carino Factor
	 */

	public static double computeCarinoFactor(double returns) {
		return CarinoLogLinker.computeCarinoFactor(returns);
	}

	/**
	 * Computes annualized risk for risk measures like variance If given risk in percent, it assumes it has already been
	 * squared
	 * 
	 * @param risk
	 * @param periodLengthInYears
	 * @return Annualized from given risk measure.
	 */

	public static double computeAnnualizedRisk(double risk, double periodLengthInYears) {
		// Divides by the square root of the period length: a risk of 0.05 over 0.25 years gives
		// 0.1. A zero period yields infinity without an exception.
		return risk / StrictMath.sqrt(periodLengthInYears);
	}


	/**
	 * Annualizes a return over the given period.
	 * 
	 * @param r
	 * @param periodLengthInYears
	 * @return Annualized version of given return.
	 */

	public static double computeAnnualizedReturn(double r, double periodLengthInYears) {
		// A zero period would put 1/0 in the exponent, hence the explicit check. Example: 0.21
		// over 2 years gives 1.21^(1/2) - 1 = 0.1.
		if (periodLengthInYears == 0) {
			throw new IllegalArgumentException("Analytics Error: Time window for annualization is zero!");
		}
		// Turn return r into its geometric equivalent.
		return StrictMath.pow(r + 1, 1.0 / periodLengthInYears) - 1;
	}

	/**
	 * Annualization factor for log-returns.
	 * 
	 * @param r
	 * @param timeFrameInYears
	 * @return The geometric annualized factor.
	 */

	public static double computeAnnualizationFactor(double r, double timeFrameInYears) {
		// Ratio of the annualized return to the raw return: 0.21 over 2 years gives 0.1 / 0.21 =
		// 0.476.
		double d = StrictMath.pow(1 + r, (1 / timeFrameInYears)) - 1.0;
		// A zero return yields 0 instead of dividing by zero.
		if (r != 0) {
			double f = d / r;
			// pow of a negative base, that is r below -1, with a fractional exponent is NaN. Such
			// input is rejected here.
			if (Double.isNaN(f)) {
				throw new IllegalArgumentException("Analytics Error: Zero returns. Cannot annualize returns!");
			}
			return f;
		}
		return 0;
	}

	/**
	 * For portfolio returns this computes the active annualization factor as ((1 + r_p)^(1/years) - (1 + r_b)^(1/years))/(r_p - r_b).
	 * 
	 * @param managedR
	 * @param benchmarkR
	 * @param timeFrameInYears
	 * @return annualized active returns
	 */

	public static double computeActiveAnnualizationFactor(double managedR, double benchmarkR, double timeFrameInYears) {
		// Exactly equal returns would give 0/0, so 1.0 is returned.
		if (managedR - benchmarkR == 0)
			return 1.0;
		// Example: managed 0.21 and benchmark 0.44 over 2 years give d1 = 1.1 and d2 = 1.2, so
		// (1.1 - 1.2) / (0.21 - 0.44) = 0.435.
		double d1 = StrictMath.pow(1 + managedR, (1 / timeFrameInYears));
		double d2 = StrictMath.pow(1 + benchmarkR, (1 / timeFrameInYears));
		return (d1 - d2) / (managedR - benchmarkR);
	}

	/**
	 * @param x
	 * @return cumulative probability of the normal distribution
	 */
	public static double computeCumNormProbability(double x) {
		// Beyond 25 standard deviations the standard normal CDF is 1 or 0 to double precision, so
		// the library call is skipped.
		if (x > TRUNCATE_CUT_OFF)
			return 1.0;
		else if (x < -TRUNCATE_CUT_OFF)
			return 0.0;

		// The no-argument constructor gives mean 0 and standard deviation 1.
		NormalDistribution normD = new NormalDistributionImpl();
		double d = 0d;
		try {
			d = normD.cumulativeProbability(x);
		} catch (MathException e) {
			e.printStackTrace();
			// A library failure is printed only to standard error and reaches the caller as NaN.
			d = Double.NaN;
		}
		return d;
	}

	/**
	 * This Logic addresses the bias seen in statistically predicting risk By averaging it with a realized risk
	 * 
	 * @param predictedVol
	 * @param realizedVol
	 * @param halfLife
	 * @param periodCount
	 * @param periodsPerYear
	 * @return the Bayesian bias adjusted risk.
	 */
	public static double computeBayesianRisk(double predictedVol, double realizedVol, double halfLife, double periodCount, double periodsPerYear) {
		// One period or fewer gives a zero time span, so the realized vol carries no weight.
		double timeSpan = (periodCount > 1 ? periodCount / periodsPerYear : 0.0);
		return computeBayesianRisk(predictedVol, realizedVol, halfLife, timeSpan);
	}

	/**
	 * Weighted average of the two vols: the predicted one weighted by halfLife and the realized
	 * one by the time span in years. Predicted 0.2 with halfLife 1 and realized 0.3 over 2 years
	 * give (0.2 + 0.6) / 3 = 0.2667.
	 */
	public static double computeBayesianRisk(double predictedVol, double realizedVol, double halfLife, double timeSpanInYears) {
		// handle 'edge cases' first.
		double numer = 0;
		double denom = 0;
		// A vol of exactly zero is treated as absent and adds nothing to either sum.
		if (predictedVol != 0) {
			numer += predictedVol * halfLife;
			denom += halfLife;
		}
		if (realizedVol != 0) {
			numer += realizedVol * timeSpanInYears;
			denom += timeSpanInYears;
		}
		// Both vols zero, or both weights zero, return 0 rather than dividing by zero.
		if (denom == 0)
			return 0;
		return numer / denom;
	} 

	/**
	 * Remove cash holdings if there are any.
	 * 
	 * @param periodHoldings
	 */
	public static void removeCashAssets(AbstractPortfolio periodHoldings) {
		// Iterates over a copy so that removing assets does not disturb the set being iterated.
		for (Asset a : new HashSet<Asset>(periodHoldings.getAssets()))
			if (a instanceof CashAsset)
				periodHoldings.removeAsset(a);

	}

	/**
	 * Remove everything labeled as CashAsset from a map
	 * 
	 * @param periodHoldings
	 */
	public static <T> void removeCashAssets(Map<Asset, T> periodHoldings) {
		// Same copy rule as for the portfolio version.
		for (Asset a : new HashSet<Asset>(periodHoldings.keySet()))
			if (a instanceof CashAsset)
				periodHoldings.remove(a);
	}

	/**
	 * Remove any Short Positions present in the holdings.
	 * 
	 * @param periodHoldings
	 */

	public static void removeShortPositions(AbstractPortfolio periodHoldings) {
		removeSpecifiedPositions(periodHoldings, Compare.LT);
	}

	/**
	 * Remove any Long Positions present in the holdings.
	 * 
	 * @param periodHoldings
	 */
	public static void removeLongPositions(AbstractPortfolio periodHoldings) {

		removeSpecifiedPositions(periodHoldings, Compare.GT);

	}

	/**
	 * Remove any specified non-cash positions present in the holdings.
	 * 
	 * @param periodHoldings
	 */

	private static void removeSpecifiedPositions(AbstractPortfolio periodHoldings, Compare op) {
		Set<Asset> toRemove = Sets.newHashSet();
		for (Entry<Asset, ?> e : periodHoldings.getHoldings().entrySet()) {
			// Class equality is exact, so a value of a CurrencyValue subclass is neither tested
			// nor removed.
			if (e.getValue().getClass().equals(CurrencyValue.class)) {
				CurrencyValue cv = (CurrencyValue) e.getValue();
				// Zero compares false under both GT and LT, so zero positions are never removed.
				if (op.apply(cv.getValue(), 0.0))
					toRemove.add(e.getKey());
			}
			if (e.getValue().getClass().equals(Double.class)) {
				Double d = (Double) e.getValue();
				if (op.apply(d, 0.0))
					toRemove.add(e.getKey());
			}
		}
		// Removal waits until iteration ends so the holdings map is not changed while being
		// iterated. Cash assets are kept even when their value matches.
		for (Asset a : toRemove)
			if (!(a instanceof CashAsset)) {
				periodHoldings.removeAsset(a);
			}
	}

	/**
	 * Strict comparisons used to select positions against zero. The text is what toString returns.
	 */
	public enum Compare {
		GT(">") {
			@Override
			public boolean apply(double x1, double x2) {
				return x1 > x2;
			}
		},
		LT("<") {
			@Override
			public boolean apply(double x1, double x2) {
				return x1 < x2;
			}
		};

		private final String text;

		Compare(String text) {
			this.text = text;
		}

		public abstract boolean apply(double x1, double x2);

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Remove any specified positions present in the holdings.
	 * 
	 * @param periodHoldings
	 */

	public static Map<Asset, Double> removeSpecificPositions(Map<Asset, Double> periodHoldings, Compare op) {
		// Works on a copy and leaves the input map unchanged. Unlike the portfolio version,
		// matching cash positions are removed too, and zero positions are always kept.
		Map<Asset, Double> attr = new HashMap<Asset, Double>(periodHoldings);
		for (Map.Entry<Asset, Double> e : periodHoldings.entrySet())
			if (op.apply(e.getValue(), 0))
				attr.remove(e.getKey());
		return attr;
	}

	public static Map<Asset, Double> removeLongPositions(Map<Asset, Double> periodHoldings) {
		return removeSpecificPositions(periodHoldings, Compare.GT);
	}

	public static Map<Asset, Double> removeShortPositions(Map<Asset, Double> periodHoldings) {
		return removeSpecificPositions(periodHoldings, Compare.LT);
	}

	/**
	 * Count the number of active names present in the given set of holdings.
	 * 
	 * @param periodHoldings
	 * @param periodBenchmarkGroup
	 * @return the number of active names
	 */

	public static int computeActiveNoOfAssets(AbstractPortfolio periodHoldings, Attribute<?> periodBenchmarkGroup) {
		// A TreeSet dedupes by compareTo, so Asset must be comparable. The count is the size of
		// the union of portfolio and benchmark names, whether or not their weights differ.
		Set<Asset> union = new TreeSet<Asset>();
		union.addAll(periodHoldings.getAssets());
		union.addAll(periodBenchmarkGroup.getAssets());
		return union.size();
	}

	/**
	 * Return Computation at the portfolio level.
	 * 
	 * @param holdings
	 * @param returns
	 * @return returns dotted with the holdings
	 */

	public static double computeReturns(Map<Asset, Double> holdings, Map<Asset, Double> returns) {
		return computeInnerProduct(holdings, returns);
	}

	/**
	 * Return from the long portfolio.
	 * 
	 * @param holdings
	 * @param returns
	 * @return long returns
	 */
	public static double computeLongReturns(Map<Asset, Double> holdings, Map<Asset, Double> returns) {
		// Zero positions survive the filter but contribute nothing to the product.
		return computeInnerProduct(removeShortPositions(holdings), returns);
	}

	/**
	 * Return from the short portfolio.
	 * 
	 * @param holdings
	 * @param returns
	 * @return short returns
	 */

	public static double computeShortReturns(Map<Asset, Double> holdings, Map<Asset, Double> returns) {
		return computeInnerProduct(removeLongPositions(holdings), returns);
	}

	/**
	 * Return of the active portfolio.
	 * 
	 * @param holdings
	 * @param benchmark
	 * @param returns
	 * @param referenceSize
	 */
	public static double computeActiveReturn(Map<Asset, Double> holdings, Map<Asset, Double> benchmark, Map<Asset, Double> returns, double referenceSize) {
		// The benchmark is scaled to sum to referenceSize before the subtraction, so both sides
		// are the same size.
		return computeReturns(computeSubtraction(holdings, scaleToReferenceValue(benchmark, referenceSize)), returns);
	}

	/**
	 * Total variance of the holdings in the factor risk model
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return portfolio var (asset level specific risks)
	 */
	public static double computeTotalVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeTotalVariance(frm, currencyHoldings);
	}

	/**
	 * Does the same thing as the above function, limited to the base set
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @param baseSet
	 * @return portfolio var
	 */
	public static double computeTotalVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeTotalVariance(frm, currencyHoldings, baseSet);

	}

	/**
	 * Total risk of the holdings in the factor risk model
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return portfolio risk
	 */
	public static double computeTotalRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeTotalRisk(frm, currencyHoldings);
	}

	public static double computeTotalActiveRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Map<Asset, Double> benchmark, double referenceSize) {
		return FactorRiskModelAnalytics.computeTotalActiveRisk(frm, currencyHoldings, benchmark, referenceSize);
	}

	/**
	 * Scales attribute to a value of refSize
	 * 
	 * @param attr
	 * @param refSize
	 * @return a Map with the same proportions of the input attribute but with the given reference size
	 */
	public static <T> Map<T, Double> scaleToReferenceValue(Map<T, Double> attr, double refSize) {
		// Example: {a: 2, b: 6} scaled to 100 gives {a: 25, b: 75}. A negative weight sum still
		// yields a result summing to refSize, with every sign flipped. Each failed check throws
		// IllegalArgumentException.
		Preconditions.checkArgument(refSize != 0, "Cannot scale to zero reference size");
		Preconditions.checkArgument(!attr.isEmpty(), "Holdings does not have any assets");
		double bsum = getSumOfElements(attr);
		Preconditions.checkArgument(bsum != 0, "Long/Short Holdings weights sum to zero, cannot scale to reference size.");
		return scale(attr, refSize / bsum);
	}

	/**
	 * Factor return from a portfolio.
	 * 
	 * @param frm
	 * @param factorReturns
	 * @param currencyHoldings
	 * @return for the current holdings the portfolio factor exposures and factor returns abtain the portfolio level factor returns TODO: refactor into utility class that
	 *         converts portfolios
	 */
	public static double computeFactorReturns(FactorRiskModel frm, RealVector factorReturns, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeFactorReturns(frm, factorReturns, currencyHoldings);
	}

	/**
	 * Inner product of the factor returns and the factor exposures of the holdings
	 * 
	 * @param factorReturns
	 * @param factorHoldings
	 * @return same as above
	 */
	public static double computeFactorReturns(RealVector factorReturns, RealVector factorHoldings) {
		// Both vectors must have the same dimension and the same factor order.
		return factorHoldings.dotProduct(factorReturns);
	}

	/**
	 * Specific returns for the given current holdings and the given asset returns
	 * 
	 * @param frm
	 * @param factorReturns
	 * @param currencyHoldings
	 * @param returns
	 * @return specific return for the current holdings
	 */
	public static double computeSpecificReturns(FactorRiskModel frm, RealVector factorReturns, Map<Asset, Double> currencyHoldings, Map<Asset, Double> returns) {
		return FactorRiskModelAnalytics.computeSpecificReturns(frm, factorReturns, currencyHoldings, returns);
	}

	/**
	 * Multiplying the factor returns by the factor exposures of the current holdings
	 * 
	 * @param factorHoldings
	 * @param factorReturns
	 * @return vector containing all the non-risk adjusted contributions of the factors to the total factor return
	 */
	public static RealVector computeAllFactorReturns(RealVector factorHoldings, RealVector factorReturns) {
		return factorReturns.ebeMultiply(factorHoldings);
	}

	/**
	 * Risk contributions of each factor in the portfolio in frm tied by asset level currencyHoldings
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return vector containing beta_i * (Sigma*beta)_i : meant to represent the risk contribution of each factor to overall risk
	 */
	public static RealVector computeAllFactorRisks(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeAllFactorRisks(frm, currencyHoldings);
	}

	/**
	 * Risk of a portfolio frm with given factor holdings
	 * 
	 * @param frm
	 * @param factorHoldings
	 * @return for all factor names the risk of factors
	 */
	public static Map<String, Double> computeAllFactorRisks(FactorRiskModel frm, RealVector factorHoldings) {
		return FactorRiskModelAnalytics.computeAllFactorRisks(frm, factorHoldings);
	}

	/**
	 * Return of a portfolio of factors in frm, with factor holdings factorHoldings,and factor returns factorReturns
	 * @param frm
	 * @param factorHoldings
	 * @param factorReturns
	 * @param factorNames
	 * @return return of the factors
	 */
	public static double computeFactorGroupReturns(FactorRiskModel frm, RealVector factorHoldings, RealVector factorReturns, Set<String> factorNames) {
		return FactorRiskModelAnalytics.computeFactorGroupReturns(frm, factorHoldings, factorReturns, factorNames);
	}

	/**
	 * Factor risk for a portfolio with given factor holdings
	 * 
	 * @param frm
	 * @param factorHoldings
	 * @param factorNames
	 * @return risk of the factor group given by factorNames
	 */
	public static double computeFactorGroupRisk(FactorRiskModel frm, RealVector factorHoldings, Set<String> factorNames) {
		return FactorRiskModelAnalytics.computeFactorGroupRisk(frm, factorHoldings, factorNames);

	}

	/**
	 * Portfolio factor risk.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return factor risk for the current holdings
	 */
	public static double computeFactorRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeFactorRisk(frm, currencyHoldings);
	}

	/**
	 * Portfolio specific risk.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return specific risk for the current holdings
	 */
	public static double computeSpecificRisk(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeSpecificRisk(frm, currencyHoldings);
	}

	/**
	 * Number of rejected names in frm for the given holdings holdings.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return Total number of names which don't have a consistent risk estimate assuming that there is a risk estimate for each asset in the current holdings.
	 */
	public static int computeTotalRejectedNames(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeTotalRejectedNames(frm, currencyHoldings);
	}

	/**
	 * Predicted beta in frm of the portfolio holdings currencyHoldings for a given benchmark.
	 * 
	 * @param frm
	 * @param benchmark
	 * @param currencyHoldings
	 * @return the predicted beta in frm
	 */
	public static double computePredictedBeta(FactorRiskModel frm, Map<Asset, Double> benchmark, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computePredictedBeta(frm, benchmark, currencyHoldings);
	}

	/**
	 * Predicted betas (Factor Model) in frm of the assets for a given benchmark bm.
	 * 
	 * @param frm
	 * @param bm
	 * @return the predicted betas in frm
	 */
	public static Map<Asset, Double> computePredictedBetas(FactorRiskModel frm, Map<Asset, Double> bm) {
		return FactorRiskModelAnalytics.computePredictedBetas(frm, bm);
	}

	/**
	 * Pseudo inverse via decomposition.
	 * 
	 * @param m
	 * @param tol
	 * @return pseudo inverse of m
	 */
	public static RealMatrix computePseudoInverse(RealMatrix m, double tol) {
		return FactorRiskModelUtils.computePseudoInverse(m, tol);
	}

	/**
	 * TODO: Find better place to move this later
	 * 
	 * @param matrix
	 * @return The RealMatrix of pseudo inverse of matrix
	 */
	public static RealMatrix computePseudoInverse(RealMatrix matrix) {
		// Uses TOLERANCE, 1e-9, as tol.
		return Analytics.computePseudoInverse(matrix, Analytics.TOLERANCE);
	}

	/**
	 * Computes (B^T*B)^+ where B = frm factor betas over the base set.
	 * 
	 * @param frm
	 * @param baseSet
	 * @return RealMatrix (B^T*B)^+
	 */
	public static RealMatrix computeBTBPlus(FactorRiskModel frm, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeBTBPlus(frm, baseSet);
	}

	/**
	 * Alpha factor variance.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @param baseSet
	 * @param vol
	 * @return The alpha factor variance
	 */
	public static double computeAlphaFactorVariance(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet, double vol) {
		return FactorRiskModelAnalytics.computeAlphaFactorVariance(frm, currencyHoldings, baseSet, vol);
	}

	/**
	 * Total risk of the holdings including the alpha factor.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @param baseSet
	 * @param vol
	 * @return Total risk with alpha factor
	 */
	public static double computeTotalRiskWithAlphaFactor(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet, double vol) {
		return FactorRiskModelAnalytics.computeTotalRiskWithAlphaFactor(frm, currencyHoldings, baseSet, vol);
	}

	/**
	 * Alpha factor of the holdings.
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @param baseSet
	 * @return Alpha factor
	 */
	public static Map<Asset, Double> computeAlphaFactor(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeAlphaFactor(frm, currencyHoldings, baseSet);
	}

	/**
	 * 2-Norm of an attribute
	 * 
	 * @param attr
	 * @return sqrt of sum of the squares
	 */
	public static double compute2Norm(Map<Asset, Double> attr) {
		double norm = 0.0;
		for (Double d : attr.values())
			norm += d * d;
		return StrictMath.sqrt(norm);
	}


	/**
	 * Compute the sum of the absolute values of the weights
	 * 
	 * @param attr
	 * @return sum of abs(attr.get(X)) for all X
	 */
	public static double computeAbsoluteSum(Map<Asset, Double> attr) {
		double norm = 0.0;
		for (double d : attr.values())
			norm += StrictMath.abs(d);
		return norm;
	}

	/**
	 * Subtract benchmark from portfolio to get active holdings
	 * 
	 * @param portfolio
	 * @param benchmark
	 * @param referenceSize
	 *            The value of the portfolio that the benchmark will be scaled to match. This is particularly useful for
	 *            dollar neutral long-short portfolios.
	 * @return d = P - B * (referenceSize/|B|)
	 */
	public static Map<Asset, Double> computeActiveHoldings(Map<Asset, Double> portfolio, Map<Asset, Double> benchmark, double referenceSize) {
		return computeSubtraction(portfolio, scaleToReferenceValue(benchmark, referenceSize));
	}

	/**
	 * @param frm
	 * @param currencyHoldings
	 * @param baseSet
	 * @return The Marginal Contribution to Total Risk (MCTR), in a given factor risk model. Qw/(w^TQw)^(1/2)
	 */
	public static Map<Asset, Double> computeMCTR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeMCTR(frm, currencyHoldings, baseSet);
	}

	/**
	 * Computes Q*w, warning: this product could be expensive and probably not particularly useful
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @return Product
	 */
	public static Map<Asset, Double> computeQw(FactorRiskModel frm, Map<Asset, Double> currencyHoldings) {
		return FactorRiskModelAnalytics.computeQw(frm, currencyHoldings);
	}

	/**
	 * The Marginal Contribution to Active Risk in a given portfolio relative to a benchmark portfolio, relative to a
	 * factor risk model (frm).
	 * 
	 * @param frm
	 * @param portfolioHoldings
	 * @param benchmark
	 * @param referenceSize
	 * @param baseSet
	 * @return Marginal Contribution to Active Risk
	 */
	public static Map<Asset, Double> computeMCAR(FactorRiskModel frm, Map<Asset, Double> portfolioHoldings, Map<Asset, Double> benchmark, double referenceSize,
			Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeMCAR(frm, portfolioHoldings, benchmark, referenceSize, baseSet);
	}

	/**
	 * The factor distributions of the Marginal Contribution to Total Risk (MCTR), in a given model
	 * (frm).
	 * 
	 * @param frm
	 * @param currencyHoldings
	 * @param baseSet
	 * @return The Factor MCTR, in a given factor risk model
	 */
	public static Map<String, Double> computeFactorMCTR(FactorRiskModel frm, Map<Asset, Double> currencyHoldings, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeFactorMCTR(frm, currencyHoldings, baseSet);
	}

	/**
	 * The factor distributions of the Marginal Contribution to Active Risk (MCAR), in a given model
	 * (frm).
	 * 
	 * @param frm
	 * @param portfolioHoldings
	 * @param benchmark
	 * @param referenceSize
	 * @param baseSet
	 * @return The Factor MCAR, in a given factor risk model
	 */
	public static Map<String, Double> computeFactorMCAR(FactorRiskModel frm, Map<Asset, Double> portfolioHoldings, Map<Asset, Double> benchmark, double referenceSize,
			Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeFactorMCAR(frm, portfolioHoldings, benchmark, referenceSize, baseSet);
	}

	/**
	 * This computes the implied alpha of assets for a given factor risk model/benchmark, implying a level of aversion
	 * to risk relative to expected return defined by the benchmark.
	 * 
	 * @param frm
	 * @param benchmark
	 * @param aversion
	 * @param refSize
	 * @param baseSet
	 * @return Asset level alpha implied by the benchmark and the given assumed level of 'risk aversion'.
	 */
	public static Map<Asset, Double> computeImpliedAlpha(FactorRiskModel frm, Map<Asset, Double> benchmark, double aversion, double refSize, Set<Asset> baseSet) {
		return FactorRiskModelAnalytics.computeImpliedAlpha(frm, benchmark, aversion, refSize, baseSet);
	}

	/**
	 * @param frm
	 * @param holdings
	 * @param benchmark
	 * @param referenceValue
	 * @param probability
	 * @return The Value at Risk of a portfolio relative to a referenceSize and an active active benchmark
	 */
	public static double computeValueAtRisk(FactorRiskModel frm, Map<Asset, Double> holdings, Map<Asset, Double> benchmark, double referenceValue, double probability) {
		return FactorRiskModelAnalytics.computeValueAtRisk(frm, holdings, benchmark, referenceValue, probability);
	}

	/**
	 * The coefficient of determination of a portfolio holdings with respect to a benchmark in a given factor risk model.
	 * This is the amount of the variance of a portfolio 'explained by' the benchmark.
	 * 
	 * @param frm
	 * @param holdings
	 * @param benchmark
	 * @return RSquared
	 */
	public static double computeCoefficientOfDetermination(FactorRiskModel frm, Map<Asset, Double> holdings, Map<Asset, Double> benchmark) {
		return FactorRiskModelAnalytics.computeCoefficientOfDetermination(frm, holdings, benchmark);
	}

	/**
	 * Compute the turnover rate between two attributes
	 * 
	 * @param from
	 * @param to
	 * @return Sum(abs(to - from))
	 */
	public static double computeTurnover(Map<Asset, Double> from, Map<Asset, Double> to) {
		// Turnover counts cash, while the buy and sell variants below exclude it. Moving from {x:
		// 10, y: 5} to {x: 4, y: 8} gives a difference of {x: -6, y: 3}: turnover 9, buy 3, sell
		// 6.
		return computeAbsoluteSum(computeSubtraction(to, from));
	}

	/**
	 * Compute the buy turnover rate between two attributes
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static double computeTurnoverBuy(Map<Asset, Double> from, Map<Asset, Double> to) {
		// Only increases in non-cash positions count.
		return computeLongValue(computeSubtraction(to, from));
	}

	/**
	 * Compute the sell turnover rate between two attributes
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public static double computeTurnoverSell(Map<Asset, Double> from, Map<Asset, Double> to) {
		// Decreases in non-cash positions, returned as a positive amount.
		return computeShortValue(computeSubtraction(to, from));
	}

	/**
	 * @param x
	 * @param y
	 * @param size
	 * @return Sample Correlation between time series x = (xt)_t and y = (yt)_t of the same size
	 */
	public static double computeSampleCorrelation(Map<Asset, Double> x, Map<Asset, Double> y, int size) {
		double sumx = getSumOfElements(x);
		double sumy = getSumOfElements(y);
		double normX = compute2Norm(x);
		double normY = compute2Norm(y);
		// Pearson correlation from sums: n * sum(xy) - sum(x) * sum(y), over the product of the
		// two spread terms. Values are paired by asset, so a key present in only one map enters
		// its own sums but not the cross product. size is used as given and is not checked against
		// either map. A constant series makes its square-root term zero and the result infinite or
		// NaN.
		return (size * computeInnerProduct(x, y) - sumx * sumy)
				/ (StrictMath.sqrt(size * normX * normX - sumx * sumx) * StrictMath.sqrt(size * normY * normY - sumy * sumy));
	}

	/**
	 * Converts a portfolio to a currency HoldingUnitType unit.
	 * 
	 * @param portfolio
	 * @param prices
	 * @param exchangeRates
	 * @param baseCurrency
	 * @return Attribute to Base Currency
	 */
	public static Attribute<Double> computeBaseCurrencyAttribute(Attribute<?> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency) {
		return computeBaseCurrencyAttribute(portfolio, prices, exchangeRates, baseCurrency, false);
	}

	/**
	 * Converts a portfolio to a currency HoldingUnitType unit.
	 * 
	 * @param portfolio
	 * @param prices
	 * @param exchangeRates
	 * @param baseCurrency
	 * @param isSkipMissingPriceAsset
	 * @return Attribute to Base Currency
	 */
	public static Attribute<Double> computeBaseCurrencyAttribute(Attribute<?> portfolio, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates, Currency baseCurrency,
			boolean isSkipMissingPriceAsset) {
		// CURRENCY holdings need only exchange rates. Prices are used only for SHARES, though
		// NUMBER still requires that a price exists.
		if (portfolio.getUnitType() == UnitType.CURRENCY)
			return computeBaseCurrencyHoldings(Attribute.cast(portfolio, CurrencyValue.class), exchangeRates, baseCurrency);
		else if (portfolio.getUnitType() == UnitType.SHARES || portfolio.getUnitType() == UnitType.NUMBER)
			return computeBaseCurrencyHoldings(Attribute.cast(portfolio, Double.class), prices, exchangeRates, baseCurrency, isSkipMissingPriceAsset);
		throw new IllegalArgumentException("Unsupported unitType: " + portfolio.getUnitType().toString());

	}

	/**
	 * active portfolio weights
	 * 
	 * @param port
	 *            portfolio in any unit type.
	 * @param benchmark
	 * @param prices
	 *            asset prices to be used if portfolio is in units of number of shares
	 * @param exchangeRates
	 *            must contain rates to scale to baseCurrency for all the currencies in the portfolio
	 * @param baseCurrency
	 *            Compute everything in this currency
	 * @return active weights in NUMBER
	 */
	public static Map<Asset, Double> computeActiveWeightInPercent(AbstractPortfolio port, Attribute<?> benchmark, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates,
			Currency baseCurrency) {
		// The NUMBER result is a fraction of the reference value, as in the example in
		// computeActiveWeights.
		return computeActiveWeights(port, benchmark, prices, exchangeRates, baseCurrency, UnitType.NUMBER);
	}

	/**
	 * active portfolio holdings in the requested unit type
	 * 
	 * @param port
	 *            portfolio in any unit type.
	 * @param benchmark
	 * @param localPrices
	 *            asset prices to be used if portfolio is in units of number of shares
	 * @param exchangeRates
	 *            must contain rates to scale to baseCurrency for all the currencies in the portfolio
	 * @param baseCurrency
	 *            Compute everything in this currency
	 * @param utype
	 *            NUMBER or CURRENCY
	 * @return active weights in utype
	 */
	private static Map<Asset, Double> computeActiveWeights(AbstractPortfolio port, Attribute<?> benchmark, Attribute<CurrencyValue> localPrices, CurrencyAttribute exchangeRates,
			Currency baseCurrency, UnitType utype) {

		// convert benchmark and portfolio to the base currency, skipping assets without price
		Map<Asset, Double> bm = computeBaseCurrencyAttribute(benchmark, localPrices, exchangeRates, baseCurrency, true);
		// The reference value below comes from a separate call on the portfolio, not from this
		// converted map, so it need not equal the sum of the converted holdings.
		Map<Asset, Double> portfolio = computeBaseCurrencyAttribute(port.getHoldings(), localPrices, exchangeRates, baseCurrency, true);

		// reference value of the portfolio in the base currency
		CurrencyValue refValue = port.computeReferenceValue(localPrices, baseCurrency, exchangeRates, DefaultErrorHandler.getLenientErrorHandler());
		// The lenient handler can still yield null. That becomes an exception here, because both
		// branches below divide or scale by this value.
		if (refValue == null)
			throw new IllegalArgumentException("reference value of portfolio cannot be computed");

		// Example: holdings worth 300 and 700 with reference value 1000, and a benchmark of 50 and
		// 50. The portfolio becomes 0.3 and 0.7, the benchmark is scaled to sum to 1 giving 0.5
		// and 0.5, and the active weights are -0.2 and 0.2.
		if (utype.equals(UnitType.NUMBER)) {
			// scale portfolio, result is in percentage
			return computeSubtraction(scale(portfolio, 1 / refValue.getValue()), scaleToReferenceValue(bm, 1.0));
		} else if (utype.equals(UnitType.CURRENCY)) {
			// bm has to be scaled to reference value to match currency unit of portfolio
			return computeSubtraction(portfolio, scaleToReferenceValue(bm, refValue.getValue()));
		}
		throw new IllegalArgumentException("Unsupported unitType: " + utype);
	}

	/**
	 * active portfolio holdings in currency weights
	 * 
	 * @param port
	 *            portfolio in any unit type.
	 * @param benchmark
	 * @param prices
	 *            asset prices to be used if portfolio is in units of number of shares
	 * @param exchangeRates
	 *            must contain rates to scale to baseCurrency for all the currencies in the portfolio
	 * @param baseCurrency
	 *            Compute everything in this currency
	 * @return active weights in CURRENCY
	 */
	public static Map<Asset, Double> computeActiveWeightInCurrency(AbstractPortfolio port, Attribute<?> benchmark, Attribute<CurrencyValue> prices, CurrencyAttribute exchangeRates,
			Currency baseCurrency) {
		return computeActiveWeights(port, benchmark, prices, exchangeRates, baseCurrency, UnitType.CURRENCY);
	}

	/**
	 * Computes the bias statistic: the sample standard deviation of the period returns divided by the period risks.
	 * 
	 * If 'periodRisks' measure the "predicted vol" of the portfolio, and 'periodReturns' is the return on the portfolio in the next period following the "predicted vol", then
	 * you have the Predicted vs. Realized Vol bias statistic.
	 * 
	 * @param periodReturns
	 * @param periodRisks
	 * @return
	 */
	public static double computeBiasStatistic(Map<LocalDate, Double> periodReturns, Map<LocalDate, Double> periodRisks) {
		// Returns and risks are paired by date. The counts must match, and every return date needs
		// a risk.
		if (periodReturns.size() != periodRisks.size())
			throw new IllegalArgumentException("sizes of returns and risk do not match, cannot compute bias statistic");
		List<Double> data = new ArrayList<Double>(0);
		for (Entry<LocalDate, Double> e : periodReturns.entrySet()) {
			double numer = e.getValue();
			Double denom = periodRisks.get(e.getKey());
			if (denom == null)
				throw new IllegalArgumentException("periodRisk not found for date: " + e.getKey().toString() + ", cannot compute bias statistic");
			else if (denom == 0) {
				// A zero risk with a zero return is skipped. A zero risk with a nonzero return has
				// no finite ratio and is rejected.
				if (numer == 0)
					continue;
				else
					throw new IllegalArgumentException("periodRisk is zero for date: " + e.getKey().toString() + ", cannot compute bias statistic");
			} else
				data.add(numer / denom);
		}
		// Sample standard deviation of the return-to-risk ratios. Fewer than two ratios give 0.
		return StrictMath.sqrt(computeSampleVariance(data));
	}

	/**
	 * Sample variance function.
	 * 
	 * TODO: Find a better place to put this?
	 * 
	 * @param data
	 * @return Sample variance
	 */
	public static double computeSampleVariance(List<Double> data) {
		int size = data.size();
		// With one point or none the n - 1 divisor would be zero, so 0 is returned.
		if (size == 0 || size == 1)
			return 0;
		double sum = 0.0;
		double deviation = 0.0;
		for (double d : data)
			sum += d;
		double avg = sum / size;
		for (double d : data) {
			double bias = d - avg;
			deviation += bias * bias;
		}
		// Example: {1, 2, 3} has mean 2 and squared deviations summing to 2, so the variance is 2
		// / 2 = 1.
		return deviation / (size - 1);
	}

	/**
	 * Update exchange rates and try to convert to new base.
	 * 
	 * @param exch
	 * @param newBase
	 * @return updated exchange rates
	 */
	public static CurrencyAttribute changeExchangeRatesBase(CurrencyAttribute exch, Currency newBase) {
		return Converter.scaleToCurrency(exch, newBase);
	}

	/**
	 * Find the smallest eigenvalue of a matrix by inverse iteration
	 * 
	 * @param mat
	 * @param maxItr
	 * @param tol
	 * @return minimum eigen value of the matrix
	 */

	public static double computeMinEigenValue(RealMatrix mat, int maxItr, double tol) {
		// Inverse iteration: each pass solves mat * x = vec, which amplifies the eigenvector of
		// the smallest eigenvalue. The start vector is uniform, 1/n in each of the n entries.
		RealVector vec = new ArrayRealVector(mat.getColumnDimension(), 1.0 / mat.getColumnDimension());

		try {
			// Cholesky requires a symmetric positive definite matrix. Any other matrix fails here,
			// and the catch below rethrows the failure as IllegalArgumentException.
			CholeskyDecomposition chol = new CholeskyDecompositionImpl(mat);
			DecompositionSolver solver = chol.getSolver();
			double dist = Double.MAX_VALUE;
			int count = 1;
			while (dist > tol) {
				RealVector newVec = solver.solve(vec);
				double sum = newVec.getL1Norm();

				// Dividing by the L1 norm keeps the iterate from growing or shrinking without
				// bound, so the distance between successive iterates measures only the change in
				// direction.
				newVec = newVec.mapDivide(sum);
				dist = newVec.getDistance(vec);
				vec = newVec;
				++count;
				// count starts at 1 and is tested after each update, so at most maxItr - 1 solves
				// run. The pass that brings count to maxItr throws even when its step was already
				// within tol.
				if (count >= maxItr) {
					double curVal = mat.getRowVector(0).dotProduct(vec) / vec.getEntry(0);
					throw new IllegalArgumentException("max iteration limit reached before convergence, current value: " + curVal);
				}
			}

		} catch (Exception e) {
			// Every exception from the block above leaves as an IllegalArgumentException wrapping
			// the cause, including the iteration-limit exception thrown inside it.
			throw new IllegalArgumentException(e);
		}

		// Row 0 of mat dotted with vec, divided by entry 0 of vec, equals the eigenvalue once vec
		// is an eigenvector. For mat = diag(2, 5) the iterate converges toward (1, 0) and the
		// ratio gives 2. An entry 0 of zero gives an infinite or NaN result.
		return mat.getRowVector(0).dotProduct(vec) / vec.getEntry(0);

	}

	/**
	 * Find largest eigenvalue of a matrix by simple iteration
	 * 
	 * @param mat
	 * @param maxItr
	 * @param tol
	 * @return
	 */
	public static double computeMaxEigenValue(RealMatrix mat, int maxItr, double tol) {

		// Power iteration: repeated multiplication amplifies the eigenvector of the eigenvalue of
		// largest magnitude. preMultiply computes vec times mat, which equals mat times vec only
		// when mat is symmetric.
		RealVector vec = new ArrayRealVector(mat.getColumnDimension(), 1.0 / mat.getColumnDimension());

		double dist = Double.MAX_VALUE;
		int count = 1;

		while (dist > tol) {
			RealVector newVec = mat.preMultiply(vec);
			double sum = newVec.getL1Norm();

			newVec = newVec.mapDivide(sum);
			dist = newVec.getDistance(vec);
			vec = newVec;
			++count;
			// Same limit rule as in the inverse iteration. Here the exception propagates directly,
			// unwrapped.
			if (count >= maxItr) {
				double curVal = mat.getRowVector(0).dotProduct(vec) / vec.getEntry(0);
				throw new IllegalArgumentException("max iteration limit reached before convergence, current value: " + curVal);
			}
		}

		// Same row-0 estimate as for the smallest eigenvalue.
		return mat.getRowVector(0).dotProduct(vec) / vec.getEntry(0);

	}

	/**
	 * Date string
	 * 
	 * @param date
	 * @return date string in yyyyMMdd format
	 */
	public static String getDateString(LocalDate date) {
		// Joda pattern: four-digit year, then two-digit month and day, with no separators.
		return date.toString("yyyyMMdd");
	}

}
