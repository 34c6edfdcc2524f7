package com.teltavo.model.currency;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorAttribute;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <p>
 * Converter can be used to convert a <code>CurrencyValue</code>, <code>Attribute&lt;CurrencyValue&gt;</code>, or <code>Attribute&lt;Double&gt;</code>
 * to a new <code>Currency</code> specified by the user. It also provides a  factory method to calculate a FactorAttribute from two CurrencyAttributes 
 * </p>
 *
 */
public final class Converter {
    
    private Converter() {   }
    
    /**
     * Converts an Attribute&lt;CurrencyValue&gt; to a new Currency
     * @param att the Attribute&lt;CurrencyValue&gt; to be converted
     * @param cur the Currency to convert to
     * @param exchangeRates a CurrencyAttribute containing the exchange rates 
     * @return a converted Attribute&lt;CurrencyValue&gt;
     * 
     * @throws IllegalArgumentException if the unit type of the attribute cannot be converted
     * @throws CurrencyAttributeConstituentNotFoundException if either currency is not found in the map
     */
    public static Attribute<CurrencyValue> convert( Attribute<CurrencyValue> att, Currency cur, CurrencyAttribute exchangeRates ) {
        final UnitType unitType = att.getUnitType();
        if ( !UnitType.CURRENCY_VALUE_UNITS.contains( unitType ) ) {
            throw new IllegalArgumentException( "Cannot convert UnitType "+unitType );
        }
        // The result keeps the source unit type and tags, and its description gains the target
        // currency ID.
        Attribute<CurrencyValue> result = Attribute.getCurrencyValueInstance( att.getName(), att.getDescription()+" converted to "+cur.getID(), att.getDate(), att.getUnitType(), null, null);
        for( Map.Entry<Asset, CurrencyValue> attr : att.entrySet() ) {
            result.put( attr.getKey(), convert( attr.getValue(), cur, exchangeRates ) );
        }
        for ( Tag t : att.getTags() ) {
            result.addTag( t );
        }
        return result;
    }
    
    /**
     * Converts an Attribute&lt;CurrencyValue&gt; to a new Currency and returns a <code>Attribute&lt;Double&gt;</code>
     * @param att the Attribute&lt;CurrencyValue&gt; to be converted
     * @param cur the Currency to convert to
     * @param exchangeRates a CurrencyAttribute containing the exchange rates 
     * @return a converted Attribute&lt;Double&gt;
     * 
     * @throws IllegalArgumentException if the unit type of the attribute cannot be converted
     * @throws CurrencyAttributeConstituentNotFoundException if either currency is not found in the map
     */
    public static Attribute<Double> convertToDouble( Attribute<CurrencyValue> att, Currency cur, CurrencyAttribute exchangeRates ) {
        final UnitType unitType = att.getUnitType();
        if ( !UnitType.CURRENCY_VALUE_UNITS.contains( unitType ) ) {
            throw new IllegalArgumentException( "Cannot convert UnitType "+unitType );
        }
        
        // The result uses the NUMBER unit, so the converted values no longer carry a currency.
        Attribute<Double> result = Attribute.getDoubleInstance( att.getName(), att.getDescription()+" converted to "+cur.getID(), att.getDate(),UnitType.NUMBER,null, null );
        for( Map.Entry<Asset, CurrencyValue> attr : att.entrySet() ) {
            result.put( attr.getKey(), convert( attr.getValue(), cur, exchangeRates ).getValue() );
        }
        for ( Tag t : att.getTags() ) {
            result.addTag( t );
        }
        return result;
    }
    
    /**
     * Converts a CurrencyValue to a new currency
     * @param curVal the CurrencyValue to be converted
     * @param cur the new currency for the CurrencyValue
     * @param exchangeRates a CurrencyAttribute given indicating the exchange rates
     * @return a converted CurrencyValue
     * @throws CurrencyAttributeConstituentNotFoundException if either currency is not found in the map
     */
    public static CurrencyValue convert( CurrencyValue curVal, Currency cur, CurrencyAttribute exchangeRates ) {
        // A value already in the target currency is returned as is, with no rate lookup, so a
        // currency absent from the rates does not throw here.
        if ( curVal.getCurrency().equals( cur ) ) {
            return curVal;
        }
        final double multiplier = getConversionFactor(curVal.getCurrency(), cur, exchangeRates);
        return new CurrencyValue( cur, multiplier*curVal.getValue() );
    }
     
