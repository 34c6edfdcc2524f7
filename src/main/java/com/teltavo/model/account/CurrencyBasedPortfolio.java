package com.teltavo.model.account;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Portfolio impl that stores the holdings of each asset as a CurrencyValue.
 */
public class CurrencyBasedPortfolio extends AbstractPortfolio
{
	private static final long serialVersionUID = 1L;
	
	private final Attribute<CurrencyValue> myHoldings_;
	
	public CurrencyBasedPortfolio(final String name, 
			final String desc, final LocalDate date, 
			final Set<Tag> tags)
	{
		super(name, desc, date, UnitType.CURRENCY, tags, Attribute.getCurrencyValueInstance(
				name, desc, date, UnitType.CURRENCY, null, null));
		// Typed view of the holdings attribute that the superclass stores, so puts here change the
		// portfolio's holdings.
		myHoldings_ = Attribute.cast(holdings_, CurrencyValue.class);
		myHoldings_.addTag(Tag.HOLDINGS);
	}
	
	/**
	 * Tag.HOLDINGS is not added here. The holdings attribute passed in is used as given.
	 */
	private CurrencyBasedPortfolio(final String name, final String desc, final LocalDate date, 
			final Set<Tag> tags, final Attribute<CurrencyValue> holdings)
	{
		super(name, desc, date, UnitType.CURRENCY, tags, holdings);
		myHoldings_ = Attribute.cast(holdings_, CurrencyValue.class);
	}
	
	/**
	 * Throws if the asset is already held, even when the new value is zero, so the duplicate check
	 * must stay ahead of the zero check.
	 */
	public void addAsset(final Asset asset, final Currency currency, final double value)
	{
		if (myHoldings_.containsAsset(asset))
			throw new IllegalArgumentException("Asset already exists in this portfolio");
		
		// A zero holding is never stored. Adding zero is a silent no-op, and the asset then still
		// counts as absent.
		if (value == 0D)
			return;
		
		myHoldings_.put(asset, new CurrencyValue(currency, value));
	}
	
	public void updateAsset(final Asset asset, final Currency currency, final double value)
	{
		if (!myHoldings_.containsAsset(asset))
			throw new IllegalArgumentException("Asset does not exist in this portfolio");
		
		// Updating to zero deletes the entry rather than storing zero. After that, containsAsset
		// is false, so updateAsset throws for this asset and addAsset accepts it again.
		if (value == 0D)
			myHoldings_.remove(asset);
		else
			myHoldings_.put(asset, new CurrencyValue(currency, value));
	}
	
	@Override
	public boolean removeAsset(Asset asset)
	{
		// True only if the asset had an entry. An asset updated to zero has none, so this returns
		// false for it.
		return myHoldings_.remove(asset) != null;
	}	
	
	public CurrencyValue getReferenceValue()
	{
		// The specific value is returned as stored, in its own currency, without conversion.
		if (specificReferenceValue_ != null)
			return specificReferenceValue_;
		
		// Taken from the first holding in the holdings' iteration order. With no holdings this is
		// null, and so is the result.
		Currency currency = getPortfolioCurrency();
		if (currency == null)
			return null;						 												
		
		CurrencyValue currVal = null;		
		if (getReferenceValueType() == ReferenceValueType.NET_VALUE) 
		{
			currVal = new CurrencyValue(currency, 
					getNetCurrencyValue());			
		}
		else if (getReferenceValueType() == ReferenceValueType.ABSOLUTE_VALUE) 
		{
			currVal = new CurrencyValue(currency, 
					getAbsoluteCurrencyValue());			
		}
		else if (getReferenceValueType() == ReferenceValueType.LONG_VALUE) 
		{
			currVal = new CurrencyValue(currency, 
					getLongCurrencyValue());			
		}
		else if (getReferenceValueType() == ReferenceValueType.SHORT_VALUE) 
		{
			currVal = new CurrencyValue(currency, 
					getShortCurrencyValue());			
		}
		
		// Stays null if the reference value type matches none of the four branches.
		return currVal;			
	}	
	
