package com.teltavo.model.classification;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;
import com.teltavo.model.currency.Currency;

import java.util.List;
import java.util.Set;

/**
 * The input parameters needed for creating a {@link BucketizedClassification} from a source
 * attribute: the rule and what the rule needs (bucket names, cut-off values or a bucket name
 * prefix), and the currency conversion of currency value attributes.
 */
public final class BucketizedClassificationInput extends TaggableElement {

    private static final long serialVersionUID = 1L;

    private final String sourceAttributeName_;
    private final BucketizerRule rule_;
    private final List<String> bucketNames_;
    private final List<Double> cutOffValues_;
    private final String bucketNamesPrefix_;
    private final Currency baseCurrency_;
    private final String exchangeRateAttributeName_;

    private BucketizedClassificationInput(String name, String description, String sourceAttributeName, BucketizerRule rule,
            List<String> bucketNames, List<Double> cutOffValues, String bucketNamesPrefix, Currency baseCurrency,
            String exchangeRateAttributeName, Set<Tag> tags) {
        super(name, description, null, tags);
        sourceAttributeName_ = sourceAttributeName;
        rule_ = rule;
        bucketNames_ = bucketNames;
        cutOffValues_ = cutOffValues;
        bucketNamesPrefix_ = bucketNamesPrefix;
        baseCurrency_ = baseCurrency;
        exchangeRateAttributeName_ = exchangeRateAttributeName;
    }

    /**
     * Input for buckets holding an equal number of assets, sorted by value.
     */
    public static BucketizedClassificationInput getBucketizedClassificationInputEqualBuckets(String name, String description,
            String sourceAttributeName, List<String> bucketNames, Currency baseCurrency, String exchangeRateAttributeName, Set<Tag> tags) {
        return new BucketizedClassificationInput(name, description, sourceAttributeName, BucketizerRule.EQUAL, bucketNames, null, null,
                baseCurrency, exchangeRateAttributeName, tags);
    }

    /**
     * Input for buckets bounded by cut-off values; the last bucket has no cut-off, so there is
     * one value less than there are bucket names.
     */
    public static BucketizedClassificationInput getBucketizedClassificationInputCutOffBuckets(String name, String description,
            String sourceAttributeName, List<Double> cutOffValues, List<String> bucketNames, Currency baseCurrency,
            String exchangeRateAttributeName, Set<Tag> tags) {
        return new BucketizedClassificationInput(name, description, sourceAttributeName, BucketizerRule.CUTOFF, bucketNames, cutOffValues,
                null, baseCurrency, exchangeRateAttributeName, tags);
    }

    /**
     * Input for one bucket per distinct value, each named by the prefix and the value.
     */
    public static BucketizedClassificationInput getBucketizedClassificationInputUniqueBuckets(String name, String description,
            String sourceAttributeName, String bucketNamesPrefix, Currency baseCurrency, String exchangeRateAttributeName, Set<Tag> tags) {
        return new BucketizedClassificationInput(name, description, sourceAttributeName, BucketizerRule.UNIQUE, null, null,
                bucketNamesPrefix, baseCurrency, exchangeRateAttributeName, tags);
    }

    public String getSourceAttributeName() {
        return sourceAttributeName_;
    }

    public BucketizerRule getRule() {
        return rule_;
    }

    /**
     * Null for the UNIQUE rule.
     */
    public List<String> getBucketNames() {
        return bucketNames_;
    }

    /**
     * Null unless the rule is CUTOFF.
     */
    public List<Double> getCutOffValues() {
        return cutOffValues_;
    }

    /**
     * Null unless the rule is UNIQUE.
     */
    public String getBucketNamesPrefix() {
        return bucketNamesPrefix_;
    }

    public Currency getBaseCurrency() {
        return baseCurrency_;
    }

    public String getExchangeRateAttributeName() {
        return exchangeRateAttributeName_;
    }
}
