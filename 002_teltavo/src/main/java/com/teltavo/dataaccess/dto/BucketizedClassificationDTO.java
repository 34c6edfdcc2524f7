package com.teltavo.dataaccess.dto;

/**
 * Links a classification to a source column and a bucketizer rule. All of these are given by name,
 * not by id.
 */
public class BucketizedClassificationDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;
    private String classificationName_;
    private String sourceColumnDisplayName_;
    private String bucketizerRuleName_;
    /**
     * baseCurrency and exchangeRateColumnDisplayName are stored independently. Nothing here
     * requires one when the other is set.
     */
    private String baseCurrency_;
    private String exchangeRateColumnDisplayName_;
    /**
     * This is kept as given. Nothing in this class applies it to classificationName.
     */
    private String namePrefix_;

    /**
     * @return the classificationName_
     */
    public String getClassificationName() {
        return classificationName_;
    }

    /**
     * @param classificationName the classificationName_ to set
     */
    public void setClassificationName(String classificationName) {
        this.classificationName_ = classificationName;
    }

    /**
     * @return the sourceColumnDisplayName_
     */
    public String getSourceColumnDisplayName() {
        return sourceColumnDisplayName_;
    }

    /**
     * @param sourceColumnDisplayName the sourceColumnDisplayName_ to set
     */
    public void setSourceColumnDisplayName(String sourceColumnDisplayName) {
        this.sourceColumnDisplayName_ = sourceColumnDisplayName;
    }

    /**
     * @return the bucketizerRuleName_
     */
    public String getBucketizerRuleName() {
        return bucketizerRuleName_;
    }

    /**
     * @param bucketizerRuleName the bucketizerRuleName_ to set
     */
    public void setBucketizerRuleName(String bucketizerRuleName) {
        this.bucketizerRuleName_ = bucketizerRuleName;
    }

    /**
     * @return the baseCurrency_
     */
    public String getBaseCurrency() {
        return baseCurrency_;
    }

    /**
     * @param baseCurrency the baseCurrency_ to set
     */
    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency_ = baseCurrency;
    }

    /**
     * @return the exchangeRateColumnDisplayName_
     */
    public String getExchangeRateColumnDisplayName() {
        return exchangeRateColumnDisplayName_;
    }

    /**
     * @param exchangeRateColumnDisplayName the exchangeRateColumnDisplayName_ to set
     */
    public void setExchangeRateColumnDisplayName(String exchangeRateColumnDisplayName) {
        this.exchangeRateColumnDisplayName_ = exchangeRateColumnDisplayName;
    }

    /**
     * @return the namePrefix_
     */
    public String getNamePrefix() {
        return namePrefix_;
    }

    /**
     * @param namePrefix the namePrefix_ to set
     */
    public void setNamePrefix(String namePrefix) {
        this.namePrefix_ = namePrefix;
    }
}
