package com.teltavo.model.account;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetCollection;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.compute.ErrorHandler;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Base class to represent a portfolio.
 * 
 * Each portfolio carries the units in which it is specified.
 */

public abstract class AbstractPortfolio extends TaggableElement implements
		AssetCollection {

	private static final long serialVersionUID = 1L;

	// error messages
	private static final String NO_DEST_CURRENCY = "Destination currency cannot be null";
	private static final String NO_EXCHANGE_RATES = "Exchange rates cannot be null";
	private static final String NO_ATTRIBUTE = "Attribute cannot be null";

	/**
	 * Not checked for null in the constructor. All asset queries below delegate to this, so a null
	 * holdings makes them throw NullPointerException.
	 */
	protected final Attribute<?> holdings_;
	protected CurrencyValue specificReferenceValue_;
	private ReferenceValueType referenceValueType_;
	/**
	 * Fixed at construction and not checked, so it may be null.
	 */
	private final UnitType unitType_;

	protected AbstractPortfolio(String name, String desc, LocalDate effDate,
			UnitType unitType, Set<Tag> tags, Attribute<?> holdings) {
		super(name, desc, effDate, tags);
		unitType_ = unitType;
		holdings_ = holdings;
		// Every portfolio starts as NET_VALUE until setReferenceValueType is called.
		referenceValueType_ = ReferenceValueType.NET_VALUE;
	}

	public UnitType getUnitType() {
		return unitType_;
	}

	public void setSpecificReferenceValue(CurrencyValue specificReferenceValue) {
		this.specificReferenceValue_ = specificReferenceValue;
	}

	public CurrencyValue getSpecificReferenceValue() {
		return specificReferenceValue_;
	}

	public ReferenceValueType getReferenceValueType() {
		return referenceValueType_;
	}

	public void setReferenceValueType(ReferenceValueType referenceValueType) {
		this.referenceValueType_ = referenceValueType;
	}

	/**
	 * Get a copy of the holdings in the units specified by the portfolio.
	 */
	public Attribute<?> getHoldings() {
		return holdings_.makeCopy();
	}

	/**
	 * Get the holdings in base currency.
	 */
	public abstract Attribute<Double> getHoldingsInBaseCurrency(
			Attribute<CurrencyValue> localValues, Currency destCurrency,
			CurrencyAttribute exchangeRates);

	/*
	 * Interface implementations
	 */
	@Override
	public SortedSet<Asset> getAssets() {
		return holdings_.getAssets();
	}

	@Override
	public int getAssetCount() {
		return holdings_.getAssetCount();
	}

	@Override
	public boolean containsAsset(final Asset asset) {
		return holdings_.containsAsset(asset);
	}

	@Override
	public boolean containsAssets(final Set<Asset> assets) {
		return holdings_.containsAssets(assets);
	}

	/**
	 * Remove a given asset from the portfolio.
	 * 
	 * @param asset
	 * @return true if asset was removed, otherwise false.
	 */
	public abstract boolean removeAsset(Asset asset);

	public abstract AbstractPortfolio makeCopy(String name, String desc);

	/**
	 * Convert a <code>CurrencyValue</code> to the destination currency using exchange
	 * rates.
	 * 
	 * @param localVal
	 * @param destCurrency
	 * @param exchangeRates
	 * @return
	 */
	protected final CurrencyValue getValInDestCurrency(CurrencyValue localVal,
			Currency destCurrency, CurrencyAttribute exchangeRates) {
		// Only destCurrency and exchangeRates are checked. Whatever happens with a null localVal
		// is left to Converter.
		if (destCurrency == null) {
			throw new IllegalArgumentException(NO_DEST_CURRENCY);
		}
		if (exchangeRates == null) {
			throw new IllegalArgumentException(NO_EXCHANGE_RATES);
		}
		return Converter.convert(localVal, destCurrency, exchangeRates);
	}

	/**
	 * Get a <code>CurrencyValue</code> expressed in a destination currency. If necessary
	 * it uses exchange rates to convert the value to the destination currency.
	 * 
	 * @param localVal
	 * @param destCurrency
	 * @param exchangeRates
	 * @return
	 */
	protected final CurrencyValue getCurrencyValInDestCurrency(
			CurrencyValue localVal, Currency destCurrency,
			CurrencyAttribute exchangeRates) {
		// Same checks and the same conversion as getValInDestCurrency, so both return the same
		// result for the same arguments.
		if (destCurrency == null) {
			throw new IllegalArgumentException(NO_DEST_CURRENCY);
		}
		if (exchangeRates == null) {
			throw new IllegalArgumentException(NO_EXCHANGE_RATES);
		}
		return Converter.convert(localVal, destCurrency, exchangeRates);
	}

	/**
	 * Convert a <code>CurrencyAttribute</code> to a destination currency using exchange
	 * rates.
	 * 
	 * @param localAttribute
	 * @param destCurrency
	 * @param exchangeRates
	 * @return
	 */
	protected final Attribute<CurrencyValue> getAttributeInDestCurrency(
			Attribute<CurrencyValue> localAttribute, Currency destCurrency,
			CurrencyAttribute exchangeRates) {
		// Checked first, so when all three arguments are null the message names the attribute.
		if (localAttribute == null) {
			throw new IllegalArgumentException(NO_ATTRIBUTE);
		}
		if (destCurrency == null) {
			throw new IllegalArgumentException(NO_DEST_CURRENCY);
		}
		if (exchangeRates == null) {
			throw new IllegalArgumentException(NO_EXCHANGE_RATES);
		}

		return Converter.convert(localAttribute, destCurrency, exchangeRates);
	}

	/**
	 * Convert a currency attribute to double values in a destination currency using
	 * exchange rates.
	 * 
	 * @param localAttribute
	 * @param destCurrency
	 * @param exchangeRates
	 * @return
	 */
	protected final Attribute<Double> getDoubleAttributeInDestCurrency(
			Attribute<CurrencyValue> localAttribute, Currency destCurrency,
			CurrencyAttribute exchangeRates) {
		// Same argument order and checks as getAttributeInDestCurrency. Only the Converter method
		// differs, giving plain doubles.
		if (localAttribute == null) {
			throw new IllegalArgumentException(NO_ATTRIBUTE);
		}
		if (destCurrency == null) {
			throw new IllegalArgumentException(NO_DEST_CURRENCY);
		}
		if (exchangeRates == null) {
			throw new IllegalArgumentException(NO_EXCHANGE_RATES);
		}

		return Converter.convertToDouble(localAttribute, destCurrency,
				exchangeRates);
	}

	protected enum ResultType {
		NET, LONG, SHORT, ABSOLUTE
	};

	/**
	 * Computes the reference value of the given portfolio
	 * 
	 * @param localPrices
	 * @param destCurrency
	 * @param exchangeRates
	 * @param eh
	 * @return
	 */
	public CurrencyValue computeReferenceValue(
			final Attribute<CurrencyValue> localPrices,
			final Currency destCurrency, final CurrencyAttribute exchangeRates,
			ErrorHandler eh) {
		// Remains null when the portfolio is none of the three handled subclasses. Only the
		// share-based branch uses localPrices and eh; the other two ignore them.
		CurrencyValue retVal = null;
		// First we need to determine the type of the sub class and then proceed with it.
		if (this instanceof CurrencyBasedPortfolio) {
			CurrencyBasedPortfolio cbfolio = (CurrencyBasedPortfolio) this;
			retVal = cbfolio.getReferenceValue(destCurrency, exchangeRates);
		} else if (this instanceof ShareBasedPortfolio) {
			ShareBasedPortfolio sbfolio = (ShareBasedPortfolio) this;
			retVal = sbfolio.getReferenceValue(localPrices, destCurrency,
					exchangeRates, eh);
		} else if (this instanceof WeightBasedPortfolio) {
			WeightBasedPortfolio wbfolio = (WeightBasedPortfolio) this;
			retVal = wbfolio.getReferenceValue(destCurrency, exchangeRates);
		}
		return retVal;

	}

	/**
	 * Computes the reference value of the given portfolio
	 * 
	 * @param localPrices
	 * @param destCurrency
	 * @param exchangeRates
	 * @param type
	 * @param eh
	 * @return
	 */
	public CurrencyValue computeReferenceValue(
			final Attribute<CurrencyValue> localPrices,
			final Currency destCurrency, final CurrencyAttribute exchangeRates,
			ReferenceValueType type, ErrorHandler eh) {
		// The weight-based branch makes the same call as the overload without a type, so type has
		// no effect for weight-based portfolios.
		CurrencyValue retVal = null;
		// First we need to determine the type of the sub class and then proceed with it.
		if (this instanceof CurrencyBasedPortfolio) {
			CurrencyBasedPortfolio cbfolio = (CurrencyBasedPortfolio) this;
			retVal = cbfolio.getReferenceValue(destCurrency, exchangeRates, type);
		} else if (this instanceof ShareBasedPortfolio) {
			ShareBasedPortfolio sbfolio = (ShareBasedPortfolio) this;
			retVal = sbfolio.getReferenceValue(localPrices, destCurrency,
					exchangeRates, type, eh);
		} else if (this instanceof WeightBasedPortfolio) {
			WeightBasedPortfolio wbfolio = (WeightBasedPortfolio) this;
			retVal = wbfolio.getReferenceValue(destCurrency, exchangeRates);
		}
		return retVal;

	}

}