    /**
     * The factor is rate(from) / rate(to), so both rates must share one reference currency, which
     * cancels out. With rates 1.25 and 0.5 the factor is 2.5, and 10 units become 25. A zero rate
     * for toCurrency yields Infinity, not an exception.
     */
    public static double getConversionFactor(Currency fromCurrency, Currency toCurrency, CurrencyAttribute exchangeRates) {
        final Double ex1 = exchangeRates.get( fromCurrency );
        if ( ex1 == null ) {
            throw new CurrencyAttributeConstituentNotFoundException(exchangeRates, fromCurrency);
        }
        final Double ex2 = exchangeRates.get(toCurrency);
        if ( ex2 == null ) {
            throw new CurrencyAttributeConstituentNotFoundException(exchangeRates, toCurrency);
        }
        return ex1 / ex2;
    }
    /**
     * scales a CurrencyAttribute existing of absolute conversion rates to be based on a scales currency specified by the user
     * @param c a CurrencyAttribute to be scaled
     * @param baseCurrency the Currency to scale to, the new conversion factor of this Currenc is positive 1, which is true even if the initial exchange rates are not equal to 1.0
     * @return a newly created scaled CurrencyAttribute 
     * @throws IllegalArgumentException if the attribute is not tagged as EXCHANGE_RATES or does not contain baseCurrency
     */
    public static CurrencyAttribute scaleToCurrency( CurrencyAttribute c, Currency baseCurrency) {
    	// After scaling, the base currency has a rate of exactly 1.0 and every ratio between
    	// currencies is unchanged, so conversion factors stay the same. A base rate of 0.8 gives a
    	// scaling factor of 1.25, which turns a rate of 1.6 into 2.0.
    	if (c.getTags().contains(Tag.EXCHANGE_RATES)) {
    		double scalingfactor = 0.0;
    		Double base = c.get(baseCurrency);
    		if (base!=null) {
    			scalingfactor = 1.0/base;    			
    		} else throw new IllegalArgumentException("Only CurrencyAttributes that contain baseCurrency can be scaled!");
    	Map<Currency, Double> newMap = new TreeMap<Currency, Double>();
    	for (Map.Entry<Currency, Double> e: c.entrySet()) {
    		newMap.put(e.getKey(), e.getValue() * scalingfactor);
    	}
    	// This constructor uses the name as the description, so the source description is not
    	// kept. Tags are copied afterwards.
    	CurrencyAttribute result = new CurrencyAttribute( c.getName(), newMap, c.getDate() );
    	for (Tag t:c.getTags()) {
    		result.addTag(t);
    	}
    	return result;
    	} else throw new IllegalArgumentException("Only CurrencyAttributes that are tagged as EXCHANGE_RATES can be scaled!");
    }
    
