/*
 * Mutable bean for one asset's row of return detail: identifiers, a classification node label, a
 * change flag, weights, contributions, selection effect, hit rate, captured return, a period count
 * and a single-character field. Apart from the id setter, which validates, setters store values
 * unchecked. hashCode and equals cover the same seventeen fields in the same order, so equal
 * instances get identical hashes.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PAAssetDetailsReturnData {

    /**
     * Null until setTeltavoId is called; once set through the setter it is non-null and exactly 9
     * characters long.
     */
    private String teltavoId;
    private String assetSymbol;
    private String name;
    private String classificationNode;
    /**
     * Boxed Boolean, so it has three states, true, false and null for never set, and equals tells
     * all three apart.
     */
    private Boolean changed;
    /**
     * Null marks an unset figure; none of these Double values is range-checked in this class.
     */
    private Double totalReturn;
    private Double portfolioWeight;
    private Double portfolioContrib;
    private Double benchmarkWeight;
    private Double benchmarkContrib;
    private Double activeWeight;
    private Double activeContrib;
    private Double selectionEffect;
    private Double hitRate;
    private Double capturedReturn;
    private Integer numPeriodInPortfolio;
    /**
     * Held as a boxed Character, and no set of allowed values is enforced here.
     */
    private Character topOrBottomAsset;

    public String getTeltavoId() {

        return teltavoId;
    }

    public void setTeltavoId(String teltavoId) {

        // Null throws NullPointerException; a non-null id must be exactly 9 characters, so an
        // 8-character id throws IllegalArgumentException and the field keeps its earlier value.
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

    public String getClassificationNode() {

        return classificationNode;
    }

    public void setClassificationNode(String classificationNode) {

        this.classificationNode = classificationNode;
    }

    public Boolean getChanged() {

        return changed;
    }

    public void setChanged(Boolean changed) {

        this.changed = changed;
    }

    public Double getTotalReturn() {

        return totalReturn;
    }

    public void setTotalReturn(Double totalReturn) {

        this.totalReturn = totalReturn;
    }

    public Double getPortfolioWeight() {

        return portfolioWeight;
    }

    public void setPortfolioWeight(Double portfolioWeight) {

        this.portfolioWeight = portfolioWeight;
    }

    public Double getPortfolioContrib() {

        return portfolioContrib;
    }

    public void setPortfolioContrib(Double portfolioContrib) {

        this.portfolioContrib = portfolioContrib;
    }

    public Double getBenchmarkWeight() {

        return benchmarkWeight;
    }

    public void setBenchmarkWeight(Double benchmarkWeight) {

        this.benchmarkWeight = benchmarkWeight;
    }

    public Double getBenchmarkContrib() {

        return benchmarkContrib;
    }

    public void setBenchmarkContrib(Double benchmarkContrib) {

        this.benchmarkContrib = benchmarkContrib;
    }

    public Double getActiveWeight() {

        return activeWeight;
    }

    public void setActiveWeight(Double activeWeight) {

        this.activeWeight = activeWeight;
    }

    public Double getActiveContrib() {

        return activeContrib;
    }

    public void setActiveContrib(Double activeContrib) {

        this.activeContrib = activeContrib;
    }

    public Double getSelectionEffect() {

        return selectionEffect;
    }

    public void setSelectionEffect(Double selectionEffect) {

        this.selectionEffect = selectionEffect;
    }

    public Double getHitRate() {

        return hitRate;
    }

    public void setHitRate(Double hitRate) {

        this.hitRate = hitRate;
    }

    public Double getCapturedReturn() {

        return capturedReturn;
    }

    public void setCapturedReturn(Double capturedReturn) {

        this.capturedReturn = capturedReturn;
    }

    public Integer getNumPeriodInPortfolio() {

        return numPeriodInPortfolio;
    }

    public void setNumPeriodInPortfolio(Integer numPeriodInPortfolio) {

        this.numPeriodInPortfolio = numPeriodInPortfolio;
    }

    public Character getTopOrBottomAsset() {

        return topOrBottomAsset;
    }

    public void setTopOrBottomAsset(Character topOrBottomAsset) {

        this.topOrBottomAsset = topOrBottomAsset;
    }

    @Override
    public int hashCode() {

        // Same field list and order as equals; adding a field to one without the other would let
        // equal objects hash differently.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.teltavoId);
        hashCodeBuilder.append(this.assetSymbol);
        hashCodeBuilder.append(this.name);
        hashCodeBuilder.append(this.classificationNode);
        hashCodeBuilder.append(this.changed);
        hashCodeBuilder.append(this.totalReturn);
        hashCodeBuilder.append(this.portfolioWeight);
        hashCodeBuilder.append(this.portfolioContrib);
        hashCodeBuilder.append(this.benchmarkWeight);
        hashCodeBuilder.append(this.benchmarkContrib);
        hashCodeBuilder.append(this.activeWeight);
        hashCodeBuilder.append(this.activeContrib);
        hashCodeBuilder.append(this.selectionEffect);
        hashCodeBuilder.append(this.hitRate);
        hashCodeBuilder.append(this.capturedReturn);
        hashCodeBuilder.append(this.numPeriodInPortfolio);
        hashCodeBuilder.append(this.topOrBottomAsset);

        return hashCodeBuilder.toHashCode();

    }

    @Override
    public boolean equals(Object obj) {

        // Identity first, then null, then exact class, so subclass instances never compare equal
        // and the cast below cannot fail.
        if (this == obj) {

            return true;
        }

        if (obj == null) {

            return false;
        }

        if (getClass() != obj.getClass()) {

            return false;
        }

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        PAAssetDetailsReturnData other = (PAAssetDetailsReturnData) obj;

        // Pairs are compared null-safely with each field's own equals, so a null on one side only
        // gives false; Double fields compare by bit pattern, matching NaN with NaN but not 0.0
        // with -0.0.
        equalsBuilder.append(this.teltavoId, other.teltavoId);
        equalsBuilder.append(this.assetSymbol, other.assetSymbol);
        equalsBuilder.append(this.name, other.name);
        equalsBuilder.append(this.classificationNode, other.classificationNode);
        equalsBuilder.append(this.changed, other.changed);
        equalsBuilder.append(this.totalReturn, other.totalReturn);
        equalsBuilder.append(this.portfolioWeight, other.portfolioWeight);
        equalsBuilder.append(this.portfolioContrib, other.portfolioContrib);
        equalsBuilder.append(this.benchmarkWeight, other.benchmarkWeight);
        equalsBuilder.append(this.benchmarkContrib, other.benchmarkContrib);
        equalsBuilder.append(this.activeWeight, other.activeWeight);
        equalsBuilder.append(this.activeContrib, other.activeContrib);
        equalsBuilder.append(this.selectionEffect, other.selectionEffect);
        equalsBuilder.append(this.hitRate, other.hitRate);
        equalsBuilder.append(this.capturedReturn, other.capturedReturn);
        equalsBuilder.append(this.numPeriodInPortfolio, other.numPeriodInPortfolio);
        equalsBuilder.append(this.topOrBottomAsset, other.topOrBottomAsset);

        // True only when all seventeen pairs matched; once one pair differs, the later appends
        // skip their comparisons and the result stays false.
        return equalsBuilder.isEquals();

    }

}