	public CurrencyValue getReferenceValue(Currency destCurrency, CurrencyAttribute exchangeRates)
	{				
		// use the specific value if one is set, even zero
		if (specificReferenceValue_ != null)
			return getCurrencyValInDestCurrency(specificReferenceValue_, destCurrency, exchangeRates);		
		
		// otherwise recompute it
		return getReferenceValue(destCurrency, exchangeRates, null);				
	}
	
	public CurrencyValue getReferenceValue(Currency destCurrency, CurrencyAttribute exchangeRates, ReferenceValueType type)
	{		
		// A null type falls back to the portfolio's configured reference value type.
		ReferenceValueType localType = type;
		if (localType == null) {
			localType = getReferenceValueType();
		}
		
		CurrencyValue currVal = null;		
		if (localType == ReferenceValueType.NET_VALUE) 
		{
			currVal = new CurrencyValue(destCurrency, 
					getNetCurrencyValue(destCurrency, exchangeRates));			
		}
		else if (localType == ReferenceValueType.ABSOLUTE_VALUE) 
		{
			currVal = new CurrencyValue(destCurrency, 
					getAbsoluteCurrencyValue(destCurrency, exchangeRates));			
		}
		else if (localType == ReferenceValueType.LONG_VALUE) 
		{
			currVal = new CurrencyValue(destCurrency, 
					getLongCurrencyValue(destCurrency, exchangeRates));			
		}
		else if (localType == ReferenceValueType.SHORT_VALUE) 
		{
			currVal = new CurrencyValue(destCurrency, 
					getShortCurrencyValue(destCurrency, exchangeRates));			
		}
		
		return currVal;				
	}
	
	private Currency getPortfolioCurrency()
	{
		Collection<CurrencyValue> currencyValues = myHoldings_.values();
		Currency currency = null;
		if (!currencyValues.isEmpty()) {
			// use the currency of the first holding
			currency = currencyValues.iterator().next().getCurrency();
		}
		
		return currency;
	}
	
	/**
	 * Returns the currency value of the specified asset in its local currency
	 */
	public CurrencyValue getCurrencyValue(Asset asset)
	{
		// Null when the asset is not held, including after an update to zero.
		return myHoldings_.get(asset);
	}
	
	/**
	 * Returns the net value of the portfolio holdings in its local currency
	 */
	public double getNetCurrencyValue()
	{
		return getCurrencyValue(null, null, ResultType.NET);
	}
	
	/**
	 * Returns the absolute value of the portfolio holdings in its local currency
	 */
	public double getAbsoluteCurrencyValue()
	{
		return getCurrencyValue(null, null, ResultType.ABSOLUTE);
	}
	
	/**
	 * Returns the short value of the portfolio holdings in its local currency
	 */
	public double getShortCurrencyValue()
	{		
		return getCurrencyValue(null, null, ResultType.SHORT);		
	}
	
	/**
	 * Returns the long value of the portfolio holdings in its local currency
	 */
	public double getLongCurrencyValue()
	{		
		return getCurrencyValue(null, null, ResultType.LONG);		
	}	

	/**
	 * Returns the currency value of the specified asset in the destination currency
	 */
	public CurrencyValue getCurrencyValue(Asset asset, Currency destCurrency,
			CurrencyAttribute exchangeRates)
	{	
		// Null for an asset that is not held, before any conversion is attempted.
		CurrencyValue currVal = myHoldings_.get(asset);
		if (currVal == null) {
			return null;
		}
		
		return getValInDestCurrency(currVal, destCurrency, exchangeRates);		
	}
	
	/**
	 * Returns the net value of the portfolio holdings in the destination currency
	 */
	public double getNetCurrencyValue(Currency destCurrency, CurrencyAttribute exchangeRates)
	{	
		return getCurrencyValue(destCurrency, exchangeRates, ResultType.NET);
	}
	
