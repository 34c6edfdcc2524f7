/*
 * Mutable bean carrying one asset's labels and its return, weight and contribution figures for a
 * report. Only the id setter validates its input, and the other setters store what they are given,
 * including null. equals and hashCode both run over the same seventeen fields in the same order,
 * so two instances with equal field values are equal and hash alike.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PAAssetContributionFactorData {

    /**
     * Stays null until setTeltavoId is called; once set through the setter it is non-null and
     * exactly 9 characters long.
     */
    private String teltavoId;
    private String assetSymbol;
    private String name;
    private String industry;
    private String sector;
    /**
     * Boxed numbers, so null can mark a figure that was never set, and equals treats two nulls as
     * a match.
     */
    private Double totalReturn;
    private Double avgPortfolioWeight;
    private Double avgBenchmarkWeight;
    private Double avgActiveWeight;
    private Double totalContrib;
    private Double activeContrib;
    private Double marketContrib;
    private Double stockSelectionContrib;
    private Double styleContrib;
    private Double industryContrib;
    private Double hitRate;
    /**
     * Boxed Integer, so an unset count is null rather than zero.
     */
    private Integer numPeriodInPortfolio;

    public String getTeltavoId() {

        return teltavoId;
    }

    public void setTeltavoId(String teltavoId) {

        // A null id throws NullPointerException before the length check; an id of 8 or 10
        // characters throws IllegalArgumentException and leaves the previous id in place, while a
        // 9-character id is stored.
        Preconditions.checkNotNull(teltavoId, "Asset id cannot be null");
        Preconditions.checkArgument(teltavoId.length() == 9, "Teltavo Id must have 9 characters");
        this.teltavoId = teltavoId;
    }

    public String getAssetSymbol() {

        return assetSymbol;
    }

    public void setAssetSymbol(String assetSymbol) {

        this.assetSymbol = assetSymbol;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getIndustry() {

        return industry;
    }

    public void setIndustry(String industry) {

        this.industry = industry;
    }

    public String getSector() {

        return sector;
    }

    public void setSector(String sector) {

        this.sector = sector;
    }

    public Double getTotalReturn() {

        return totalReturn;
    }

    public void setTotalReturn(Double totalReturn) {

        this.totalReturn = totalReturn;
    }

    public Double getAvgPortfolioWeight() {

        return avgPortfolioWeight;
    }

    public void setAvgPortfolioWeight(Double avgPortfolioWeight) {

        this.avgPortfolioWeight = avgPortfolioWeight;
    }

    public Double getAvgBenchmarkWeight() {

        return avgBenchmarkWeight;
    }

    public void setAvgBenchmarkWeight(Double avgBenchmarkWeight) {

        this.avgBenchmarkWeight = avgBenchmarkWeight;
    }

    public Double getAvgActiveWeight() {

        return avgActiveWeight;
    }

    public void setAvgActiveWeight(Double avgActiveWeight) {

        this.avgActiveWeight = avgActiveWeight;
    }

    public Double getTotalContrib() {

        return totalContrib;
    }

    public void setTotalContrib(Double totalContrib) {

        this.totalContrib = totalContrib;
    }

    public Double getActiveContrib() {

        return activeContrib;
    }

    public void setActiveContrib(Double activeContrib) {

        this.activeContrib = activeContrib;
    }

    public Double getMarketContrib() {

        return marketContrib;
    }

    public void setMarketContrib(Double marketContrib) {

        this.marketContrib = marketContrib;
    }

    public Double getStockSelectionContrib() {

        return stockSelectionContrib;
    }

    public void setStockSelectionContrib(Double stockSelectionContrib) {

        this.stockSelectionContrib = stockSelectionContrib;
    }

    public Double getStyleContrib() {

        return styleContrib;
    }

    public void setStyleContrib(Double styleContrib) {

        this.styleContrib = styleContrib;
    }

    public Double getIndustryContrib() {

        return industryContrib;
    }

    public void setIndustryContrib(Double industryContrib) {

        this.industryContrib = industryContrib;
    }

    public Double getHitRate() {

        return hitRate;
    }

    public void setHitRate(Double hitRate) {

        this.hitRate = hitRate;
    }

    public Integer getNumPeriodInPortfolio() {

        return numPeriodInPortfolio;
    }

    public void setNumPeriodInPortfolio(Integer numPeriodInPortfolio) {

        this.numPeriodInPortfolio = numPeriodInPortfolio;
    }

    @Override
    public boolean equals(Object obj) {

        // The same reference gives true before any field is compared.
        if (this == obj) {

            return true;
        }

        if (obj == null) {

            return false;
        }

        // The classes must match exactly, so an instance of a subclass never equals an instance of
        // this class even when every field matches.
        if (getClass() != obj.getClass()) {

            return false;
        }

        PAAssetContributionFactorData another = (PAAssetContributionFactorData) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Each pair is compared null-safely through the field's own equals; for the Double fields
        // this means NaN matches NaN while 0.0 and -0.0 do not match.
        equalsBuilder.append(this.teltavoId, another.teltavoId);
        equalsBuilder.append(this.assetSymbol, another.assetSymbol);
        equalsBuilder.append(this.name, another.name);
        equalsBuilder.append(this.industry, another.industry);
        equalsBuilder.append(this.sector, another.sector);
        equalsBuilder.append(this.totalReturn, another.totalReturn);
        equalsBuilder.append(this.avgPortfolioWeight, another.avgPortfolioWeight);
        equalsBuilder.append(this.avgBenchmarkWeight, another.avgBenchmarkWeight);
        equalsBuilder.append(this.avgActiveWeight, another.avgActiveWeight);
        equalsBuilder.append(this.totalContrib, another.totalContrib);
        equalsBuilder.append(this.activeContrib, another.activeContrib);
        equalsBuilder.append(this.marketContrib, another.marketContrib);
        equalsBuilder.append(this.stockSelectionContrib, another.stockSelectionContrib);
        equalsBuilder.append(this.styleContrib, another.styleContrib);
        equalsBuilder.append(this.industryContrib, another.industryContrib);
        equalsBuilder.append(this.hitRate, another.hitRate);
        equalsBuilder.append(this.numPeriodInPortfolio, another.numPeriodInPortfolio);

        // True only if all seventeen pairs matched; after the first mismatch the remaining appends
        // skip their comparisons.
        return equalsBuilder.isEquals();

    }

    @Override
    public int hashCode() {

        // The default builder starts at 17 and multiplies by 37 for each field before adding that
        // field's hash, and a null field only multiplies. An instance with every field null
        // therefore hashes to 17 times 37 to the seventeenth power, wrapped to int.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // Keep this field list in step with equals. All fields are mutable, so changing one after
        // the object is placed in a hash-based collection changes its hash and hides it from
        // lookups.
        hashCodeBuilder.append(this.teltavoId);
        hashCodeBuilder.append(this.assetSymbol);
        hashCodeBuilder.append(this.name);
        hashCodeBuilder.append(this.industry);
        hashCodeBuilder.append(this.sector);
        hashCodeBuilder.append(this.totalReturn);
        hashCodeBuilder.append(this.avgPortfolioWeight);
        hashCodeBuilder.append(this.avgBenchmarkWeight);
        hashCodeBuilder.append(this.avgActiveWeight);
        hashCodeBuilder.append(this.totalContrib);
        hashCodeBuilder.append(this.activeContrib);
        hashCodeBuilder.append(this.marketContrib);
        hashCodeBuilder.append(this.stockSelectionContrib);
        hashCodeBuilder.append(this.styleContrib);
        hashCodeBuilder.append(this.industryContrib);
        hashCodeBuilder.append(this.hitRate);
        hashCodeBuilder.append(this.numPeriodInPortfolio);

        return hashCodeBuilder.toHashCode();

    }

}
