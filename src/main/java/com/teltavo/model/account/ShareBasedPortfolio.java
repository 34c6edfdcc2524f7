package com.teltavo.model.account;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.AssetPriceNotFoundException;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.compute.ErrorHandler;
import com.teltavo.model.compute.PortfolioAnalytics;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Portfolio impl that stores the holdings of each asset as a number of shares.
 */
public class ShareBasedPortfolio extends AbstractPortfolio
{
	private static final long serialVersionUID = 1L;
	
	private final Attribute<Double> myHoldings_;
	
	public ShareBasedPortfolio(final String name, 
			final String desc, final LocalDate date, 
			final Set<Tag> tags)
	{
		super(name, desc, date, UnitType.SHARES, tags, Attribute.getDoubleInstance(
				name, desc, date, UnitType.SHARES, null, null));
		// Typed view of the holdings attribute that the superclass stores.
		myHoldings_ = Attribute.cast(holdings_, Double.class);
		myHoldings_.addTag(Tag.HOLDINGS);
	}
	
	/**
	 * Tag.HOLDINGS is not added here. The holdings attribute passed in is used as given.
	 */
	private ShareBasedPortfolio(final String name, final String desc, final LocalDate date, 
			final Set<Tag> tags, final Attribute<Double> holdings)
	{
		super(name, desc, date, UnitType.SHARES, tags, holdings);
		myHoldings_ = Attribute.cast(holdings_, Double.class);
	}
	
	/**
	 * Throws if the asset is already held. A zero holding is not stored.
	 */
	public void addAsset(final Asset asset, final double shares)
	{
		if (myHoldings_.containsAsset(asset))
			throw new IllegalArgumentException("Asset already exists in this portfolio");
		
		if (shares == 0D)
			return;
		
		myHoldings_.put(asset, shares);
	}
	
	@Override
	public boolean removeAsset(Asset asset)
	{
		return myHoldings_.remove(asset) != null;
	}
	
	/**
	 * The reference value in the destination currency, of the portfolio's reference value type
	 * (see {@link PortfolioAnalytics#getReferenceValue}).
	 */
	public CurrencyValue getReferenceValue(Attribute<CurrencyValue> localPrices, Currency destCurrency, 
			CurrencyAttribute exchangeRates, ErrorHandler eh)
	{
		return new CurrencyValue(destCurrency, 
				PortfolioAnalytics.getReferenceValue(this, localPrices, destCurrency, exchangeRates, eh));
	}
	
	/**
	 * The reference value of the given type (the portfolio's own if null) in the destination
	 * currency.
	 */
	public CurrencyValue getReferenceValue(Attribute<CurrencyValue> localPrices, Currency destCurrency, 
			CurrencyAttribute exchangeRates, ReferenceValueType type, ErrorHandler eh)
	{
		return new CurrencyValue(destCurrency, 
				PortfolioAnalytics.getReferenceValue(this, localPrices, destCurrency, exchangeRates, type, eh));
	}
	
	/**
	 * Each holding is valued at its local price, then converted to the base currency.
	 * 
	 * @throws AssetPriceNotFoundException if a held asset has no price
	 */
	@Override
	public Attribute<Double> getHoldingsInBaseCurrency(Attribute<CurrencyValue> localPrices, Currency baseCurrency, CurrencyAttribute exchangeRates)
	{
		Attribute<CurrencyValue> localValues = Attribute.getCurrencyValueInstance(name, description, date, 
				UnitType.CURRENCY, null, myHoldings_.getTags());
		for (Map.Entry<Asset, Double> holding : myHoldings_.entrySet())
		{
			CurrencyValue price = localPrices.get(holding.getKey());
			if (price == null)
				throw new AssetPriceNotFoundException(localPrices, holding.getKey());
			localValues.put(holding.getKey(), new CurrencyValue(price.getCurrency(), price.getValue() * holding.getValue()));
		}
		return getDoubleAttributeInDestCurrency(localValues, baseCurrency, exchangeRates);
	}
	
	@Override
	public AbstractPortfolio makeCopy(String name, String desc)
	{		
		ShareBasedPortfolio pf = new ShareBasedPortfolio(name, desc, getDate(), getTags(), myHoldings_.makeCopy());
		pf.setReferenceValueType(getReferenceValueType());
		pf.setSpecificReferenceValue(getSpecificReferenceValue());
		return pf;
	}
}
