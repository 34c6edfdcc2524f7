package com.teltavo.model.classification;

import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link Classification} that contains buckets.
 * 
 */
public final class BucketizedClassification extends Classification {
	
	private static final long serialVersionUID = 1L;
	private static final String ROOT_NODE_NAME = "Buckets root";
	private static final String SCHEME_PREFIX = "Bucketized Classification Scheme";
	private static final String BUCKETS_DESC_PREFIX = "Attribute for Bucketized Classification ";
	private final BucketizedClassificationInput bucketizedClassificationInput_;
	private final Attribute<?> sourceAttribute_;
	private final CurrencyAttribute exchangeRate_;

	/**
	 * Construct a {@link BucketizedClassification}.
	 * 
	 * @param bucketizedClassificationInput A {@link BucketizedClassificationInput} containing inputs for bucketizing.
	 * @param sourceAttribute The asset-scalar attribute to bucketize.
	 * @param exchangeRate A {@link CurrencyAttribute} containing exchange rates.  This may be null.
	 * @param fillHierarchy TRUE if the classification is to be filled with constituents, FALSE if a shell Classification is sufficient
	 */
	public BucketizedClassification(BucketizedClassificationInput bucketizedClassificationInput, Attribute<?> sourceAttribute, CurrencyAttribute exchangeRate, boolean fillHierarchy) {
		// The scheme and constituents start out null here, so the base class begins with an empty
		// constituents map; both are filled in below. The classification takes its date from the
		// source attribute.
		super(bucketizedClassificationInput.getName(), bucketizedClassificationInput.getDescription(), sourceAttribute.getDate(), null, null, bucketizedClassificationInput.getTags());
		bucketizedClassificationInput_ = bucketizedClassificationInput;
		sourceAttribute_ = sourceAttribute;
		exchangeRate_ = exchangeRate;
		
		// The fields must be assigned before this call because validate reads them. A name
		// mismatch throws before any buckets are computed.
		validate();
		createBucketizedClassification(fillHierarchy);
	}

	private void validate() {
		if (!bucketizedClassificationInput_.getSourceAttributeName().equals(sourceAttribute_.getName())) {
			throw new IllegalArgumentException("Source attribute name in bucketizer rule details does not match the name of source attribute");
		}
		// The exchange rate is optional, so its name is checked only when one is supplied.
		if (exchangeRate_ != null && !bucketizedClassificationInput_.getExchangeRateAttributeName().equals(exchangeRate_.getName())) {
			throw new IllegalArgumentException("Exchange rate name in bucketizer rule details does not match the name of exchange rate currency attribute");
		}
	}

	/**
	 * Get the {@link BucketizedClassificationInput} used to construct this {@link BucketizedClassification}.
	 * 
	 * @return a {@link BucketizedClassificationInput}
	 */
	public BucketizedClassificationInput getBucketizedClassificationInput() {
		return bucketizedClassificationInput_;
	}

	/**
	 * Get the source {@link Attribute} that was used to make this {@link BucketizedClassification}.
	 * 
	 * @return an {@link Attribute}
	 */
	public Attribute<?> getSourceAttribute() {
		return sourceAttribute_;
	}

	/**
	 * Get the {@link CurrencyAttribute} containing exchange rates that was used to make this {@link BucketizedClassification}.
	 * 
	 * @return a {@link CurrencyAttribute}
	 */
	public CurrencyAttribute getExchangeRate() {
		return exchangeRate_;
	}

	/**
	 * Builds the buckets for the input's rule only when fillHierarchy is true. Otherwise the
	 * classification gets a scheme with a null root and no constituents.
	 */
	private void createBucketizedClassification(boolean fillHierarchy) {
		BucketizerRule rule = bucketizedClassificationInput_.getRule();
		List<String> bucketNames = bucketizedClassificationInput_.getBucketNames();
		Currency baseCurrency = bucketizedClassificationInput_.getBaseCurrency();

		List<Attribute<Double>> buckets = new ArrayList<>();

		if(fillHierarchy) {
			if (rule.equals(BucketizerRule.EQUAL)) {
				buckets = AttributeUtils.getEqualBuckets(sourceAttribute_, bucketNames, BUCKETS_DESC_PREFIX + name, date, baseCurrency, exchangeRate_);
			} else if (rule.equals(BucketizerRule.CUTOFF)) {
				List<Double> cutOffValues = bucketizedClassificationInput_.getCutOffValues();
				buckets = AttributeUtils.getCutOffBuckets(sourceAttribute_, cutOffValues, bucketNames, BUCKETS_DESC_PREFIX + name, date, baseCurrency, exchangeRate_);
			} else {
				String bucketNamesPrefix = bucketizedClassificationInput_.getBucketNamesPrefix();
				buckets = AttributeUtils.getUniqueBuckets(sourceAttribute_, bucketNamesPrefix, BUCKETS_DESC_PREFIX + name, date, baseCurrency, exchangeRate_);
			}

			createSchemeAndConstituents(buckets);
		}
		else {
			createClassificationScheme(null);
		}
	}

	private void createSchemeAndConstituents(List<Attribute<Double>> buckets) {
		// Insertion order keeps the buckets in the order the bucketizer returned them.
		// ClassificationNode copies children into a LinkedHashMap, so that order survives. Every
		// bucket gets a weight of 1.0.
		Map<ClassificationNode, Double> childMap = new LinkedHashMap<>();

		for (Attribute<Double> bucket : buckets) {
			// Each bucket becomes a leaf with a null code. This same node instance keys the
			// constituent map, so lookups must use the node from the scheme.
			ClassificationNode node = new ClassificationNode(bucket.getName(), bucket.getDescription(), null);
			constituents.put(node, bucket);
			childMap.put(node, 1.0);
		}
		
		ClassificationNode rootNode = new ClassificationNode(ROOT_NODE_NAME, ROOT_NODE_NAME, null, childMap);

		createClassificationScheme(rootNode);

	}

	private void createClassificationScheme(ClassificationNode rootNode) {

		// The scheme has a single level, named after this classification.
		List<String> levels = new ArrayList<>();
		levels.add(this.getName());
		// The scheme's name and description are identical: the prefix joined directly to the
		// classification name.
		this.scheme = new ClassificationScheme(SCHEME_PREFIX + this.name, SCHEME_PREFIX + this.name, date, rootNode, levels, null);
	}

}
