/*
 * Turns one period's asset-level data into per-currency attribution figures. The constructor
 * copies the base currency, exchange-rate returns and risk-free returns from the period data. It
 * then walks every asset in the asset-to-currency map once, summing weights, cash weights, cross
 * terms and currency effects into maps keyed by currency ID. Active currency effects depend on the
 * summed benchmark effect, so they are filled lazily from per-asset records.
 * getSinglePeriodCurrencyResults then combines all maps into one cached result per currency.
 */
package com.teltavo.attribution.returnsbased;

import com.teltavo.analytics.Analytics;
import com.teltavo.attribution.datamanager.ReturnsPASinglePeriodData;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.currency.Currency;
import com.teltavo.timeseries.SinglePeriod;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Performs and stores results needed for multi currency attribution
 *
 */
public class SinglePeriodCurrencyAttribution
{
  private final Currency               base;
  /**
   * Keyed by Currency object, while every accumulated map below is keyed by currency ID string; a
   * currency absent here gets an exchange-rate return of zero.
   */
  private final Map<Currency, Double>  exchangeRateReturns;
  /**
   * Only the base currency's entry is read, and a missing one counts as zero.
   */
  private final Map<Currency, Double>  rfrs;

  // Structures that need to come from attribute mappings
  private Map<String, Currency>         currencies = new HashMap<String, Currency>();
  /**
   * Every asset adds to both weight maps, even with zero weight, so together their keys name each
   * currency seen; computeCurrencyWeights builds the currency set from them.
   */
  private Map<String, Double>           portfolioCurrencyWeights = new HashMap<String, Double>();
  private Map<String, Double>           benchmarkCurrencyWeights = new HashMap<String, Double>();
  /**
   * Cash weights are stored, not summed: a later cash asset in the same currency replaces the
   * earlier one's weight.
   */
  private Map<String, Double>           portfolioCashWeights = new HashMap<String, Double>();
  private Map<String, Double>           benchmarkCashWeights = new HashMap<String, Double>();

  // Structures used for storing single period data
  private final Map<String, Double>     portfolioCurrencyEffects = new HashMap<String, Double>();
  private final Map<String, Double>     benchmarkCurrencyEffects = new HashMap<String, Double>();
  private final Map<String, Double>     activeCurrencyEffects = new HashMap<String, Double>();
  private Map<String, Double>           portfolioXTerms = new HashMap<String, Double>();
  private Map<String, Double>           benchmarkXTerms = new HashMap<String, Double>();
  private Map<String, Double>           activeXTerms = new HashMap<String, Double>();

  /**
   * Per-asset records keyed by symbol, kept so active effects can be measured against the
   * benchmark total; assets sharing a symbol overwrite each other.
   */
  private final Map<String, AssetCurrencyInfo>  assetCurrencyInfoMap = new HashMap<String, AssetCurrencyInfo>();

  private Map<String, ReturnsPACurrencyResults> resultsMap;
  private final SinglePeriod singlePeriod;
  private final Map<Asset, Double> portfolio;
  private final Map<Asset, Double> benchmark;
  private final Map<Asset, Currency> assetCurrencyMap;

  public SinglePeriodCurrencyAttribution(ReturnsPASinglePeriodData sin, Map<Asset, Double> port, Map<Asset, Double> bench, 
      Map<Asset, Currency> assetCurrMap)
  {
    this.portfolio = port;
    this.benchmark = bench;
    this.assetCurrencyMap = assetCurrMap;
    this.base = sin.getBasecurrency();
    this.exchangeRateReturns = sin.getExchangeRateReturns();
    this.rfrs = sin.getRiskFreeRateReturns();

    // Portfolio, benchmark, asset currencies, base and both return maps must be assigned before
    // this call, since extraction reads them all.
    computeCurrencyWeights(sin);
    singlePeriod = sin.getSinglePeriod();
  }

