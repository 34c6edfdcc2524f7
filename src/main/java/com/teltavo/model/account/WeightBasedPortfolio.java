package com.teltavo.model.account;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Portfolio impl that stores the holdings of each asset as a weight, a fraction of the
 * portfolio's specific reference value.
 */
public class WeightBasedPortfolio extends AbstractPortfolio
{
	private static final long serialVersionUID = 1L;
	
	private final Attribute<Double> myHoldings_;
	
	public WeightBasedPortfolio(final String name, 
			final String desc, final LocalDate date, 
			final Set<Tag> tags)
	{
		super(name, desc, date, UnitType.NUMBER, tags, Attribute.getDoubleInstance(
				name, desc, date, UnitType.NUMBER, null, null));
		// Typed view of the holdings attribute that the superclass stores.
		myHoldings_ = Attribute.cast(holdings_, Double.class);
		myHoldings_.addTag(Tag.HOLDINGS);
	}
	
	/**
	 * Tag.HOLDINGS is not added here. The holdings attribute passed in is used as given.
	 */
	private WeightBasedPortfolio(final String name, final String desc, final LocalDate date, 
			final Set<Tag> tags, final Attribute<Double> holdings)
	{
		super(name, desc, date, UnitType.NUMBER, tags, holdings);
		myHoldings_ = Attribute.cast(holdings_, Double.class);
	}
	
	/**
	 * Throws if the asset is already held. A zero weight is not stored.
	 */
	public void addAsset(final Asset asset, final double weight)
	{
		if (myHoldings_.containsAsset(asset))
			throw new IllegalArgumentException("Asset already exists in this portfolio");
		
		if (weight == 0D)
			return;
		
		myHoldings_.put(asset, weight);
	}
	
	/**
	 * Throws if the asset is not held. Updating to zero removes the asset.
	 */
	public void updateAsset(final Asset asset, final double weight)
	{
		if (!myHoldings_.containsAsset(asset))
			throw new IllegalArgumentException("Asset does not exist in this portfolio");
		
		if (weight == 0D)
			myHoldings_.remove(asset);
		else
			myHoldings_.put(asset, weight);
	}
	
	@Override
	public boolean removeAsset(Asset asset)
	{
		return myHoldings_.remove(asset) != null;
	}
	
	/**
	 * Returns the weight of the asset, or null if the asset is not held.
	 */
	public Double getAssetWeight(Asset asset)
	{
		return myHoldings_.get(asset);
	}
	
	/**
	 * Returns the sum of the weights (0.0 for an empty portfolio).
	 */
	public double getTotalWeight()
	{
		double total = 0.0;
		for (Double weight : myHoldings_.values())
			total += weight;
		return total;
	}
	
	/**
	 * The specific reference value in the destination currency, or null if none is set: the
	 * weights alone carry no value.
	 */
	public CurrencyValue getReferenceValue(Currency destCurrency, CurrencyAttribute exchangeRates)
	{
		if (specificReferenceValue_ == null)
			return null;
		
		return getCurrencyValInDestCurrency(specificReferenceValue_, destCurrency, exchangeRates);
	}
	
	/**
	 * Returns the holdings as currency values: each weight times the specific reference value, in
	 * the currency of the reference value. For example, a weight of 0.25 and a reference value of
	 * 1000 USD give 250 USD.
	 * 
	 * @throws IllegalStateException if no specific reference value is set
	 */
	public Attribute<CurrencyValue> getCurrencyHoldings()
	{
		if (specificReferenceValue_ == null)
			throw new IllegalStateException("Weight based portfolio " + name + " has no specific reference value");
		
		Attribute<CurrencyValue> currencyHoldings = Attribute.getCurrencyValueInstance(name, description, date, 
				UnitType.CURRENCY, null, myHoldings_.getTags());
		Currency currency = specificReferenceValue_.getCurrency();
		double referenceValue = specificReferenceValue_.getValue();
		for (Map.Entry<Asset, Double> holding : myHoldings_.entrySet())
		{
			currencyHoldings.put(holding.getKey(), new CurrencyValue(currency, holding.getValue() * referenceValue));
		}
		return currencyHoldings;
	}
	
	@Override
	public Attribute<Double> getHoldingsInBaseCurrency(Attribute<CurrencyValue> localPrices, Currency baseCurrency, CurrencyAttribute exchangeRates)
	{
		// The prices are not needed: the value of each holding follows from its weight.
		return getDoubleAttributeInDestCurrency(getCurrencyHoldings(), baseCurrency, exchangeRates);
	}
	
	@Override
	public AbstractPortfolio makeCopy(String name, String desc)
	{		
		WeightBasedPortfolio pf = new WeightBasedPortfolio(name, desc, getDate(), getTags(), myHoldings_.makeCopy());
		pf.setReferenceValueType(getReferenceValueType());
		pf.setSpecificReferenceValue(getSpecificReferenceValue());
		return pf;
	}
}