	/**
	 * Returns the absolute value of the portfolio holdings in the destination currency
	 * Long positions are added to short positions converted to their absolute value.
	 */
	public double getAbsoluteCurrencyValue(Currency destCurrency, CurrencyAttribute exchangeRates)
	{
		return getCurrencyValue(destCurrency, exchangeRates, ResultType.ABSOLUTE);
	}
	
	/**
	 * Returns the short value of the portfolio holdings in the destination currency
	 */
	public double getShortCurrencyValue(Currency destCurrency, CurrencyAttribute exchangeRates)
	{		
		return getCurrencyValue(destCurrency, exchangeRates, ResultType.SHORT);		
	}
	 
	/**
	 * Returns the long value of the portfolio holdings in the destination currency
	 */
	public double getLongCurrencyValue(Currency destCurrency, CurrencyAttribute exchangeRates)
	{		
		return getCurrencyValue(destCurrency, exchangeRates, ResultType.LONG);		
	}
	
	/**
	 * Sums holdings by result type. With both destCurrency and exchangeRates null, holdings stay
	 * in their local currencies. With no holdings the result is 0.0.
	 */
	private double getCurrencyValue(Currency destCurrency, CurrencyAttribute exchangeRates, ResultType resultType)
	{
		double currencyValue = 0.0;
		
		Attribute<CurrencyValue> holdingsDestCurr = null;
		// Conversion is skipped only when both arguments are null. If just one is null, conversion
		// is still attempted.
		if (destCurrency == null && exchangeRates == null) {
			// we want it in local currency, no change
			holdingsDestCurr = myHoldings_;
		} else {
			holdingsDestCurr = getAttributeInDestCurrency(myHoldings_, destCurrency, exchangeRates);
		}		
		
		Currency holdingsCurrency = null;
		int i = 0;
		
		Collection<Map.Entry<Asset,CurrencyValue>> attrs = holdingsDestCurr.entrySet();
		for (Map.Entry<Asset, CurrencyValue> attr: attrs) 
		{	
			CurrencyValue currVal = attr.getValue();
			if (i == 0) {
				holdingsCurrency = currVal.getCurrency();
			} else {
				// Every holding must be in one currency, or this throws. In local-currency mode,
				// mixing currencies therefore fails for all four totals.
				if (!holdingsCurrency.equals(currVal.getCurrency())) {
					throw new IllegalStateException("Cannot get currency value since holdings are in different currencies");
				}
			}
			i++;
				
			// SHORT skips positive values and LONG skips negative ones, so SHORT returns a
			// negative sum. For holdings +100 and -40: NET 60, ABSOLUTE 140, LONG 100, SHORT -40.
			if ((resultType == ResultType.SHORT && currVal.getValue() > 0D)
					|| (resultType == ResultType.LONG && currVal.getValue() < 0D)) {
				continue;
			}
			
			if (resultType == ResultType.ABSOLUTE) 
			{
				if (currVal.getValue() < 0D)
					currencyValue += Math.abs(currVal.getValue());
				else
					currencyValue += currVal.getValue();
			}
			else
			{
				currencyValue += currVal.getValue();
			}
		}
		
		return currencyValue;
	}	
	
	/**
	 * Returns a copy of the holdings attribute in its local currency
	 */
	public Attribute<CurrencyValue> getCurrencyHoldings()
	{
		return getCurrencyHoldings(null, null, ResultType.NET);
	}
	
	/**
	 * Returns a copy of the holdings attribute with absolute values for short positions in its local currency
	 */
	public Attribute<CurrencyValue> getAbsoluteCurrencyHoldings()
	{
		return getCurrencyHoldings(null, null, ResultType.ABSOLUTE);
	} 
	
	/**
	 * Returns a copy of the holdings attribute with only long positions in its local currency
	 */
	public Attribute<CurrencyValue> getLongCurrencyHoldings()
	{
		return getCurrencyHoldings(null, null, ResultType.LONG);
	} 
	
	/**
	 * Returns a copy of the holdings attribute with only short positions in its local currency
	 */
	public Attribute<CurrencyValue> getShortCurrencyHoldings()
	{
		return getCurrencyHoldings(null, null, ResultType.SHORT);
	} 
	