    /**
     * <p>
	 * Calculates Factor Returns and makes them FactorAttribute objects. If startValue is not available
	 * for a given Factor the factor is left out; if only endValue is not available it sets the factor
	 * return to zero (0.0). An IllegalStateException is thrown if a startValue is zero while an endValue
	 * is present.
	 * </p> 
     *
     * @param clsName not used
     * @param cumStart cumulative factor values as of the start period for a given risk model.
     * @param cumEnd cumulative factor values as of the end period for a given risk model.
     * @param baseCurrencyFactorID the string name of the factor representing the base currency on which to compute FX orthogonalized factor returns
     * @param currencyFactors a Set of currency factor names existing in the model
     * @return a FactorAttribute containing the period factor returns for each factor in the provided risk model. 
	 * @throws IllegalStateException if the start value of the base currency factor or of a factor is zero.
	 */
	public static FactorAttribute calculateFactorReturnsNew(String clsName, FactorAttribute cumStart, FactorAttribute cumEnd, String baseCurrencyFactorID, Set<String> currencyFactors)	{
			
		//get the factor names
		Set<String> names = new HashSet<String>(cumStart.keySet());
		// Union of both key sets. Names present only in cumEnd are skipped below because their
		// start value is null.
		names.addAll(cumEnd.keySet());
		
		//create the tag set
		Set<Tag> tags = new TreeSet<Tag>();
		tags.add(Tag.FACTOR_RETURNS);
	
		// compute bfc return as fraction over the period specified
		Double bcfStart = cumStart.get(baseCurrencyFactorID);
		Double bcfEnd = cumEnd.get(baseCurrencyFactorID);
		
		// compute the factor returns
		Map<String,Double> frChildren = new HashMap<String,Double>(); // per factor return as relative increase over the period in fraction
		// Stays 0.0 when the base factor is missing from either side, which disables the currency
		// adjustment below.
		double baseCurrencyReturns = 0.0;
		if (bcfStart!=null && bcfEnd!=null) {
			if (bcfStart==0.0) throw new IllegalStateException("cumulative returns for base currency factor in specifed period are unbounded!");
			// This is gross growth, not a return. For example, 1.02/1.00 gives 1.02.
			baseCurrencyReturns = (bcfEnd)/bcfStart;
		}
		for(String s : names) {
			Double startValue = cumStart.get(s);
			Double endValue = cumEnd.get(s);
			if (startValue != null ) { // we have to have startValue, because if it's null we can't calculate returns
				if (endValue != null) {
					// if both values are present
					if (startValue == 0.0) 
						throw new IllegalStateException("cumulative returns for factor "+s+" in specifed period are unbounded!");
					//factor return is relative difference between the cumEnd and cumStart
					double w = (endValue)/startValue;
					// Currency factors are taken relative to the base currency's growth. For
					// 1.05/1.00 against a base of 1.02/1.00 the return is 1.05/1.02 - 1 ≈ 0.0294.
					// The base factor itself comes out as 0 if it is in currencyFactors. Without
					// base data, or with a zero base end value, no adjustment is made.
					if (currencyFactors.contains(s) && baseCurrencyReturns != 0.0) w = w / baseCurrencyReturns;
					// Subtracting one turns the gross ratio into a fractional return.
					frChildren.put(s, w-1);
				} else {
					// set factor return to zero if endValue is missing
					frChildren.put(s, 0.0);
				}
			}
		}
		// The result takes cumStart's name, description and date, but its only tag is
		// FACTOR_RETURNS.
		return new FactorAttribute(cumStart.getName(),cumStart.getDescription(),cumStart.getDate(), frChildren,tags );
	}
	
    /**
     * Gets the matching Currency in a CurrencyAttribute for a factor exposure Attribute
     * @param a the Attribute&lt;Double&gt; of currency factor exposures
     * @param ex the CurrencyAttribute that contains the exchange rates
     * @return the Currency that is mapped to the factor attribute
     */
    public static Currency getCurrencyFromFactor( Attribute<Double> a, CurrencyAttribute ex ) {
        // Only attributes tagged CURRENCY_FACTOR match, and the match is by name suffix. The first
        // hit in key set iteration order wins, and null is returned if nothing matches.
        if ( a.getTags().contains( Tag.CURRENCY_FACTOR ) ) {
            for ( Currency c : ex.keySet() ) {
                if ( a.getName().endsWith( c.getID() ) ) {
                    return c;
                }
            }
        }
        return null;
    }
    /**
     * Gets the currency with the name from a set of currencies. Performs a case insensitive search.
     * @param name the name of the currency 
     * @param currencies the set of currencies
     * @return The currency with the matching name. Null if a matching currency is not found.
     */
    public static Currency getCurrencyByName(String name, Set<Currency> currencies) {
    	// Linear scan that returns the first case-insensitive match, or null if none matches.
    	for (Currency c: currencies) {
    		if (c.getID().equalsIgnoreCase(name)) {
    				return c;
    		}
    	}
    	return null;
    }
    /**
     * Returns the Asset ID that can be used to create a CSH asset for the currency provided
     * @param c the currency for which the cash asset is needed 
     * @return the asset ID of the cash asset
     */
    public static String getCurrencyAssetID(Currency c) {
    	// For a currency with ID USD this gives "CSH_USD__".
    	return "CSH_"+c.getID()+"__";
    }
    
}