  private void computeCurrencyWeights(ReturnsPASinglePeriodData sin)
  {
    extractAssetData(sin);
    
    // Create set of currencies and develop map of each currency id to a currency object
    for (String key : portfolioCurrencyWeights.keySet()) currencies.put(key, new Currency(key, key));
    // Currency objects are rebuilt from the ID alone, used as both arguments; an ID in both maps
    // just replaces the same key.
    for (String key : benchmarkCurrencyWeights.keySet()) currencies.put(key, new Currency(key, key));

    // Make sure all the maps are unmodifiable
    currencies = Collections.unmodifiableMap(currencies);
    // The effect maps are final and left unwrapped, which lets activeCurrencyEffects be filled
    // later.
    portfolioCurrencyWeights = Collections.unmodifiableMap(portfolioCurrencyWeights);
    benchmarkCurrencyWeights = Collections.unmodifiableMap(benchmarkCurrencyWeights);
    portfolioCashWeights = Collections.unmodifiableMap(portfolioCashWeights);
    benchmarkCashWeights = Collections.unmodifiableMap(benchmarkCashWeights);
    portfolioXTerms = Collections.unmodifiableMap(portfolioXTerms);
    benchmarkXTerms = Collections.unmodifiableMap(benchmarkXTerms);
    activeXTerms = Collections.unmodifiableMap(activeXTerms);
  }

  private void extractAssetData(ReturnsPASinglePeriodData sin)
  {
    // For each asset we need to know its returns, portfolio weight, and benchmark weight
    // and currency.
    final Map<Asset, Double> localReturns = sin.getLocalForwardReturns();
    final Map<Asset, Double> localExcessReturns = sin.getLocalExcessReturns();

    for (Map.Entry<Asset,Currency> entry : assetCurrencyMap.entrySet())
    {
      Currency c = entry.getValue();
      Asset asset = entry.getKey();

      Double e = exchangeRateReturns.get(c);
      if (e == null) {e = 0.0;}

      Double localRet = localReturns.get(asset);
      // An asset without a local return also has its exchange-rate return zeroed, so it adds
      // nothing to cross terms and its currency effect reduces to its implied risk-free rate minus
      // the base rate.
      if (localRet == null) {localRet = 0.0; e = 0.0;}

      Double localExcessRet = localExcessReturns.get(asset);
      if (localExcessRet == null) {localExcessRet = 0.0;}

      // Implied risk-free rate: local return minus local excess return, e.g. 0.05 - 0.048 = 0.002.
      double rfr = localRet - localExcessRet;
      
      Double d = portfolio.get(asset);
      double pWeight = (d==null)?0.0:d;

      d = benchmark.get(asset);
      double bWeight = (d==null)?0.0:d;

      addToMap(portfolioCurrencyWeights, c, pWeight);

      addToMap(benchmarkCurrencyWeights, c, bWeight);

      // Save cash weights, both portfolio and benchmark
      if (asset instanceof CashAsset)
      {
        portfolioCashWeights.put(c.getID(), pWeight);
        benchmarkCashWeights.put(c.getID(), bWeight);
      }

      // Compute portfolio cross-term
      double portfolioX = pWeight*e*localExcessRet;
      // Cross term is weight times exchange-rate return times local excess return, e.g. 0.2 * 0.01
      // * 0.05 = 0.0001, summed per currency.
      addToMap(portfolioXTerms, c, portfolioX);

      // Compute benchmark cross term
      double benchmarkX = bWeight*e*localExcessRet;
      addToMap(benchmarkXTerms, c, benchmarkX);

      // Compute active cross-term
      double activeX = (pWeight-bWeight)*e*localExcessRet;
      addToMap(activeXTerms, c, activeX);

      // Compute the currency effect exposure return on the fly
      Double rfrb = rfrs.get(base);
      if (rfrb == null) {rfrb = 0.0;}
      // Compounded currency return in excess of the base risk-free rate: with rfr 0.002, e 0.01
      // and base rate 0.001 this is 0.002 + 0.01 + 0.00002 - 0.001 = 0.01102.
      double curExRet = rfr + e + rfr*e - rfrb;
      
      // Compute the portfolio and benchmark currency effects
      addToMap(portfolioCurrencyEffects, c, curExRet*pWeight);
      // Summed per currency; the total over all currencies becomes the benchmark figure that
      // active effects are measured against.
      addToMap(benchmarkCurrencyEffects, c, curExRet*bWeight);
                           
      assetCurrencyInfoMap.put(asset.getSymbol(), new AssetCurrencyInfo(c, (pWeight-bWeight), curExRet));
    }
  
  }