	/**
	 * Returns a copy of the holdings attribute in the destination currency
	 */
	public Attribute<CurrencyValue> getCurrencyHoldings(Currency destCurrency, CurrencyAttribute exchangeRates)
	{
		return getCurrencyHoldings(destCurrency, exchangeRates, ResultType.NET);
	}
	
	@Override
	public Attribute<Double> getHoldingsInBaseCurrency(Attribute<CurrencyValue> localPrices, Currency baseCurrency, CurrencyAttribute exchangeRates) {
		// Holdings are first converted to baseCurrency as currency values, then turned into a
		// double attribute.
		return getDoubleAttributeInDestCurrency( getCurrencyHoldings(baseCurrency, exchangeRates), baseCurrency, exchangeRates);
	}
		
	/**
	 * Returns a copy of the holdings attribute with absolute values for short positions  in the destination currency
	 */
	public Attribute<CurrencyValue> getAbsoluteCurrencyHoldings(Currency destCurrency, CurrencyAttribute exchangeRates)
	{
		return getCurrencyHoldings(destCurrency, exchangeRates, ResultType.ABSOLUTE);
	}
	
	/**
	 * Returns a copy of the holdings attribute with only long positions in the destination currency
	 */
	public Attribute<CurrencyValue> getLongCurrencyHoldings(Currency destCurrency, CurrencyAttribute exchangeRates)
	{
		return getCurrencyHoldings(destCurrency, exchangeRates, ResultType.LONG);
	}
	
	/**
	 * Returns a copy of the holdings attribute with only short positions in the destination currency
	 */
	public Attribute<CurrencyValue> getShortCurrencyHoldings(Currency destCurrency, CurrencyAttribute exchangeRates)
	{
		return getCurrencyHoldings(destCurrency, exchangeRates, ResultType.SHORT);
	}
	
	/**
	 * Builds a new attribute on each call, carrying the holdings' tags. ABSOLUTE flips negative
	 * values to positive, while LONG and SHORT keep the sign, so short holdings stay negative.
	 */
	private Attribute<CurrencyValue> getCurrencyHoldings(Currency destCurrency, CurrencyAttribute exchangeRates, ResultType resultType)
	{
		Attribute<CurrencyValue> typeAttribute = Attribute.getCurrencyValueInstance(name, description, date, 
				getUnitType(), null, myHoldings_.getTags());
		
		Attribute<CurrencyValue> holdingsDestCurr = null;
		if (destCurrency == null && exchangeRates == null) {
			// we want it in local currency, no change
			holdingsDestCurr = myHoldings_;
		} else {
			holdingsDestCurr = getAttributeInDestCurrency(myHoldings_, destCurrency, exchangeRates);
		}	
		
		Collection<Map.Entry<Asset,CurrencyValue>> attrs = holdingsDestCurr.entrySet();		
		for (Map.Entry<Asset,CurrencyValue> attr: attrs)
		{
			CurrencyValue currVal = attr.getValue();
			double value = currVal.getValue();					
					
			if ((resultType == ResultType.SHORT && value > 0D)
					|| (resultType == ResultType.LONG && value < 0D)) {
				continue;
			}
			
			if (resultType == ResultType.ABSOLUTE && value < 0D)
			{				
				typeAttribute.put(attr.getKey(), new CurrencyValue(currVal.getCurrency(), Math.abs(value)));
			}				
			else 
			{
				typeAttribute.putEntry(attr);
			}
		}
		
		return typeAttribute;
	}	
	
	@Override
	public AbstractPortfolio makeCopy(String name, String desc)
	{		
		CurrencyBasedPortfolio pf = new CurrencyBasedPortfolio(name, desc, getDate(), getTags(), myHoldings_.makeCopy());
		// The constructor does not take the reference settings, so both are copied after
		// construction.
		pf.setReferenceValueType(getReferenceValueType());
		pf.setSpecificReferenceValue(getSpecificReferenceValue());
		return pf;
	}
}
