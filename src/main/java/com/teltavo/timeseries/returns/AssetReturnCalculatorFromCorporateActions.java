package com.teltavo.timeseries.returns;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class AssetReturnCalculatorFromCorporateActions implements AssetReturnCalculator 
{	
    private static final String WARN_NO_PRICE_FOR_ASSET = "No price for asset [%s] in attribute [%s] on [%s]";
    private static final Logger LOG = Logger.getLogger(AssetReturnCalculator.class);
    
	private final String priceAttName;
	private final ExchangeRateProvider fxRateProvider;
	private final IDataController dc;
	private final Pattern includePattern;
	private final Pattern excludePattern;
	
	public AssetReturnCalculatorFromCorporateActions(IDataController dc, 
							 						 String priceAttName, 
							 						 ExchangeRateProvider fxRates, 
							 						 Pattern includePattern, 
							 						 Pattern excludePattern) 
	{
		this.dc = Preconditions.checkNotNull(dc, "DataController cannot be null");
		this.priceAttName = Preconditions.checkNotNull(priceAttName, "Price attribute name cannot be null");
		this.fxRateProvider = Preconditions.checkNotNull(fxRates, "Exchange rate provider cannot be null");		
		this.includePattern = includePattern;
		this.excludePattern = excludePattern;
	}
	
	/**
	 * Create a new Asset return calculator which applies all corporate actions.
	 * 
	 * @param dc Data-Controller
	 * @param priceAttName Attribute name to use as prices for roll-forward
	 * @param fxRates Exchange rate provider for prices not in the required currency
	 * @return Configured Gross Return Calculator
	 * @throws NullPointerException If any argument is null.
	 */
	public static AssetReturnCalculator createGrossReturnCalculator(IDataController dc, String priceAttName, ExchangeRateProvider fxRates) 
	{
		return new AssetReturnCalculatorFromCorporateActions(dc, priceAttName, fxRates, null, null);
	}
	
	/**
	 * Create a new Asset return calculator which applies all corporate actions except franking-credit cash dividends.
	 * 
	 * @param dc Data-Controller
	 * @param priceAttName Attribute name to use as prices for roll-forward
	 * @param fxRates Exchange rate provider for prices not in the required currency
	 * @return Configured Net of Franking Credit Return Calculator
	 * @throws NullPointerException If any argument is null.
	 */
	public static AssetReturnCalculator createNetOfFrankingCreditReturnCalculator(IDataController dc, String priceAttName, ExchangeRateProvider fxRates) 
	{
	    // Exclude franking-credit cash dividends
	    Pattern grossUpExclude = Pattern.compile("CASH_DIV:franking-credit");
		// Only the exact type and subtype pair CASH_DIV:franking-credit is excluded; every other
		// action applies.
		return new AssetReturnCalculatorFromCorporateActions(dc, priceAttName, fxRates, null, grossUpExclude);
	}
	
	/**
	 * Create a new Asset price return calculator which only applies adjustment-factor and termination corporate actions.
	 * 
	 * @param dc Data-Controller
	 * @param priceAttName Attribute name to use as prices for roll-forward
	 * @param fxRates Exchange rate provider for prices not in the required currency
	 * @return Configured Price Return Calculator
	 * @throws NullPointerException If any argument is null.
	 */
	public static AssetReturnCalculator createPriceReturnCalculator(IDataController dc, String priceAttName, ExchangeRateProvider fxRates) 
	{
		// This keeps only actions whose type is ADJ_FACTOR or TERMINATION, whatever their subtype.
		Pattern includes = Pattern.compile(String.format("%s:.*|%s:.*", "ADJ_FACTOR", "TERMINATION"));
		return new AssetReturnCalculatorFromCorporateActions(dc, priceAttName, fxRates, includes, null);
	}
	
	
	@Override
	public Attribute<CurrencyValue> calculateAssetPeriodLocalReturns(Set<Asset> assets, LocalDate startDate, LocalDate endDate) 
	{
		return calculateAssetReturns(assets, startDate, endDate, null);
	}

    
	@Override
	public Attribute<CurrencyValue> calculateAssetPeriodBaseCurrencyReturns(Set<Asset> assets, LocalDate startDate, LocalDate endDate, Currency baseCurrency)
	{
		Preconditions.checkNotNull(baseCurrency, "baseCurrency cannot be null");
		return calculateAssetReturns(assets, startDate, endDate, baseCurrency);
	}


	@Override
    public <T> Map<Asset, T> applyCorporateActions(Attribute<T> holdings, LocalDate requested, LocalDate available, Currency baseCurrency)
    {
        Preconditions.checkNotNull(holdings, "holdings cannot be null");
        Preconditions.checkNotNull(requested);
        Preconditions.checkNotNull(available);
        // Corporate actions are only rolled forward, never backward.
        Preconditions.checkArgument(!available.isAfter(requested), "available date [%s] is after requested date [%s]", available, requested);
        // Weights are converted through prices in the base currency, so a NUMBER holding cannot
        // proceed without one.
        Preconditions.checkArgument(holdings.getUnitType() != UnitType.NUMBER || baseCurrency != null, "baseCurrency must be given for weight-based holdings");

        // Find the actual date to use for remaining conversions (i.e. for the latest available prices).
        LocalDate avlDate = findAvailableDate(available, holdings.keySet());
        
        // Convert to share units
        Map<Asset, Double> shareHoldings = convertToShares(holdings, avlDate, baseCurrency);
        
        // Apply corporate actions
        shareHoldings = applyCorporateActionsToShares(shareHoldings, avlDate, requested);
        
        // And finally convert back each share-holding according to its original unit type
        return convertBackToOriginalUnits(shareHoldings, holdings.getUnitType(), requested, baseCurrency);
    }
	
	
	/* Applies the corporate actions between startDate and endDate to holdings
	 * that have already been converted to share-based units.
	 */
    private Map<Asset, Double> applyCorporateActionsToShares(Map<Asset, Double> shareHoldings, LocalDate startDate, LocalDate endDate)
    {
    	final ImmutableList<LocalDate> dates = getCorporateActionDateList(startDate, endDate);
        final CorporateActionCache caCache = new CorporateActionCache(dc, startDate, endDate, includePattern, excludePattern);
        caCache.addAssets(shareHoldings.keySet());
        
        // Setup all holding variables outside the loop to minimize memory-allocations
        final Map<Asset, Double> finalHoldings = Maps.newHashMapWithExpectedSize(shareHoldings.size());
        final Map<Asset, Double> assetHoldings = Maps.newHashMapWithExpectedSize(5);
        
        // We have to go through the actions asset-by-asset (and not date-by-date) because the
        // the list of assets that apply for a pair of dates might change 
        // depending on what the previous CA said on another date (e.g. merger into another asset)
        for(Entry<Asset, Double> shareEntry : shareHoldings.entrySet())
        {
        	// Create the initial holding for this asset
        	assetHoldings.clear();
        	// Each source asset is rolled forward on its own, starting from its own share count.
        	assetHoldings.put(shareEntry.getKey(), shareEntry.getValue());

        	// Apply Corporate Actions day by day (forward)
        	for(LocalDate d : dates) 
        	{
        		updateAssetHoldings(assetHoldings, d, caCache);
        	}        

        	// The asset holdings now contain the current quantity of each other asset that we own because 
        	// of this asset, so we add them all to our final holdings.
        	logFinalAssetHoldings(shareEntry.getKey(), assetHoldings);	
        	// Several source assets can end up in the same asset, so quantities are added into
        	// finalHoldings rather than put.
        	AttributeUtils.computeScaledAdditionInPlace(finalHoldings, assetHoldings, 1.0);
        }
        
        return finalHoldings;
    }


	private void logFinalAssetHoldings(Asset a, Map<Asset, Double> holdings) 
	{
		if (LOG.isDebugEnabled()) 
		{
			StringBuilder builder = new StringBuilder();
			for(Entry<Asset, Double> entry : holdings.entrySet()) 
			{
				builder.append("\n\t\t").append(entry.getKey().getSymbol()).append(",").append(entry.getValue());
			}
			
			if (holdings.isEmpty())
			{
				builder.append("NONE");
			}
			
			LOG.debug(String.format("Final holdings for %s: %s", a.getSymbol(), builder.toString()));
		}
	}

	
	private <T> Map<Asset, Double> convertToShares(Attribute<T> holdings, LocalDate avlDate, Currency baseCurrency)
	{
		switch(holdings.getUnitType()) 
		{
			case SHARES : 
				// SHARES holdings are already in share units and need no price.
				return Attribute.cast(holdings, Double.class);
			case CURRENCY :
				return convertCurrencyToShares(holdings, avlDate);
			case NUMBER :
				return convertWeightsToShares(holdings, avlDate, baseCurrency);
			default : 
				throw new IllegalArgumentException(String.format("Unsupported unit type [%s] for attribute roll-forward", holdings.getUnitType()));
		}
	}

	
	private <T> Map<Asset, Double> convertWeightsToShares(Attribute<T> holdings, LocalDate avlDate, Currency baseCurrency)
	{
		Attribute<CurrencyValue> prices = Attribute.cast(dc.getAttribute(priceAttName, avlDate, holdings.keySet()), CurrencyValue.class);
		CurrencyAttribute fxRates = fxRateProvider.getExchangeRates(avlDate);
		Map<Asset, Double> shares = Maps.newHashMapWithExpectedSize(holdings.size());
		
		Map<Asset, Double> weightHoldings = Attribute.cast(holdings, Double.class);
		for(Entry<Asset, Double> entry : weightHoldings.entrySet()) 
		{
			Asset a = entry.getKey();
			Double value = entry.getValue();
			
			// Convert asset price to expected currency
			CurrencyValue price = prices.get(a);
			
			if (price != null) 
			{
				CurrencyValue convertedPrice = Converter.convert(price, baseCurrency, fxRates);
				// A weight divided by the base-currency price gives shares. For example, 0.02 / 40
				// = 0.0005.
				shares.put(a, value / convertedPrice.getValue());
			}
			else
			{
				// An asset without a price is dropped from the result, not kept at zero.
				LOG.warn(String.format(WARN_NO_PRICE_FOR_ASSET, a.getSymbol(), priceAttName, avlDate));
			}
		}
		
		return shares;
	}

	
	private <T> Map<Asset, Double> convertCurrencyToShares(Attribute<T> holdings, LocalDate avlDate)
	{
		Attribute<CurrencyValue> prices = Attribute.cast(dc.getAttribute(priceAttName, avlDate, holdings.keySet()), CurrencyValue.class);
		CurrencyAttribute fxRates = fxRateProvider.getExchangeRates(avlDate);
		Map<Asset, Double> shares = Maps.newHashMapWithExpectedSize(holdings.size());
		
		Map<Asset, CurrencyValue> cvHoldings = Attribute.cast(holdings, CurrencyValue.class);
		for(Entry<Asset, CurrencyValue> entry : cvHoldings.entrySet()) 
		{
			Asset a = entry.getKey();
			CurrencyValue value = entry.getValue();
			
			// Convert asset price to expected currency
			CurrencyValue price = prices.get(a);

			if (price != null) 
			{
				// The price is converted into the holding's own currency. For example, 1000 held
				// at a converted price of 20 gives 50 shares.
				CurrencyValue convertedPrice = Converter.convert(price, value.getCurrency(), fxRates);
				shares.put(a, value.getValue() / convertedPrice.getValue());
			}
			else
			{
				LOG.warn(String.format(WARN_NO_PRICE_FOR_ASSET, a.getSymbol(), priceAttName, avlDate));
			}
		}
		
		return shares;
	}
	
	
	@SuppressWarnings("unchecked") 
	private <T> Map<Asset, T> convertBackToOriginalUnits(Map<Asset, Double> shareHoldings, UnitType unitType, LocalDate endDate, Currency baseCurrency)
	{
		switch(unitType) 
		{
			case SHARES : 
				// The unchecked cast holds because SHARES holdings carry Double values.
				return (Map<Asset, T>) shareHoldings;
			case CURRENCY :
				return (Map<Asset, T>) convertSharesToCurrency(shareHoldings, endDate);
			case NUMBER :
				return (Map<Asset, T>) convertSharesToWeights(shareHoldings, endDate, baseCurrency);
			default : 
				throw new IllegalArgumentException(String.format("Unsupported unit type [%s] for attribute roll-forward", unitType));
		}
	}

	
	private Map<Asset, Double> convertSharesToWeights(Map<Asset, Double> shareHoldings, LocalDate endDate, Currency baseCurrency)
	{
		Attribute<CurrencyValue> prices = Preconditions.checkNotNull(Attribute.cast(dc.getAttribute(priceAttName, endDate, shareHoldings.keySet()), CurrencyValue.class), 
				"Price attribute [%s] is missing for requested date [%s]", priceAttName, endDate);
		CurrencyAttribute fxRates = fxRateProvider.getExchangeRates(endDate);
		Map<Asset, Double> weightHoldings = Maps.newHashMapWithExpectedSize(shareHoldings.size());
		
		for(Entry<Asset, Double> entry : shareHoldings.entrySet()) 
		{
			Asset a = entry.getKey();
			
			// Convert asset price to expected currency
			CurrencyValue price = prices.get(a);
			if (price != null) 
			{
				CurrencyValue convertedPrice = Converter.convert(price, baseCurrency, fxRates);
				// This reverses the weight conversion: shares times the base-currency price. For
				// example, 0.0005 × 40 = 0.02.
				weightHoldings.put(a, convertedPrice.getValue() * entry.getValue());
			}
			else
			{
				LOG.warn(String.format(WARN_NO_PRICE_FOR_ASSET, a.getSymbol(), priceAttName, endDate));
			}
		}
		
		return weightHoldings;
	}

	
	private Map<Asset, CurrencyValue> convertSharesToCurrency(Map<Asset, Double> shareHoldings, LocalDate endDate)
	{
		Attribute<CurrencyValue> prices = Preconditions.checkNotNull(Attribute.cast(dc.getAttribute(priceAttName, endDate, shareHoldings.keySet()), CurrencyValue.class), 
				"Price attribute [%s] is missing for requested date [%s]", priceAttName, endDate);
		Map<Asset, CurrencyValue> cvHoldings = Maps.newHashMapWithExpectedSize(shareHoldings.size());
		
		for(Entry<Asset, Double> entry : shareHoldings.entrySet()) 
		{
			Asset a = entry.getKey();
			
			// No FX-conversion required for this case, since this attribute is used to determine the currency
			CurrencyValue price = prices.get(a);
			if (price != null) 
			{
				// The result is in the price's currency on endDate, which can differ from the
				// currency the holding had on input.
				cvHoldings.put(a, new CurrencyValue(price.getCurrency(), price.getValue() * entry.getValue()));
			}
			else
			{
				LOG.warn(String.format(WARN_NO_PRICE_FOR_ASSET, a.getSymbol(), priceAttName, endDate));
			}
		}
		
		return cvHoldings;
	}

	
    private Attribute<CurrencyValue> calculateAssetReturns(Set<Asset> assets, LocalDate startDate, LocalDate endDate, Currency baseCurrency)
	{
		// Equal dates are allowed; the date list is then empty and no corporate action applies.
		Preconditions.checkArgument(!startDate.isAfter(endDate), "startDate [%s] is after endDate [%s]", startDate, endDate);
		
		// Get base prices.
		Attribute<CurrencyValue> startPrice = Preconditions.checkNotNull(Attribute.cast(dc.getAttribute(priceAttName, startDate, assets), CurrencyValue.class), 
				"Price attribute [%s] is missing for start date [%s]", priceAttName, startDate);
		Attribute<CurrencyValue> endPrice = Preconditions.checkNotNull(Attribute.cast(dc.getAttribute(priceAttName, endDate, assets), CurrencyValue.class), 
				"Price attribute [%s] is missing for end date [%s]", priceAttName, endDate);
		
		// Get period-end exchange rates
		final CurrencyAttribute endExchangeRates = fxRateProvider.getExchangeRates(endDate);
		// Get period-start exchange rates
		final CurrencyAttribute startExchangeRates = fxRateProvider.getExchangeRates(startDate);
        
		final ImmutableList<LocalDate> dates = getCorporateActionDateList(startDate, endDate);
		
		final CorporateActionCache caCache = new CorporateActionCache(dc, startDate, endDate, includePattern, excludePattern);
		caCache.addAssets(assets);
		final Map<Asset, CurrencyValue> returns = Maps.newHashMapWithExpectedSize(assets.size());
		
		// Setup all holding variables outside the loop to minimize memory-allocations
		final Map<Asset, Double> assetHoldings = Maps.newHashMapWithExpectedSize(5);
		
		// We have to go through the actions asset-by-asset (and not date-by-date) because the
		// the list of assets that apply for a pair of dates might change 
		// depending on what the previous CA said on another date (e.g. merger into another asset)
		for(Asset a : assets)
		{
			// For each asset, start with a holding of one share of this asset
			assetHoldings.clear();
			// One share per asset makes the end value the growth of a single start share. For
			// example, a start price of 50 followed by a 2:1 split and an end price of 27 gives 2
			// × 27 = 54 and a return of 54 / 50 − 1 = 0.08.
			assetHoldings.put(a, 1.0);
			
        	// Apply Corporate Actions day by day (forward)
        	for(LocalDate d : dates) 
        	{
        		updateAssetHoldings(assetHoldings, d, caCache);
        	}
        	        	
			// Log final holdings
        	logFinalAssetHoldings(a, assetHoldings);		
        						    
        	// Get start-date Asset price
        	CurrencyValue startValue = startPrice.get(a);
        	
			if (startValue != null) 
			{
				// Determine return currency
				Currency returnCurrency = baseCurrency != null ? baseCurrency : startValue.getCurrency();
				
				// Get the end value by adding up the value of each asset we held at the end of the period
				double endValue = 0;
				boolean missingPrice = false;
				for (Entry<Asset, Double> entry : assetHoldings.entrySet()) 
				{
				    // Get asset price to calculate actual value of each holding.
				    CurrencyValue price = endPrice.get(entry.getKey());
				    
		            if (price != null) 
		            {
		                // Convert end-of-period price to the return currency and add to asset value
		            	endValue += Converter.convert(price, returnCurrency, endExchangeRates).getValue() * entry.getValue();
		            }
		            else
		            {
		            	missingPrice = true;
		            	LOG.error(String.format(WARN_NO_PRICE_FOR_ASSET, entry.getKey().getSymbol(), priceAttName, endDate));
		            }
				}				

				// If any resulting asset lacks an end price, the asset gets no return at all
				// rather than a partial value.
				if (!missingPrice) 
				{
					// Convert starting value to the return currency in order to calculate the return
					double convertedStartValue = Converter.convert(startValue, returnCurrency, startExchangeRates).getValue();
					
					double ret = endValue / convertedStartValue - 1.0;
					returns.put(a, new CurrencyValue(returnCurrency, ret));
					
					if (LOG.isDebugEnabled()) 
					{
						LOG.debug(String.format("Asset [%s], currency [%s]: initial value = [%g], final value = [%g], return = [%g]", a.getSymbol(), returnCurrency.getID(), convertedStartValue, endValue, ret));
					}
				}
			}
			else
			{
				// An asset with no start price is left out of the result.
				LOG.error(String.format(WARN_NO_PRICE_FOR_ASSET, a.getSymbol(), priceAttName, startDate));
			}
        }

		// Create Attribute capturing the returns on each asset.
		return Attribute.getCurrencyValueInstance("PeriodReturns", "Returns in " + (baseCurrency != null ? baseCurrency.getID() : "local currency")  + " for period " + startDate + " - " + endDate, startDate, UnitType.CURRENCY, returns.entrySet(), null);
	}
    
	
    private ImmutableList<LocalDate> getCorporateActionDateList(LocalDate startDate, LocalDate endDate)
	{
		// All dates from the day after startDate up to and including endDate
		final Builder<LocalDate> builder = ImmutableList.builder();
		// startDate is excluded because holdings are taken as of that day. A start of the 10th and
		// an end of the 12th gives the 11th and 12th; equal dates give an empty list.
		for(LocalDate d = startDate.plusDays(1); !d.isAfter(endDate); d = d.plusDays(1))
		{
			builder.add(d);
		}
		
		return builder.build();
	}
	
	
	/**
	 * Updates holdings for the incoming date by applying the corporate actions of that date,
	 * in order of their sequence numbers.
	 * 
	 * @param holdings Asset holdings before applying corporate actions.
	 * On exit <code>holdings</code> will contain the asset holdings after all corporate actions apply.
	 * @param date Date for which corporate actions holdings are being processed.
	 * @param caCache Cache containing all currently known Corporate Actions for all Assets we own up to this point.
	 */
	private void updateAssetHoldings(Map<Asset, Double> holdings, LocalDate date, CorporateActionCache caCache) 
	{
		Map<Asset, List<CorporateAction>> actions = caCache.getCorporateActions(date);
		// The `actions` map will be null if no CA occurred on the date.
		if (actions == null || actions.isEmpty()) return;
		// Find the range of sequence numbers we need to process for this date 
		// Since CAs are processed cross-assets and just by sequence number, we need
		// to check what is the min/max seq. across all relevant assets
		Pair<Integer, Integer> minMaxSeq = findMinMaxSequenceNumber(holdings.keySet(), actions);
		int minSeq = minMaxSeq.getFirst();
		int maxSeq = minMaxSeq.getSecond();		
		
		// Let's set up some variables to minimize allocations while looping
		final Map<Asset, Double> updates = Maps.newHashMapWithExpectedSize(5);
		
		// Now run through each sequence number for this date
		for(int seq = minSeq; seq <= maxSeq; seq++) 
		{
			updates.clear();
			// Go through the holdings, mapping each asset to its impacted assets (if any). 
			for(Entry<Asset, Double> entry : holdings.entrySet())
			{
				Asset a = entry.getKey();
				Double shares = entry.getValue();
				CorporateAction ca = getCA(actions, a, seq);
				if (ca != null) 
				{
					LOG.debug(String.format("Applying [%s] to asset [%s] with [%g] shares", ca, a.getSymbol(), shares));
					// apply() maps each resulting asset to a quantity per share held. For example,
					// 100 shares and {A: 2.0} give 200 of A. The source asset survives only if it
					// appears in that map, so an empty map drops the holding.
					for(Entry<Asset, Double> caEntry : ca.apply().entrySet()) 
					{
						Asset caAsset = caEntry.getKey();
						if (updates.containsKey(caAsset)) 
						{
							// Several source assets can turn into the same target asset in one
							// step, so their quantities are summed rather than overwritten.
							updates.put(caAsset, updates.get(caAsset) + caEntry.getValue() * shares);
						}
						else
						{
							updates.put(caAsset, caEntry.getValue() * shares);
						}
					}
				}
				else
				{
					// No CA to apply, let's just include the current holding and 
					// proceed to the next one
					if (updates.containsKey(a))
					{
						updates.put(a, updates.get(a) + shares);
					}
					else
					{
						updates.put(a, shares);
					}
				}
			}
			
			// Make the updated holdings our holdings for the next iteration
			holdings.clear();
			// The whole holding set is replaced at each sequence step, so every asset passes
			// through each step exactly once.
			holdings.putAll(updates);
			// If this loop returned a new asset, we need to fetch the CAs for it
			if (caCache.addAssets(holdings.keySet())) 
			{
				// Make sure we process the new assets during this loop
				actions = caCache.getCorporateActions(date);
				// The new upper bound comes from every asset loaded so far, not only those now
				// held. The lower bound stays put, so a newly added asset's actions with a
				// sequence number at or below the current one are not applied on this date.
				Pair<Integer, Integer> newMinMaxSeq = findMinMaxSequenceNumber(caCache.getLoadedAssets(), actions);
				// Only the upper bound of the sequence range is updated
				maxSeq = newMinMaxSeq.getSecond();
			}
		}
	}


	private Pair<Integer, Integer> findMinMaxSequenceNumber(Set<Asset> assets, Map<Asset, List<CorporateAction>> actions) 
	{
		// With no actions, the result is (MAX_VALUE, MIN_VALUE), which makes the caller's sequence
		// loop empty.
		int minSeq = Integer.MAX_VALUE;
		int maxSeq = Integer.MIN_VALUE;
		for(Asset a : assets) 
		{
			List<CorporateAction> cas = actions.get(a);
			if (cas != null) 
			{
				for(CorporateAction ca : cas) 
				{
					minSeq = Math.min(minSeq, ca.getSequenceNumber());
					maxSeq = Math.max(maxSeq, ca.getSequenceNumber());
				}
			}
		}
		
		return new Pair<Integer, Integer>(minSeq,maxSeq);
	}


	private CorporateAction getCA(Map<Asset, List<CorporateAction>> actions, Asset asset, int seq) 
	{				
		List<CorporateAction> cas = actions.get(asset);
		if (cas != null) 
		{
			for(final CorporateAction ca : cas) 
			{
				// Only the first action with this sequence number is returned, so another action
				// on the same asset with the same number is not applied.
				if (ca.getSequenceNumber() == seq) 
				{
					return ca;
				}
			}
		}

		return null;
	}
	
	
	// Falls back to the latest date within the previous month on which the price attribute exists.
    private LocalDate findAvailableDate(LocalDate available, Set<Asset> assets) 
    {
    	LocalDate avlDate = available;
    	Attribute<?> attrAvl = dc.getAttribute(priceAttName, avlDate, assets);
        if (attrAvl == null) 
        {
            // This looks back one month and takes the last date that has the price attribute. It
            // throws IllegalStateException when there is none.
            SortedSet<LocalDate> allDates = dc.getAttributeDates(priceAttName, avlDate.minusMonths(1), avlDate);
            Preconditions.checkState(!allDates.isEmpty(), String.format("Cannot find Attribute [%s] for date [%s], even with look-back", priceAttName, available));
            avlDate = allDates.last();
            String msg2 = String.format("ROLL FORWARD: Using date [%s] instead of [%s] for [%s] and exchange rates", avlDate, available, priceAttName);
            LOG.info(msg2);
        }
        
        return avlDate;
	}
	
	
	/**
	 * This holds corporate actions keyed by date and then by asset. It loads them lazily as new
	 * assets come into the holdings, so merger targets get their actions when they first appear.
	 */
	private static class CorporateActionCache 
	{	
		private final LocalDate startDate;
		private final LocalDate endDate;
		private final Map<LocalDate, Map<Asset, List<CorporateAction>>> actions;
		private final Set<Asset> loadedAssets = Sets.newHashSet();
		private final IDataController dc;
 		private final Pattern includePattern;
		private final Pattern excludePattern;
		
		public CorporateActionCache(IDataController dc, LocalDate startDate, LocalDate endDate, Pattern includePattern, Pattern excludePattern)
		{
			this.startDate = startDate;
			this.endDate = endDate;
			// numDays + 1 covers every date from startDate to endDate inclusive; it is only a
			// sizing hint.
			final int numDays = Days.daysBetween(this.startDate, this.endDate).getDays();			
			this.actions = Maps.newHashMapWithExpectedSize(numDays + 1);
			this.dc = dc;
			this.includePattern = includePattern;
			this.excludePattern = excludePattern;
		}
		
		public Set<Asset> getLoadedAssets() 
		{
			return loadedAssets;
		}
		
		/**
		 * Loads any new assets in the given set.
		 * @param assets Assets for which corporate actions are required
		 * @return True if new assets have been added.
		 */
		public boolean addAssets(Set<Asset> assets)
		{
			// Only assets not yet loaded are fetched, and the result is true only when something
			// new was added.
			if (!loadedAssets.containsAll(assets)) 
			{
				final Set<Asset> newAssets = Sets.newHashSet(assets);
				newAssets.removeAll(loadedAssets);
				LOG.debug(String.format("New assets for which corporate actions need to be fetched: %s", newAssets));
				// Assets are marked as loaded even if they have no actions, so they are never
				// fetched again.
				loadedAssets.addAll(newAssets);
				loadCorporateActions(newAssets);
				
				return true;
			}
			
			return false;
		}
		
		public Map<Asset, List<CorporateAction>> getCorporateActions(LocalDate date)
		{
			// This returns null for a date with no included actions.
			return this.actions.get(date);
		}
		
		private Map<LocalDate, Map<Asset, List<CorporateAction>>> loadCorporateActions(Set<Asset> assets)
		{
			// Get all corporate actions between start and end date for these holdings 
			final Set<CorporateAction> newActions = dc.getCorporateActions(assets, this.startDate, this.endDate);
	
			// And then group the actions by date and then by asset
			for(CorporateAction ca : newActions)
			{
				if (includeCA(ca)) 
				{
					Asset a = ca.getAsset();
					LocalDate date = ca.getDate();
					if (!this.actions.containsKey(date)) 
					{
						this.actions.put(date, Maps.<Asset, List<CorporateAction>>newHashMapWithExpectedSize(10));
					}
					if (!this.actions.get(date).containsKey(a)) 
					{
						this.actions.get(date).put(a, Lists.<CorporateAction>newArrayListWithExpectedSize(2));					
					}
					this.actions.get(date).get(a).add(ca);
				}
			}
			
			LOG.debug(String.format("%d corporate actions added", newActions.size()));
			
			return this.actions;
		}
	
		private boolean includeCA(CorporateAction ca) 
		{
			// Filters are matched against "type:subType" as a whole string, because matches()
			// needs a full match.
			String typeSubType = ca.getType() + ":" + ca.getSubType();
			
			// A null pattern disables that filter. Exclusion applies after inclusion, so an action
			// must pass both.
			if (includePattern != null && !includePattern.matcher(typeSubType).matches()) 
			{
				return false;
			}
			
			if (excludePattern != null && excludePattern.matcher(typeSubType).matches()) 
			{
				return false;
			}
			
			return true;
		}

	}

}
