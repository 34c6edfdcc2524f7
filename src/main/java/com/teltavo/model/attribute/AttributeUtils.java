package com.teltavo.model.attribute;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

/**
 * This class contains utility methods for retrieving and manipulating attributes
 */

public final class AttributeUtils {

	/**
	 * This delimiter is used to separate the namespace from the attribute name.
	 */
	public static final String ATTRIBUTE_PREFIX_DELIMITER = ".";

	/**
	 * This private constructor prevents direct instantiation.
	 */
	private AttributeUtils() {
	}

	public static void addAttributes(Set<Attribute<?>> addTos, Set<? extends Attribute<?>> toAdds) {
		for (Attribute<?> toAdd : toAdds) {
			Attribute<?> b = getAttributeByName(addTos, toAdd.getName());
			if (b == null) {
				addTos.add(toAdd.makeCopy());
			} else {
				// Same-named attributes are merged: toAdd's values overwrite b's for shared
				// assets, and assets only in b keep their values.
				mergeAttributes(toAdd, b);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T, U> void mergeAttributes(Attribute<T> src, Attribute<U> tgt) {
		// A unit type mismatch throws IllegalStateException; matching unit types are what make the
		// unchecked cast below hold.
		Preconditions.checkState(src.getUnitType().equals(tgt.getUnitType()));
		Attribute<U> srcU = (Attribute<U>) src;
		tgt.putAll(srcU);
	}

	public static <T, U> void mergeAttributes(Attribute<T> attr1,
											  Attribute<U> attr2,
											  Set<Asset> assetUniverse) {
		Preconditions.checkState(attr1.getUnitType().equals(attr2.getUnitType()));		
		Attribute<T> attrTwo = (Attribute<T>) attr2;
		// After this, attr1 holds attr2's value for every asset of attr2; assets of the universe
		// absent from attr2 are dropped from attr1, while attr1's assets outside the universe are
		// kept.
		Set<Asset> assetsToRemove = new HashSet<Asset>(assetUniverse);
		assetsToRemove.removeAll(attrTwo.keySet());
		attr1.removeAll(assetsToRemove);		
		attr1.putAll(attrTwo);
	}

	public static void addAttributesAndTags(Set<Attribute<?>> addTos, Set<? extends Attribute<?>> toAdds) {
		for (Attribute<?> toAdd : toAdds) {
			Attribute<?> b = getAttributeByName(addTos, toAdd.getName());
			if (b == null) {
				addTos.add(toAdd.makeCopy());
			} else {
				// Clearing first means b ends with exactly toAdd's values, unlike addAttributes,
				// which keeps b's assets that toAdd lacks. Tags are only added, never removed.
				b.clear();
				mergeAttributes(toAdd, b);
				addAttributeTags(toAdd, b);
			}
		}
	}

	public static void addAttributeTags(Attribute<?> srcAttr, Attribute<?> trgAttr) {
		for (Tag t : srcAttr.getTags()) {
			trgAttr.addTag(t);
		}
	}

	/**
	 * Convenience method to fetch a particular Attribute from a collection of
	 * Attributes.
	 * 
	 * @param s - Set of Attribute elements.
	 * @param name - names of the Attribute
	 * @return Attribute matching the specified name
	 */
	public static Attribute<?> getAttributeByName(Set<? extends Attribute<?>> s, String name) {
		for (Attribute<?> a : s) {
			// Names match case-insensitively, and the first match wins; null is returned when
			// there is none.
			if (a.getName().equalsIgnoreCase(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Convenience method to fetch a set of Attributes with a particular prefix
	 * from a set of Attributes
	 * 
	 * @param prefix prefix to check on the start of each attribute's name.
	 * @param from collection of attributes to check
	 * @return new set containing all attributes from 'from' whose name starts
	 *         with 'prefix', or the empty set if no such attributes exist
	 */
	public static SortedSet<Attribute<?>> getAttributesWithPrefix(String prefix, SortedSet<? extends Attribute<?>> from) {

		SortedSet<Attribute<?>> s = new TreeSet<Attribute<?>>();
		for (Attribute<?> a : from) {
			// Unlike the lookup by name, this prefix match is case-sensitive.
			if (a.getName().startsWith(prefix)) {
				s.add(a);
			}
		}

		return s;
	}

	/**
	 * Check if 2 Attributes are equal, check if all elements are the same
	 * including double values and Currency values
	 */
	@SuppressWarnings("unchecked")
	public static boolean areEqual(Attribute<?> a1, Attribute<?> a2) {
		if (!(a1.getName().equalsIgnoreCase(a2.getName()))) {
			return false;
		}

		if (!a1.getDescription().equals(a2.getDescription())) {
			return false;
		}

		if (!areDatesEqual(a1.getDate(), a2.getDate())) {
			return false;
		}

		if (!a1.getUnitType().equals(a2.getUnitType())) {
			return false;
		}

		if (!a1.getTags().equals(a2.getTags())) {
			return false;
		}

		// Comparing counts first is a cheap early exit before the asset sets are compared.
		if (a1.getAssetCount() != a2.getAssetCount()) {
			return false;
		}

		if (!(a1.getAssets().equals(a2.getAssets()))) {
			return false;
		}
		// Now we know both attributes have the same assets
		// Check if they have the same elements for each asset
		return haveEqualAttrs(a1, a2);

	}

	private static boolean areDatesEqual(LocalDate date1, LocalDate date2) {
		// Two null dates count as equal; exactly one null counts as unequal.
		if (date1 == date2) {
			return true;
		}
		if (date1 != null) {
			return date1.equals(date2);
		}
		return false;
	}

	public static boolean firstContainsSecond(Attribute<?> first, Attribute<?> second) {
		if (!(first.getName().equalsIgnoreCase(second.getName()))) {
			return false;
		}

		if (!first.getDate().equals(second.getDate())) {
			return false;
		}

		if (!first.getUnitType().equals(second.getUnitType())) {
			return false;
		}

		if (!first.getTags().equals(second.getTags())) {
			return false;
		}

		// The asset count must be strictly smaller, so two identical attributes return false.
		// Unlike areEqual, the dates are compared with equals directly.
		if (!(first.getAssetCount() < second.getAssetCount())) {
			return false;
		}

		if (!(second.getAssets().containsAll(first.getAssets()))) {
			return false;
		}

		return haveEqualAttrs(first, second);
	}

	/**
	 * haveEqualAttrs Method. Checks to see if two attributes are equivalent.
	 * This method assumes that the two attributes have the same unit types (so
	 * for each asset in a1 the element has the same class as a2) We assume a
	 * double attribute has the same value if it's less than epsilon different.
	 * String and CurrencyValue elements are compared with their equals
	 * methods; elements of other types are not compared.
	 */
	@SuppressWarnings("unchecked")
	private static boolean haveEqualAttrs(Attribute<?> a1, Attribute<?> a2) {
		// Now we know both attributes have the same assets
		// Check if they have the same elements for each asset
		for (Asset a : a1.getAssets()) {
			double epsilon = 1.0e-14;
			Object aVal = a1.get(a);
			// The type is taken from a1's value only and a2's value is cast to it, which relies on
			// both attributes having the same unit type; a2 must also hold every asset of a1.
			if (aVal instanceof Double) {
				double d1 = (Double) a1.get(a);
				double d2 = (Double) a2.get(a);
				// The tolerance is absolute, not relative. Near 1.0 it allows a few units of
				// rounding, but near 1e6 adjacent doubles are already about 1.2e-10 apart, so
				// there the test is effectively exact.
				if (Math.abs(d1 - d2) > epsilon) {
					return false;
				}
			}
			if (aVal instanceof String) {
				String s1 = (String) a1.get(a);
				String s2 = (String) a2.get(a);
				if (!s1.equals(s2)) {
					return false;
				}
			}
			if (aVal instanceof CurrencyValue) {
				CurrencyValue cv1 = (CurrencyValue) a1.get(a);
				CurrencyValue cv2 = (CurrencyValue) a2.get(a);
				if (!cv1.equals(cv2)) {
					return false;
				}
			}
		}
		return true;
	}

	public static SortedSet<Currency> getCurrencies(Attribute<CurrencyValue> a) {
		SortedSet<Currency> currencies = new TreeSet<Currency>();
		for (CurrencyValue cv : a.values()) {
			currencies.add(cv.getCurrency());
		}
		return currencies;
	}

	/***
	 * Computes pointwise product (new attribute whose components are the products of components of the two old attributes)
	 */
	public static <T> Map<T, Double> computePointwiseProduct(Map<T, Double> a, Map<T, Double> b) {
		Map<T, Double> ppd = Maps.newHashMap();
		// A null map yields an empty result rather than an exception.
		if (a == null || b == null)
			return ppd;
		Map<T, Double> attr1 = a;
		Map<T, Double> attr2 = b;

		if (a.size() > b.size()) {
			attr1 = b;
			attr2 = a;
		}

		// Looping over the smaller map gives the same result with fewer lookups; only keys present
		// in both maps appear in the result.
		for (Entry<T, Double> entry : attr1.entrySet()) {
			if (attr2.get(entry.getKey()) != null) {
				ppd.put(entry.getKey(),
						entry.getValue() * attr2.get(entry.getKey()));
			}
		}

		return ppd;
	}
	

	/***
	 * Computes pointwise division (new attribute whose components are the quotients of components of the two old attributes)
	 */
	public static <T> Map<T, Double> computePointwiseDivision(Map<T, Double> a, Map<T, Double> b) {
		Map<T, Double> ppd = Maps.newHashMap();
		if (a == null || b == null)
			return ppd;
		
		for (Entry<T, Double> entry : a.entrySet()) {
			T asset = entry.getKey();
			Double d = b.get(asset);
			Preconditions.checkNotNull(d, "division by null not allowed");
			// Every key of a must have a value in b whose magnitude exceeds 1e-6, so 5e-7 is
			// rejected; keys only in b are ignored. A failure throws and no partial result is
			// returned.
			Preconditions.checkArgument(Math.abs(d) > 1e-6, "division by zero not allowed");
			ppd.put(asset, entry.getValue() / d);
		}
		return ppd;
	}
	
	/**
	 * Creates a list of attributes that represent Equal buckets 
	 * @param sourceAttribute  Asset by Asset attribute that is the source for the buckets
	 * @param bucketNames	 Names of the buckets
	 * @param desc			Description of the buckets
	 * @param date          Date of the buckets
	 * @param baseCurrency	Currency to which the values should be converted, only useful for AssetByCurrencyValue attributes
	 * @param exchangeRate  CurrencyAttribute containing the exchange rate to convert the values
	 */
	public static List<Attribute<Double>> getEqualBuckets(Attribute<?> sourceAttribute,
														List<String> bucketNames,
														String desc, 
														LocalDate date,
														Currency baseCurrency,
														CurrencyAttribute exchangeRate) {
		
		if ((bucketNames == null) || bucketNames.isEmpty()) {
			throw new IllegalArgumentException("Bucket names should not be empty");
		}

		int numBuckets = bucketNames.size();
		List<Attribute<Double>> buckets = new ArrayList<Attribute<Double>>(numBuckets);
		
		// Get a Double attribute from the source Attribute's asset Map 
		Attribute<Double> attribute = getConvertedSourceAttribute(sourceAttribute, baseCurrency, exchangeRate);
		
		List<Entry<Asset, Double>> entryList = new ArrayList<Entry<Asset, Double>>(attribute.entrySet());
		Collections.sort(entryList, new Comparator<Entry<Asset, Double>>() {
            @Override
            public int compare(Entry<Asset, Double> a, Entry<Asset, Double> b) {
                return Double.compare(a.getValue(), b.getValue());
            }
        });
		
		List<Double> bucketPercents = getEqualBucketPercentages(numBuckets);

		for (int i = 0; i < numBuckets; i++) {
			Attribute<Double> bucket = Attribute.getDoubleInstance(bucketNames.get(i), desc, date, UnitType.NUMBER);
			buckets.add(bucket);
			double minPercent = bucketPercents.get(i);
			double maxPercent = bucketPercents.get(i+1);
			double minVal = (entryList.size()*minPercent)/100.0;
			double maxVal = (entryList.size()*maxPercent)/100.0;
			int minIndex = (int) Math.floor(minVal);
			int maxIndex = (int) Math.floor(maxVal);
			// Percentages are rounded to 8 places, so a boundary that should be whole can land
			// just below it. With 3 entries and 3 buckets, minVal for the second bucket is
			// 3*33.33333333/100 = 0.9999999999, which floors to 0; a fractional part above 0.99 is
			// pushed up to 1 so each bucket gets one entry.
			if(1+minIndex-minVal < 0.01){
				minIndex++;
			}
			if(1+maxIndex-maxVal < 0.01){
				maxIndex++;
			}					
			// Bucket i ends at the same index bucket i+1 starts from, both computed the same way,
			// so every asset lands in exactly one bucket. Buckets are cut by rank, so assets with
			// equal values may be split across two buckets.
			for(;minIndex < maxIndex; minIndex++){
				Entry<Asset,Double> entry = entryList.get(minIndex);
				bucket.put(entry.getKey(), 1.0);
			}
		}
		return buckets;
	}

	/**
	 * Get bucket percentages for equally spaced buckets
	 */
	private static List<Double>getEqualBucketPercentages(int numBuckets){
		List<Double> cutOffValues = new ArrayList<Double>();		
		cutOffValues.add(0.0);
		for ( double i = 0.0; i < numBuckets; i++) {			
			// Yields numBuckets + 1 cut-offs rounded HALF_UP to 8 places, e.g. for 3 buckets: 0,
			// 33.33333333, 66.66666667, 100.0. The caller reads index i+1, so the leading 0.0 is
			// required.
			cutOffValues.add( new BigDecimal(100.0*(i+1.0)).divide(new BigDecimal(numBuckets),8,RoundingMode.HALF_UP).doubleValue());
		}

		return cutOffValues;
	}

	/**
	 * Creates a list of attributes that represent buckets
	 * @param sourceAttribute  Asset by Asset attribute that is the source for the buckets
	 * @param cutOffValues     Values that would represent the divide between two buckets.  
	 * 						   Bucket 1 is everything less than cutoffValue 1, bucket2 is everything from cutoffvalue1 to 
	 * 						   cutoffvalue2 and so on.
	 * @param bucketNames	 Names of the buckets
	 * @param desc			Description of the buckets
	 * @param date          Date of the buckets
	 * @param baseCurrency	Currency to which the values should be converted, only useful for AssetByCurrencyValue attributes
	 * @param exchangeRate  CurrencyAttribute containing the exchange rate to convert the values
	 */
	public static List<Attribute<Double>> getCutOffBuckets(Attribute<?> sourceAttribute,
														   List<Double>cutOffValues,
														   List<String> bucketNames,
														   String desc, 
														   LocalDate date,
														   Currency baseCurrency,
														   CurrencyAttribute exchangeRate) {
		
		if ((bucketNames == null) || bucketNames.isEmpty()) {
			throw new IllegalArgumentException("Bucket names should not be empty");
		}

		if ((cutOffValues == null) || cutOffValues.isEmpty()) {
			throw new IllegalArgumentException("CutOff values should not be empty");
		}

		int numBuckets = bucketNames.size();
		List<Attribute<Double>> buckets = new ArrayList<Attribute<Double>>(numBuckets);

		// With n cut-offs there are n + 1 buckets, e.g. cut-offs [0, 10] need three names.
		if(numBuckets != cutOffValues.size() +1){
			throw new IllegalArgumentException("Number of bucket names should be one greater than number of cutoff values");	
		}
				
		// Get a Double attribute from the source Attribute's asset Map 
		Attribute<Double> attribute = getConvertedSourceAttribute(sourceAttribute, baseCurrency, exchangeRate);
		
		List<Entry<Asset, Double>> entryList = new ArrayList<Entry<Asset, Double>>(attribute.entrySet());
	
		//Sanity Check.  Cutoff values should be in ascending order
		checkCutOffValuesOrder(cutOffValues);

		double prevVal = Double.NEGATIVE_INFINITY;

		for (int i = 0; i < numBuckets; i++) {
			Attribute<Double> bucket = Attribute.getDoubleInstance(bucketNames.get(i), desc, date, UnitType.NUMBER);
			buckets.add(bucket);

			double val = 0.0;
			boolean lastBucket = true;

			if(i != numBuckets - 1){
				val = cutOffValues.get(i);
				lastBucket = false; 
			}			

			for(Entry<Asset,Double>entry : entryList){
				if(lastBucket){
					val = Double.POSITIVE_INFINITY;
				}
				// Buckets are half-open: bucket i takes values in [cutOff[i-1], cutOff[i]), the
				// first starting at negative infinity and the last ending at positive infinity.
				// With cut-offs [0, 10], -5 goes to the first bucket, 0 to the second and 10 to
				// the third. NaN values match no bucket.
				if(entry.getValue() >= prevVal && entry.getValue() < val){
					bucket.put(entry.getKey(), 1.0);
				}
			}	

			prevVal = val;
		}

		return buckets;
	}

	/**
	 * Utility method to ensure that the cutOff values are in strictly ascending order
	 */
	public static void checkCutOffValuesOrder(List<Double>cutOffValues){
		
		double prevVal = Double.NEGATIVE_INFINITY;

		for(Double val : cutOffValues){
			// Equal neighbours are rejected too, since they would produce a bucket that can never
			// hold anything.
			if(val <= prevVal){
				throw new IllegalArgumentException("Cutoff values should be in ascending order");
			}
				
			prevVal = val;
		}
		
	}

	/**
	 * Utility method to retrieve a Double Attribute that can be used as the source for the attributes
	 * @param sourceAttribute The initial source attribute of generic type
	 * @param baseCurrency If the sourceAttribute is of currency type and we need to convert the values, this should contain the base currency
	 * @param exchangeRate If the sourceAttribute is of currency type and we need to convert the values, this should have the exchange rate
	 * @return Returns a Double type Attribute that can be used as the source for the buckets.  This can be either the original source if its 
	 * of double type or the converted source if its of currency type
	 */
	private static Attribute<Double> getConvertedSourceAttribute(Attribute<?> sourceAttribute,
																Currency baseCurrency,
																CurrencyAttribute exchangeRate){
		Attribute<Double> attribute = null;
		
		// Currency-valued sources need baseCurrency and exchangeRate; double-valued sources ignore
		// them; any other unit type throws.
		if(UnitType.CURRENCY_VALUE_UNITS.contains(sourceAttribute.getUnitType()) ){
			// Convert to a Double Attribute
			attribute = convertCurrencyValueAttribute(sourceAttribute, baseCurrency, exchangeRate);
		} else if(UnitType.DOUBLE_UNITS.contains(sourceAttribute.getUnitType()) ){
			attribute =  Attribute.cast(sourceAttribute, Double.class);
		} else {
			throw new IllegalArgumentException("Can only do buckets on double or currency value attributes");
		}
		
		return attribute;
	}
	
	/**
	 * Method that returns a list of Attributes.  Each Attribute is a bucket of its own.  A unique bucket is created for each unique value of the source attribute
	 * @param sourceAttribute  The source attribute to create the unique buckets on
	 * @param bucketNamesPrefix  The prefix to be used to name each of the buckets.  Each bucket name will be dervied off this prefix and the unique value it represents
	 * @param desc Description of the bucket
	 * @param date Date of the bucket
	 * @param baseCurrency If the source is of CurrencyValue type, this is the base currency to which it should be converted for the bucket
	 * @param exchangeRate  If the source is of CurrencyValue type, this is the exchange rate to convert this
	 * @return  Returns a List of Attributes, one for each unique value of the source attribute
	 */
	public static List<Attribute<Double>> getUniqueBuckets(Attribute<?> sourceAttribute, 
														   String bucketNamesPrefix, 
														   String desc, 
														   LocalDate date,
														   Currency baseCurrency,
														   CurrencyAttribute exchangeRate) {
		
		if ((bucketNamesPrefix == null)) {
			throw new IllegalArgumentException("Bucket names prefix should not be null");
		}
		
		Map<Object,Attribute<Double>> buckets = new HashMap<Object, Attribute<Double>>();
		Attribute<?> attribute = sourceAttribute;

		// Only currency-valued sources are converted; any other value type is bucketed as it is.
		if(UnitType.CURRENCY_VALUE_UNITS.contains(sourceAttribute.getUnitType()) ){
			attribute = convertCurrencyValueAttribute(sourceAttribute, baseCurrency, exchangeRate);
		} 
		
		List<Entry<Asset, ?>> entryList = new ArrayList<Entry<Asset, ?>>(attribute.entrySet());
		Collections.sort(entryList, new Comparator<Entry<Asset, ?>>() {
            @Override
            public int compare(Entry<Asset, ?> a, Entry<Asset, ?> b) {

            	// All values are assumed to share one type; a Double compared with a non-Double
            	// raises ClassCastException.
            	if(a.getValue() instanceof Double){
            		return Double.compare((Double)a.getValue(), (Double)b.getValue());    
            	} else {
            		// Will get some weird sorting because of number values for Strings.  Will sort by first digit.  Anything better would get really complicated.
            		return a.getValue().toString().compareTo(b.getValue().toString());
            	}
            }
        });

		for (Entry<Asset, ?> entry : entryList) {
			Object value = entry.getValue();
			// Buckets are keyed by the value itself through equals and hashCode, and named by the
			// prefix plus the value's toString.
			Attribute<Double> bucket = buckets.get(value);
			if(bucket == null){
				bucket = Attribute.getDoubleInstance(bucketNamesPrefix+value, desc, date, UnitType.NUMBER);
				buckets.put(value,bucket);
			}
			
			bucket.put(entry.getKey(), 1.0);
		}
		
		//If the source has no values, create an empty bucket
		if(buckets.isEmpty()){
			Attribute<Double> bucket = Attribute.getDoubleInstance(bucketNamesPrefix+"EMPTY", desc, date, UnitType.NUMBER);
			buckets.put("EMPTY",bucket);
		}
		
		return new ArrayList<Attribute<Double>>(buckets.values());
	}

	/**
	 * Utility method to convert CurrencyValue to Double type so that we can use it to compute buckets
	 */
	private static Attribute<Double> convertCurrencyValueAttribute(Attribute<?> sourceAttribute,
																	Currency baseCurrency,
																 CurrencyAttribute exchangeRate){
		if ((baseCurrency == null) || (exchangeRate == null) ) {
			throw new IllegalArgumentException("Need base currency and exchange rate to bucketize currency value attributes");
		} 
		Attribute<CurrencyValue> currValAttribute = Attribute.cast(sourceAttribute, CurrencyValue.class);
		return Converter.convertToDouble(currValAttribute, baseCurrency, exchangeRate);
	}
	
	public static double getSumOfElements(Map<?, Double> attr) {
		// An empty map sums to 0.0.
		double d = 0.0;
		for (Double val : attr.values()) {
			d += val.doubleValue();
		}
		return d;
	}

	public static <T> double computeInnerProduct(Map<T, Double> a, Map<T, Double> b, Set<T> baseSet) {

		Map<T, Double> small = a;
		Map<T, Double> big = b;
		// Swapping lets the loop run over the smaller map; only keys present in both contribute.
		if (a.size() > b.size()) {
			small = b;
			big = a;
		}

		// A null baseSet means every common key counts; otherwise keys outside baseSet are
		// excluded.
		if (baseSet == null) {
			return computeInnerProductNoBaseSet(small, big);
		} 

		return computeInnerProductInternal(small, big, baseSet);
		
	}

	private static <T> double computeInnerProductNoBaseSet(Map<T, Double> small, Map<T, Double> big ){
		double ipd = 0;
		for (Entry<T, Double> entry : small.entrySet()) {
			Double val = big.get(entry.getKey());
			if (val != null) {
				ipd += entry.getValue() * val;
			}
		}
		return ipd;
	}
	
	private static <T> double computeInnerProductInternal(Map<T, Double> small, Map<T, Double> big, Set<T> baseSet) {
		double ipd = 0;
		// first scenario: more elements in the baseSet
		if (baseSet.size() > small.size()) {
			for (Iterator<Entry<T, Double>> itr = small.entrySet().iterator(); itr.hasNext();) {
				Entry<T, Double> entry = itr.next();
				if (baseSet.contains(entry.getKey())) {
					Double val = big.get(entry.getKey());
					if (val != null) {
						ipd += entry.getValue() * val;
					}
				}
			}
		} 
		// second scenario: at least as many elements in the small
		else {
			for (T key : baseSet) {
				Double d1 = small.get(key);
				if (d1 != null) {
					Double d2 = big.get(key);
					if (d2 != null) {
						ipd += d1 * d2;
					}
				}
			}
		}
		return ipd;

	}

	/**
	 * Computes a += c * b (i.e. a = a + c * b) in place.
	 * @param a   The first Attribute, to which c * b is added. Will be modified by the method
	 * @param b   The second Attribute to be scaled and added to a
	 * @param c   The scalar
	 */
	public static <T> void computeScaledAdditionInPlace(Map<T, Double> a, Map<T, Double> b, double c) {
		for (Entry<T, Double> e : b.entrySet()) {
			T t = e.getKey();
			Double d = a.get(t);
			// Keys only in b are inserted as c * b; keys only in a are left unchanged. For
			// example, a = {x:1}, b = {x:2, y:3} and c = 0.5 give a = {x:2, y:1.5}. A c of 0 still
			// inserts zeros for new keys.
			if (d == null) {
				a.put(t, c * e.getValue());
			} else {
				a.put(t, d + c * e.getValue());
			}
		}
	}

	/**
	 * Computes a += c * b (i.e. a = a + c * b) in place, only taking elements of b that belong to the baseSet
	 * @param a   The first Attribute, to which c * b is added. Will be modified by the method
	 * @param b   The second Attribute to be scaled and added to a
	 * @param c   The scalar
	 * @param baseSet  The set of T that will be used for the operation (T must implement equals and hashcode), if b
	 *                 contains element that do not belong to this set, they are ignored.
	 */
	public static <T> void computeScaledAdditionInPlace(Map<T, Double> a, Map<? extends T, Double> b, double c, Set<? extends T> baseSet) {

		// Iterating the smaller of b and baseSet gives the same result with fewer lookups.
		if (b.size() < baseSet.size()) {
			for (Entry<? extends T, Double> entry : b.entrySet()) {
				T t = entry.getKey();
				if (baseSet.contains(t)) {
					Double oldVal = a.get(t);
					if (oldVal == null) {
						a.put(t, c * entry.getValue());
					} else {
						a.put(t, oldVal + c * entry.getValue());
					}
				}
			}
		} else {
			for (T t : baseSet) {
				Double bVal = b.get(t);
				if (bVal != null) {
					Double oldVal = a.get(t);
					if (oldVal == null) {
						a.put(t, c * bVal);
					} else {
						a.put(t, oldVal + c * bVal);
					}
				}
			}
		}
	}

	/**
	 * Compute the L2 norm of an Attribute.
	 * @return the L2 norm
	 */
	public static <T> double getNorm(Map<T, Double> a) {
		double norm = 0.0;
		for (Double d : a.values()) {
			norm += d * d;
		}

		// An empty map gives 0.0.
		return StrictMath.sqrt(norm);
	}

	/**
	 * Blend a collection of Attributes according to the specified Attribute weights.
	 * @param attrs   The Attributes to blend, mapped to their weights
	 * @param scale   The scale to be applied to the blended Attribute
	 * @param tol     Used to test whether an Attribute or the sum of the Attribute weights is equal to 0.
	 */
	public static <T> Map<T, Double> getBlendedAttribute(Map<Map<T, Double>, Double> attrs, double scale, double tol) {
		Map<T, Double> blend = new HashMap<T, Double>();
		// Every attribute is first scaled to sum to 1 and multiplied by its weight, and the result
		// is scaled by scale / total, so the returned values sum to scale. Example: {x:1, y:3}
		// with weight 2 and {x:2} with weight 2 give total 4 and blend {x:2.5, y:1.5}; with scale
		// 1 the result is {x:0.625, y:0.375}.
		double total = getSumOfElements(attrs);
		if (StrictMath.abs(total) < tol) {
			throw new IllegalArgumentException("Cannot produce the blend because attribute weights sum to zero");
		}

		for (Entry<Map<T, Double>, Double> e : attrs.entrySet()) {
			Map<T, Double> attr = e.getKey();
			Double weight = e.getValue();
			double sum = getSumOfElements(attr);
			if (StrictMath.abs(sum) < tol) {
				throw new IllegalArgumentException(
						"Attribute cannot be added to blend because its elements sum to zero");
			}

			AttributeUtils.computeScaledAdditionInPlace(blend, attr, weight / sum);
		}
		Map<T, Double> scaledBlend = new HashMap<T, Double>();
		AttributeUtils.computeScaledAdditionInPlace(scaledBlend, blend, scale / total);
		return scaledBlend;
	}

	/**
	 * Get the attribute prefix from the attribute full name
	 * e.g., if the attribute name is ANALYT.XYZ, the attribute
	 * prefix returned will be 'ANALYT'. The prefix is delimited
	 * by the ATTRIBUTE_PREFIX_DELIMITER.
	 *
	 * @param attributeName  Attribute full name
	 * @return               Attribute prefix
	 */
	public static String getAttributePrefix(String attributeName) {
		// Only the first delimiter counts: A.B.C gives A, and .X gives an empty prefix.
		int index = attributeName.indexOf(AttributeUtils.ATTRIBUTE_PREFIX_DELIMITER);

		if (index == -1) {
			throw new IllegalArgumentException(
					"Attribute type (namespace prefix with .) missing from name :"
							+ attributeName);
		}

		return attributeName.substring(0, index);
	}
	
	/**
	 * Creates a portfolio of the type determined by the UnitType of the Attribute, only Attributes of
	 * UnitType number, shares and currency are currently supported
	 * @param baseCurrency - currency of the reference value of a weight based portfolio
	 * @return Portfolio, as an AbstractPortfolio, instance containing the assets in the Attribute, null if the
	 * UnitType is not supported
	 */
	public static AbstractPortfolio getAttributeAsPortfolio(String portfolioId, 
															Attribute<?> attribute,
															Currency baseCurrency)
	{
		AbstractPortfolio folio = null;
		
		UnitType unit  = attribute.getUnitType();
		
		// Only NUMBER, SHARES and CURRENCY are handled; any other unit type returns null. NUMBER
		// and SHARES values must be Doubles, or the cast below throws ClassCastException.
		if (unit == UnitType.NUMBER)
		{
			WeightBasedPortfolio weightfolio = new WeightBasedPortfolio(portfolioId,portfolioId,attribute.getDate(),null);
			// A weight-based portfolio gets a reference value of 1.0 in baseCurrency.
			weightfolio.setSpecificReferenceValue(new CurrencyValue(baseCurrency, 1.0));
			
			for (Entry<Asset, ?> e : attribute.entrySet())
			{
				weightfolio.addAsset(e.getKey(), (Double) e.getValue());
			}
			
			folio = weightfolio;
		}
		
		if (unit == UnitType.SHARES)
		{
			ShareBasedPortfolio sharefolio = new ShareBasedPortfolio(portfolioId,portfolioId,attribute.getDate(),null);
			sharefolio.setReferenceValueType(ReferenceValueType.NET_VALUE);
			
			for (Entry<Asset, ?> e : attribute.entrySet())
			{
				sharefolio.addAsset(e.getKey(), (Double) e.getValue());
			}
			
			folio = sharefolio;
		}
		
		if (unit == UnitType.CURRENCY)
		{
			CurrencyBasedPortfolio curfolio = new CurrencyBasedPortfolio(portfolioId,portfolioId,attribute.getDate(),null);
			curfolio.setReferenceValueType(ReferenceValueType.NET_VALUE);
			
			for (Entry<Asset, ?> e : attribute.entrySet())
			{
				CurrencyValue cv = (CurrencyValue) e.getValue();
				curfolio.addAsset(e.getKey(), cv.getCurrency(), cv.getValue());
			}
			
			folio = curfolio;
		}
		
		return folio;
	}
}
