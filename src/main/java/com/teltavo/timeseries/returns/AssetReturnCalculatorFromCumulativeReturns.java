/*
 * Computes per-asset period returns from a cumulative-return attribute and uses them to roll
 * holdings forward from a date with data to a requested date. Both public return methods go
 * through calculateAssetPeriodReturns, which loads exchange rates and the cumulative-return
 * attribute at both dates. It then hands them to calculateAssetReturnsFromCumulativeReturns, which
 * compounds each asset's local return with an exchange-rate return when the target currency
 * differs from the trading currency. applyCorporateActions first resolves a usable start date with
 * findAvailableDate, then either rescales share holdings using prices at both dates or scales
 * currency and number holdings by one plus the return. Assets lacking returns or prices are logged
 * and left out of the result.
 */
package com.teltavo.timeseries.returns;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class AssetReturnCalculatorFromCumulativeReturns implements AssetReturnCalculator {

    private static final Logger LOG = Logger.getLogger(AssetReturnCalculator.class);

    private final IDataController dc;
    /**
     * Name of the attribute read at both period ends; its values are CurrencyValue cumulative
     * levels, so a period return is the ratio of two of them.
     */
    private final String cumRetAttName;
    /**
     * May be null at construction; only the share path checks it, at call time.
     */
    private final String priceAttName;

    private final ExchangeRateProvider fxRateProvider;

    /**
     * Constructor.
     * 
     * @param dc
     *            data controller
     * @param cumulativeReturnAttName
     *            name for the Attribute containing the cumulative returns
     * @param priceAttName
     * 			name for the Attribute containing the prices
     * @param fxRates
     *            provider of exchange rates
     */
    public AssetReturnCalculatorFromCumulativeReturns(IDataController dc, String cumulativeReturnAttName, String priceAttName, ExchangeRateProvider fxRates) {
        this.dc = dc;
        this.cumRetAttName = cumulativeReturnAttName;
        this.priceAttName = priceAttName;
        this.fxRateProvider = fxRates;
    }

    @Override
    public Attribute<CurrencyValue> calculateAssetPeriodBaseCurrencyReturns(Set<Asset> assets, LocalDate startDate, LocalDate endDate, Currency baseCurrency) {
        return calculateAssetPeriodReturns(assets, startDate, endDate, baseCurrency);
    }

    @Override
    public Attribute<CurrencyValue> calculateAssetPeriodLocalReturns(Set<Asset> assets, LocalDate startDate, LocalDate endDate) {
    	// A null base currency makes each asset's target currency its own trading currency, so no
    	// exchange-rate leg is compounded in.
    	return calculateAssetPeriodReturns(assets, startDate, endDate, null);
    }

    @Override
    public <T> Map<Asset, T> applyCorporateActions(Attribute<T> holdings, LocalDate requested, LocalDate available, Currency baseCurrency) {
    	// Returns are measured from this resolved date, which may be earlier than available, up to
    	// the requested date.
    	LocalDate avlDate = findAvailableDate(available, holdings.keySet());
    	// Share holdings need prices at both dates, so they take a separate path; the cast back to
    	// Map<Asset, T> relies on T being Double for share attributes.
    	if(holdings.getUnitType().equals(UnitType.SHARES)){
			return (Map<Asset, T>) applyCorporateActionsToShares(Attribute.<Double>cast(holdings,
					Double.class), requested, avlDate);
    	}    	
        
		Attribute<CurrencyValue> returnsAttr = null;
		// Currency amounts keep their own currency, so local returns suffice; NUMBER holdings are
		// treated as base-currency weights, so their returns include the exchange-rate move.
		if(holdings.getUnitType().equals(UnitType.CURRENCY)){
			returnsAttr = calculateAssetPeriodLocalReturns(holdings.getAssets(), avlDate, requested);    
		}else if(holdings.getUnitType().equals(UnitType.NUMBER)){
			returnsAttr = calculateAssetPeriodBaseCurrencyReturns(holdings.getAssets(), avlDate, requested,	baseCurrency);
		}

		Map<Asset, T> newholdings = Maps.newHashMap();        
        for (Asset a : holdings.getAssets()) {
            if (!returnsAttr.containsKey(a)) {
                LOG.warn("Returns not available, dropping Asset: " + a.getSymbol());
                continue;
            }
            Double weight;
            if(holdings.getUnitType().equals(UnitType.CURRENCY)){
            	weight = ((CurrencyValue)holdings.get(a)).getValue();
            }else{
            	weight = (Double) holdings.get(a);
            }
            // With both price arguments set to 1 the formula reduces to weight * (1 + return),
            // e.g. 100 with a return of 0.05 becomes 105.
            Double newWeight = getRFAssetWeight(weight, 1, 1, returnsAttr.get(a).getValue());       
            
            if(holdings.getUnitType().equals(UnitType.CURRENCY)){
            	// The rebuilt value keeps the holding's original currency; only the amount
            	// changes.
            	T val = (T) new CurrencyValue(((CurrencyValue)holdings.get(a)).getCurrency(), newWeight);
            	newholdings.put(a, val);
            }else{
            	T val = (T) newWeight;
            	newholdings.put(a, val);
            }
        }
        
        return newholdings;
    }

    private LocalDate findAvailableDate(LocalDate available, final Set<Asset> assets) {
		LocalDate avlDate = available;
        // Only a null result triggers the look-back; an attribute that exists but lacks some
        // assets is accepted as is.
        final Attribute<?> attrAvl = dc.getAttribute(cumRetAttName, avlDate, assets);
        if (attrAvl == null) {
            // go back in time to find the last available date
            SortedSet<LocalDate> allDates = dc.getAttributeDates(cumRetAttName, avlDate.minusMonths(1), avlDate);
            Preconditions.checkState(!allDates.isEmpty(), String.format("Cannot find Attribute [%s] for date [%s], even with look-back", cumRetAttName, available));
            avlDate = allDates.last();
            String rollMsg = String.format("ROLL FORWARD: Using date [%s] instead of [%s] for [%s], [%s], and [%s]", avlDate, available, cumRetAttName, priceAttName, "Exchange Rate");
            LOG.info(rollMsg);
        }
		return avlDate;
	}
    
    /**
     * Returns asset holdings, including corporate actions
     * 
     * @param holdings
     *            the share holdings to adjust
     * @param requested
     *            the target date
     * @param avlDate
     *            the date for which the data are available (to compute returns)
     * @return adjusted holdings per asset
     */
    private Map<Asset, Double> applyCorporateActionsToShares(Attribute<Double> holdings, LocalDate requested, LocalDate avlDate) {
        
        // Checked here rather than in the constructor, since only share holdings need prices.
        Preconditions.checkState(priceAttName != null, "Price information cannot be null");
        
        // Rates at both dates are used only for assets whose price currency differs between the
        // two dates.
        CurrencyAttribute exchangeRatesReq = fxRateProvider.getExchangeRates(requested);
        CurrencyAttribute exchangeRatesAvail = fxRateProvider.getExchangeRates(avlDate);

        String msg = " cannot apply corporate action to rolled over account";
        Attribute<CurrencyValue> priceReqDate = Attribute.cast(dc.getAttribute(priceAttName, requested, holdings.getAssets()), CurrencyValue.class);
        Attribute<CurrencyValue> priceAvailableDate = Attribute.cast(dc.getAttribute(priceAttName, avlDate, holdings.getAssets()), CurrencyValue.class);
        Preconditions.checkState(priceReqDate != null, "Missing prices for date: " + requested + msg);
        Preconditions.checkState(priceAvailableDate != null, "Missing prices for date: " + avlDate + msg);
        
        // Local returns are used because share counts and prices are expressed in the trading
        // currency, not a base currency.
        Attribute<CurrencyValue> returnsAttr = calculateAssetPeriodLocalReturns(holdings.getAssets(), avlDate, requested);
        Map<Asset, Double> newholdings = Maps.newHashMap();
        
        
        for (Asset a : holdings.getAssets()) {
            if (!returnsAttr.containsKey(a)) {
                LOG.warn("Returns not available, dropping Asset: " + a.getSymbol());
                continue;
            }
            CurrencyValue priceAvailable = priceAvailableDate.get(a);
            CurrencyValue priceReq = priceReqDate.get(a);
            if (priceReq == null || priceAvailable == null) {
                LOG.warn("Prices not available, dropping Asset: " + a.getSymbol());
                continue;
            }
            
            Double weight = holdings.get(a);
            Double newWeight = null;
            double returns = returnsAttr.get(a).getValue();
            
            // Same currency: shares * priceAvailable * (1 + r) / priceReq, e.g. 100 shares at 10
            // with r = 0.10 and a requested price of 5 gives 100 * 10 * 1.1 / 5 = 220.
            if (priceReq.getCurrency().equals(priceAvailable.getCurrency())) {
                newWeight = getRFAssetWeight(weight, priceAvailable.getValue(), priceReq.getValue(), returns);
            } else {
                // Both prices must share a currency before the formula; the requested price is
                // converted into the available price's currency with requested-date rates, unless
                // those rates lack that currency, in which case the available price is converted
                // with available-date rates instead.
                Currency toCurrency = priceAvailable.getCurrency();
                if (exchangeRatesReq.get(toCurrency) == null) {
                    double price = Converter.convert(priceAvailable, priceReq.getCurrency(), exchangeRatesAvail).getValue();
                    newWeight = getRFAssetWeight(weight, price, priceReq.getValue(), returns);
                } else {
                    double price = Converter.convert(priceReq, toCurrency, exchangeRatesReq).getValue();
                    newWeight = getRFAssetWeight(weight, priceAvailable.getValue(), price, returns);
                }
            }
            newholdings.put(a, newWeight);
        }
        
        return newholdings;
    }

    /**
     * Missing rates or a missing cumulative-return attribute on either date throws
     * NullPointerException with a message naming the date.
     */
    private Attribute<CurrencyValue> calculateAssetPeriodReturns(final Set<Asset> assets, LocalDate startDate, LocalDate endDate, Currency baseCurrency) {
    	final CurrencyAttribute exchangeRatesStart = fxRateProvider.getExchangeRates(startDate);
        final CurrencyAttribute exchangeRatesEnd = fxRateProvider.getExchangeRates(endDate);
        Preconditions.checkNotNull(exchangeRatesStart, String.format("Cannot find CurrencyAttribute [%s] for date [%s]", "Exchange Rate", startDate));
        Preconditions.checkNotNull(exchangeRatesEnd, String.format("Cannot find CurrencyAttribute [%s] for date [%s]", "Exchange Rate", endDate));
    	
    	Attribute<CurrencyValue> startAttr = Attribute.cast(dc.getAttribute(cumRetAttName, startDate,assets),
                CurrencyValue.class);
        Preconditions.checkNotNull(startAttr, String.format("Cannot find Attribute [%s] for date [%s]", cumRetAttName, startDate));
        
        // The end attribute is looked up by the name carried on the start attribute.
        Attribute<CurrencyValue> endAttr = Attribute.cast(dc.getAttribute(startAttr.getName(), endDate, assets),
                CurrencyValue.class);
        Preconditions.checkNotNull(endAttr, String.format("Cannot find Attribute [%s] for date [%s]", cumRetAttName, endDate));
        
        final Attribute<CurrencyValue> res = calculateAssetReturnsFromCumulativeReturns(assets, startAttr, endAttr, baseCurrency, exchangeRatesStart, exchangeRatesEnd);
        LOG.debug("Calculated Asset Returns Attribute: " + res.getName() + ", date: " + startDate + ", size: " + res.getAssetCount() + " assets");
        return res;
    }

    /**
     * Calculates total return with accounts for moves in exchange rate.
     * 
     * @param assetsInput
     *            - assets to calculate returns for
     * @param exchangeRatesStart
     *            exchange rates at the start of the period
     * @param exchangeRatesEnd
     *            exchange rates at the end of the period
     * @param start
     *            - starting Attribute containing Asset cumulative returns
     * @param end
     *            - ending Attribute containing Asset cumulative returns
     * @param baseCurrency
     * 		currency to express the total return in (null for local currency)
     * @return total return for specified assets
     */
    private Attribute<CurrencyValue> calculateAssetReturnsFromCumulativeReturns(Set<Asset> assetsInput, Attribute<CurrencyValue> start, Attribute<CurrencyValue> end, Currency baseCurrency, CurrencyAttribute exchangeRatesStart, CurrencyAttribute exchangeRatesEnd) {

        final long beg = System.currentTimeMillis();
        LOG.debug("Converting Returns using Attribute " + start.getName() + " no of Assets: " + start.getAssetCount() + ", " + end.getAssetCount());
        LocalDate startDate = start.getDate();
        LocalDate endDate = end.getDate();
        // The output attribute is dated at the start date and labelled with the base currency or
        // "local currency".
        final Attribute<CurrencyValue> returns = createReturnAttribute(start.getName(), baseCurrency, startDate, endDate);


        // Caches exchange-rate returns per (trading, target) pair so each pair is computed once
        // per call; a missing rate is cached as 0, so its warning is logged once per pair.
        Map<Pair<Currency, Currency>, Double> exchangeRateReturns = new HashMap<Pair<Currency, Currency>, Double>();
        // A null asset set means every asset in the start attribute.
        Set<Asset> assets = assetsInput != null ? assetsInput : start.keySet();
        for (final Asset a : assets) {
            // Assets absent on either date get no entry in the output rather than a zero return.
            if (!start.containsAsset(a) || !end.containsAsset(a)) {
				LOG.info(String.format("Asset %s has no cumulative return on %s, can't compute period return.", a.getSymbol(), endDate));
            	continue;
            }
            final CurrencyValue v1 = start.get(a);
            final CurrencyValue v2 = end.get(a);
            // E.g. cumulative levels 120 then 126 give 126 / 120 - 1 = 0.05; a start level of 0
            // gives an infinite or NaN return instead of an exception.
            double localReturn = v2.getValue() / v1.getValue() - 1.0;
            double exchangeRateReturn = 0.0;
            // Trading currency comes from the end value; a currency change between the dates is
            // only logged, not converted.
            Currency tradingCurrency = v2.getCurrency();
        	Currency targetCurrency = baseCurrency != null ? baseCurrency : tradingCurrency;
        	
            // Handle exchange rate returns
        	if (!v1.getCurrency().equals(v2.getCurrency())) {
        		LOG.info(String.format("Asset %s changed currency from %s to %s, assuming conversion happened on %s", 
        				a.getSymbol(), v1.getCurrency().getID(), v2.getCurrency().getID(),  start.getDate()));
        	}
        	if (!tradingCurrency.equals(targetCurrency)) {
        		Pair<Currency, Currency> ccyPair = new Pair<Currency, Currency>(tradingCurrency, targetCurrency);
        		if (exchangeRateReturns.containsKey(ccyPair)) {
        			exchangeRateReturn = exchangeRateReturns.get(ccyPair);
        		} else {
        			// Target currency is passed as the base and trading currency as the target;
        			// the result is compounded with the local return below, e.g. local 0.05 and FX
        			// 0.02 give 1.05 * 1.02 - 1 = 0.071.
        			Double d = fxRateProvider.getExchangeRateReturn(targetCurrency, tradingCurrency, exchangeRatesStart, exchangeRatesEnd);
        			if (d != null) {
        				exchangeRateReturn = d;
        			} else {
        				LOG.warn(String.format("Currency return for %s is missing for period %s to %s, assuming 0%%", 
        						tradingCurrency.getID(), start.getDate(), end.getDate()));
        			}
        			exchangeRateReturns.put(ccyPair, exchangeRateReturn);
        		}
        	}
            
            // The actual return for this asset
            double totalReturn = (localReturn + 1) * (exchangeRateReturn + 1) - 1;
            
            // Add final return to output attribute
            returns.put(a, new CurrencyValue(targetCurrency, totalReturn));
        }
        LOG.debug("Time to convert returns: " + (System.currentTimeMillis() - beg) + " msec");
        return returns;
    }

    /************* Utility Methods *********************/

    private double getRFAssetWeight(double weight, double priceAvailable, double priceReq, double returns) {
        // Scales the weight by the price ratio and the period growth; a requested price of 0
        // yields infinity.
        return weight * priceAvailable * (1 + returns) / priceReq;
    }

    private Attribute<CurrencyValue> createReturnAttribute(String baseName, Currency baseCurrency, LocalDate startDate, LocalDate endDate) {
        Attribute<CurrencyValue> returns = Attribute.getCurrencyValueInstance(baseName, "Returns in " + (baseCurrency != null ? baseCurrency.getID() : "local currency") + " for period " + startDate + " - " + endDate, startDate, UnitType.CURRENCY, null, null);
        // Tagged as returns so consumers can recognise the attribute's content.
        returns.addTag(Tag.RETURNS);
        return returns;
    }
}