  private final Map<String, Double> getActiveCurrencyEffects()
  {
    // Emptiness means not yet computed; with no assets the map stays empty and the loop simply
    // runs again with nothing to add.
    if (activeCurrencyEffects.isEmpty())
    {
      // Compute the active currency effects lazily
      final double benchmarkSum = Analytics.getSumOfElements(benchmarkCurrencyEffects);

      // Each asset adds active weight times its currency effect return less the benchmark total,
      // e.g. 0.05 * (0.011 - 0.004) = 0.00035, summed by currency.
      for (AssetCurrencyInfo acInfo : assetCurrencyInfoMap.values()) 
        addToMap(activeCurrencyEffects, acInfo.getCurrency(), 
            acInfo.getActiveWeight()*(acInfo.getCurrencyEffectReturn()-benchmarkSum));
    }

    return activeCurrencyEffects;
  }

  private static class AssetCurrencyInfo
  {
    private final Currency c;
    private final double activeWeight;
    private final double currencyEffectReturn;

    public AssetCurrencyInfo(Currency c, double w, double r)
    {
      this.activeWeight = w;
      this.c = c;
      this.currencyEffectReturn = r;
    }

    public final Currency getCurrency() {return c;}
    public final double getActiveWeight() {return activeWeight;}
    public final double getCurrencyEffectReturn() {return currencyEffectReturn;}
  }

  /**
   * Sums d into the entry for the currency's ID, creating it on first sight; a null map or
   * currency throws IllegalArgumentException, which a null currency in the asset map triggers
   * during extraction.
   */
  private static void addToMap(Map<String, Double> m, Currency c, double d)
  {
    if (m == null) {throw new IllegalArgumentException("Map must not be null!");}
    if (c == null) {throw new IllegalArgumentException("Currency must not be null!");}

    String cur = c.getID();
    Double dd = m.get(cur);

    if (dd == null)
      m.put(cur, d);
    else
      m.put(cur, dd+d);
  }

  public Map<String, ReturnsPACurrencyResults> getSinglePeriodCurrencyResults() 
  {
    // Built on the first call and cached; any currency missing from a map reads as zero through
    // getMapValue.
    if (resultsMap == null)
    {
      resultsMap = new HashMap<String, ReturnsPACurrencyResults>();

      for (String key : currencies.keySet()) 
      {
        double cw = getMapValue(portfolioCurrencyWeights, key);
        double pCshW = getMapValue(portfolioCashWeights, key);
        double bCurW = getMapValue(benchmarkCurrencyWeights, key);
        double bCshW = getMapValue(benchmarkCashWeights, key);

        double pCurE = getMapValue(portfolioCurrencyEffects, key);
        double pXE = getMapValue(portfolioXTerms, key);
        double bCurE = getMapValue(benchmarkCurrencyEffects, key);
        double bXE = getMapValue(benchmarkXTerms, key);
        // Called for each currency, but the active effects are computed only on the first call.
        double aCurE = getMapValue(getActiveCurrencyEffects(), key);
        double aXE = getMapValue(activeXTerms, key);
        
        resultsMap.put(key, new ReturnsPACurrencyResults(key, singlePeriod.getPreviousTradingDay(), 
                                                         cw, pCshW, bCurW, bCshW, 
                                                         pCurE, pXE, bCurE, bXE, aCurE, aXE));
      }
    }

    return resultsMap;
  }

  private double getMapValue(Map<String, Double> map, String key)
  {
    Double d = map.get(key);
    if (d==null) {return 0.0;}
    else         {return d;}
  }

}
