/*
 * Mutable bean for one row of the asset details report: identifiers and flags, prices and share
 * counts, long, short, net, active and benchmark values and weights, marginal and percentage risk
 * figures, name counts, exposures, four classification strings and a per-factor map. All numbers
 * are wrapper types, so each may be null when unset, and no setter checks ranges or relations
 * between fields. equals and hashCode walk the same sixty-one fields in the same order, which
 * keeps equal rows hashing alike; there is no superclass state.
 */
package com.teltavo.model.report;

import com.teltavo.utils.Pair;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One asset row of the RA asset details report. The factor value map holds, per factor name, the
 * factor and the asset's exposure to it.
 */
public class RAAssetDetailsData {
    /**
     * teltavoId, symbol and description are free strings; none is required, so a row with all
     * three null is allowed and equals another such row if every other field matches too.
     */
    private String teltavoId;
    private String symbol;
    private String description;
    /**
     * Boolean wrappers give three states, true, false and null when unset; a caller testing with
     * if (getIsBenchmark()) gets NullPointerException on null.
     */
    private Boolean isBenchmark;
    private Boolean isComposite;
    /**
     * No relation between alpha, beta and the predicted or implied figures further down is
     * enforced.
     */
    private Double alpha;
    private Double beta;
    private Double price;
    /**
     * Share counts and their adjusted variants are stored separately; nothing here derives
     * adjustedShares from shares or sums long and short shares into shares.
     */
    private Double shares;
    /**
     * adjustedShares has no link to shares in this class; either may be null while the other is
     * set.
     */
    private Double adjustedShares;
    private Double longShares;
    private Double adjustedLongShares;
    private Double shortShares;
    private Double adjustedShortShares;
    /**
     * These amounts are bare Doubles; the currency field is a separate plain string and no code
     * links it to them.
     */
    private Double longValueCurr;
    private Double shortValueCurr;
    private Double netValueCurr;
    private Double activeValueCurr;
    private Double benchmarkValueCurr;
    /**
     * Weights are stored as given; no scale, fraction or percent, is checked or converted here.
     */
    private Double netWeight;
    private Double longWeight;
    private Double shortWeight;
    private Double activeWeight;
    private Double benchmarkWeight;
    /**
     * These marginal and percentage risk fields are independent values; no code in this class
     * computes one from another.
     */
    private Double mctr;
    /**
     * mcar sits beside mctr as a separate value; setting one never changes the other.
     */
    private Double mcar;
    private Double pctOfRisk;
    private Double pctOfActiveRisk;
    /**
     * The adjusted percentages are stored alongside pctOfRisk and pctOfActiveRisk, not computed
     * from them.
     */
    private Double adjustedPctOfRisk;
    private Double adjustedPctOfActiveRisk;
    private Double impliedAlpha;
    private Double predictedBeta;
    /**
     * alphaFactorExposure is a single Double apart from factorValueMap; an alpha entry in the map,
     * if present, is not synced with it.
     */
    private Double alphaFactorExposure;
    /**
     * Counts use Integer and may be null; unboxing an unset count into an int throws
     * NullPointerException.
     */
    private Integer netNameCount;
    private Integer longNameCount;
    private Integer shortNameCount;
    /**
     * Each exposure comes as a currency amount and a percentage; the two are set separately and
     * nothing keeps them consistent.
     */
    private Double netExposureCurr;
    private Double netExposurePct;
    private Double activeExposureCurr;
    private Double activeExposurePct;
    private Double benchmarkExposureCurr;
    private Double benchmarkExposurePct;
    private Double longExposureCurr;
    private Double longExposurePct;
    private Double shortExposureCurr;
    private Double shortExposurePct;
    /**
     * Classification values are plain strings, compared exactly and case-sensitively in equals.
     */
    private String industry;
    private String sector;
    private String country;
    /**
     * currency is a String, not the Currency model type, so it carries no non-null check and
     * compares by String.equals.
     */
    private String currency;
    /**
     * Risk percentages are stored as given, with no range check.
     */
    private Double totalRiskPct;
    private Double specificRiskPct;
    /**
     * Factor and specific contributions are independent fields; equals needs every one of them to
     * match.
     */
    private Double mcfr;
    private Double mcafr;
    private Double pctOfFactorRisk;
    private Double pctOfActiveFactorRisk;
    /**
     * mcsr and mcasr are set separately from mcfr and mcafr; no sum across them is checked.
     */
    private Double mcsr;
    private Double mcasr;
    private Double pctOfSpecificRisk;
    private Double pctOfActiveSpecificRisk;
    /**
     * Keyed by factor name; each value is a Pair of the factor and a Double. The map is stored by
     * reference, so changes made through the caller's map show up here and in equals and hashCode.
     */
    private Map<String, Pair<RAFactors, Double>> factorValueMap;

    /**
     * Getters return the stored values; Strings and wrappers are immutable, so only the map getter
     * exposes state callers can change.
     */
    public String getTeltavoId() {
        return teltavoId;
    }

    public void setTeltavoId(String teltavoId) {
        this.teltavoId = teltavoId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Because the return type is Boolean, not boolean, JavaBeans introspection does not treat this
     * as an is-getter; the property it finds through the get prefix is isBenchmark.
     */
    public Boolean getIsBenchmark() {
        return isBenchmark;
    }

    /**
     * Passing null leaves the flag neither true nor false.
     */
    public void setIsBenchmark(Boolean isBenchmark) {
        this.isBenchmark = isBenchmark;
    }

    public Boolean getIsComposite() {
        return isComposite;
    }

    public void setIsComposite(Boolean isComposite) {
        this.isComposite = isComposite;
    }

    public Double getAlpha() {
        return alpha;
    }

    public void setAlpha(Double alpha) {
        this.alpha = alpha;
    }

    public Double getBeta() {
        return beta;
    }

    public void setBeta(Double beta) {
        this.beta = beta;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getShares() {
        return shares;
    }

    /**
     * Setting shares does not update adjustedShares or the long and short counts.
     */
    public void setShares(Double shares) {
        this.shares = shares;
    }

    public Double getAdjustedShares() {
        return adjustedShares;
    }

    public void setAdjustedShares(Double adjustedShares) {
        this.adjustedShares = adjustedShares;
    }

    public Double getLongShares() {
        return longShares;
    }

    public void setLongShares(Double longShares) {
        this.longShares = longShares;
    }

    public Double getAdjustedLongShares() {
        return adjustedLongShares;
    }

    public void setAdjustedLongShares(Double adjustedLongShares) {
        this.adjustedLongShares = adjustedLongShares;
    }

    public Double getShortShares() {
        return shortShares;
    }

    public void setShortShares(Double shortShares) {
        this.shortShares = shortShares;
    }

    public Double getAdjustedShortShares() {
        return adjustedShortShares;
    }

    public void setAdjustedShortShares(Double adjustedShortShares) {
        this.adjustedShortShares = adjustedShortShares;
    }

    public Double getLongValueCurr() {
        return longValueCurr;
    }

    public void setLongValueCurr(Double longValueCurr) {
        this.longValueCurr = longValueCurr;
    }

    public Double getShortValueCurr() {
        return shortValueCurr;
    }

    public void setShortValueCurr(Double shortValueCurr) {
        this.shortValueCurr = shortValueCurr;
    }

    public Double getNetValueCurr() {
        return netValueCurr;
    }

    /**
     * Net value is stored as given; setting long or short values does not recompute it.
     */
    public void setNetValueCurr(Double netValueCurr) {
        this.netValueCurr = netValueCurr;
    }

    public Double getActiveValueCurr() {
        return activeValueCurr;
    }

    public void setActiveValueCurr(Double activeValueCurr) {
        this.activeValueCurr = activeValueCurr;
    }

    public Double getBenchmarkValueCurr() {
        return benchmarkValueCurr;
    }

    public void setBenchmarkValueCurr(Double benchmarkValueCurr) {
        this.benchmarkValueCurr = benchmarkValueCurr;
    }

    public Double getNetWeight() {
        return netWeight;
    }

    /**
     * Setting netWeight leaves longWeight, shortWeight and activeWeight untouched.
     */
    public void setNetWeight(Double netWeight) {
        this.netWeight = netWeight;
    }

    public Double getLongWeight() {
        return longWeight;
    }

    public void setLongWeight(Double longWeight) {
        this.longWeight = longWeight;
    }

    public Double getShortWeight() {
        return shortWeight;
    }

    public void setShortWeight(Double shortWeight) {
        this.shortWeight = shortWeight;
    }

    public Double getActiveWeight() {
        return activeWeight;
    }

    public void setActiveWeight(Double activeWeight) {
        this.activeWeight = activeWeight;
    }

    public Double getBenchmarkWeight() {
        return benchmarkWeight;
    }

    public void setBenchmarkWeight(Double benchmarkWeight) {
        this.benchmarkWeight = benchmarkWeight;
    }

    /**
     * The mctr-family accessors only store and return values; no risk arithmetic happens in this
     * class.
     */
    public Double getMctr() {
        return mctr;
    }

    public void setMctr(Double mctr) {
        this.mctr = mctr;
    }

    public Double getMcar() {
        return mcar;
    }

    public void setMcar(Double mcar) {
        this.mcar = mcar;
    }

    public Double getPctOfRisk() {
        return pctOfRisk;
    }

    public void setPctOfRisk(Double pctOfRisk) {
        this.pctOfRisk = pctOfRisk;
    }

    public Double getPctOfActiveRisk() {
        return pctOfActiveRisk;
    }

    public void setPctOfActiveRisk(Double pctOfActiveRisk) {
        this.pctOfActiveRisk = pctOfActiveRisk;
    }

    public Double getAdjustedPctOfRisk() {
        return adjustedPctOfRisk;
    }

    public void setAdjustedPctOfRisk(Double adjustedPctOfRisk) {
        this.adjustedPctOfRisk = adjustedPctOfRisk;
    }

    public Double getAdjustedPctOfActiveRisk() {
        return adjustedPctOfActiveRisk;
    }

    public void setAdjustedPctOfActiveRisk(Double adjustedPctOfActiveRisk) {
        this.adjustedPctOfActiveRisk = adjustedPctOfActiveRisk;
    }

    public Double getImpliedAlpha() {
        return impliedAlpha;
    }

    /**
     * impliedAlpha is stored independently of alpha; both take part in equals.
     */
    public void setImpliedAlpha(Double impliedAlpha) {
        this.impliedAlpha = impliedAlpha;
    }

    public Double getPredictedBeta() {
        return predictedBeta;
    }

    public void setPredictedBeta(Double predictedBeta) {
        this.predictedBeta = predictedBeta;
    }

    public Double getAlphaFactorExposure() {
        return alphaFactorExposure;
    }

    public void setAlphaFactorExposure(Double alphaFactorExposure) {
        this.alphaFactorExposure = alphaFactorExposure;
    }

    /**
     * Returns the boxed count; compare with equals, not ==, since Integer identity is only
     * guaranteed for small cached values.
     */
    public Integer getNetNameCount() {
        return netNameCount;
    }

    public void setNetNameCount(Integer netNameCount) {
        this.netNameCount = netNameCount;
    }

    public Integer getLongNameCount() {
        return longNameCount;
    }

    public void setLongNameCount(Integer longNameCount) {
        this.longNameCount = longNameCount;
    }

    public Integer getShortNameCount() {
        return shortNameCount;
    }

    public void setShortNameCount(Integer shortNameCount) {
        this.shortNameCount = shortNameCount;
    }

    public Double getNetExposureCurr() {
        return netExposureCurr;
    }

    public void setNetExposureCurr(Double netExposureCurr) {
        this.netExposureCurr = netExposureCurr;
    }

    public Double getNetExposurePct() {
        return netExposurePct;
    }

    /**
     * Percent and currency exposures have separate setters, so a caller updating one has to update
     * its partner to keep the row coherent.
     */
    public void setNetExposurePct(Double netExposurePct) {
        this.netExposurePct = netExposurePct;
    }

    public Double getActiveExposureCurr() {
        return activeExposureCurr;
    }

    public void setActiveExposureCurr(Double activeExposureCurr) {
        this.activeExposureCurr = activeExposureCurr;
    }

    public Double getActiveExposurePct() {
        return activeExposurePct;
    }

    public void setActiveExposurePct(Double activeExposurePct) {
        this.activeExposurePct = activeExposurePct;
    }

    public Double getBenchmarkExposureCurr() {
        return benchmarkExposureCurr;
    }

    public void setBenchmarkExposureCurr(Double benchmarkExposureCurr) {
        this.benchmarkExposureCurr = benchmarkExposureCurr;
    }

    public Double getBenchmarkExposurePct() {
        return benchmarkExposurePct;
    }

    public void setBenchmarkExposurePct(Double benchmarkExposurePct) {
        this.benchmarkExposurePct = benchmarkExposurePct;
    }

    public Double getLongExposureCurr() {
        return longExposureCurr;
    }

    public void setLongExposureCurr(Double longExposureCurr) {
        this.longExposureCurr = longExposureCurr;
    }

    public Double getLongExposurePct() {
        return longExposurePct;
    }

    public void setLongExposurePct(Double longExposurePct) {
        this.longExposurePct = longExposurePct;
    }

    public Double getShortExposureCurr() {
        return shortExposureCurr;
    }

    public void setShortExposureCurr(Double shortExposureCurr) {
        this.shortExposureCurr = shortExposureCurr;
    }

    public Double getShortExposurePct() {
        return shortExposurePct;
    }

    public void setShortExposurePct(Double shortExposurePct) {
        this.shortExposurePct = shortExposurePct;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the string as set; no check ties it to the Currency type.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getTotalRiskPct() {
        return totalRiskPct;
    }

    public void setTotalRiskPct(Double totalRiskPct) {
        this.totalRiskPct = totalRiskPct;
    }

    public Double getSpecificRiskPct() {
        return specificRiskPct;
    }

    public void setSpecificRiskPct(Double specificRiskPct) {
        this.specificRiskPct = specificRiskPct;
    }

    public Double getMcfr() {
        return mcfr;
    }

    public void setMcfr(Double mcfr) {
        this.mcfr = mcfr;
    }

    public Double getMcafr() {
        return mcafr;
    }

    public void setMcafr(Double mcafr) {
        this.mcafr = mcafr;
    }

    public Double getPctOfFactorRisk() {
        return pctOfFactorRisk;
    }

    /**
     * Storing null here is allowed and makes the row unequal to one holding any number, including
     * 0.0.
     */
    public void setPctOfFactorRisk(Double pctOfFactorRisk) {
        this.pctOfFactorRisk = pctOfFactorRisk;
    }

    public Double getPctOfActiveFactorRisk() {
        return pctOfActiveFactorRisk;
    }

    public void setPctOfActiveFactorRisk(Double pctOfActiveFactorRisk) {
        this.pctOfActiveFactorRisk = pctOfActiveFactorRisk;
    }

    public Double getMcsr() {
        return mcsr;
    }

    public void setMcsr(Double mcsr) {
        this.mcsr = mcsr;
    }

    public Double getMcasr() {
        return mcasr;
    }

    public void setMcasr(Double mcasr) {
        this.mcasr = mcasr;
    }

    public Double getPctOfSpecificRisk() {
        return pctOfSpecificRisk;
    }

    public void setPctOfSpecificRisk(Double pctOfSpecificRisk) {
        this.pctOfSpecificRisk = pctOfSpecificRisk;
    }

    public Double getPctOfActiveSpecificRisk() {
        return pctOfActiveSpecificRisk;
    }

    public void setPctOfActiveSpecificRisk(Double pctOfActiveSpecificRisk) {
        this.pctOfActiveSpecificRisk = pctOfActiveSpecificRisk;
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes affect this row's equality and
     * hash.
     */
    public Map<String, Pair<RAFactors, Double>> getFactorValueMap() {
        return factorValueMap;
    }

    /**
     * Stores the given map reference; null is accepted and equals only a row whose map is also
     * null.
     */
    public void setFactorValueMap(Map<String, Pair<RAFactors, Double>> factorValueMap) {
        this.factorValueMap = factorValueMap;
    }

    /**
     * Each field is fed to HashCodeBuilder in declaration order, the same order equals uses, so
     * equal rows produce the same hash.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(teltavoId);
        builder.append(symbol);
        builder.append(description);
        builder.append(isBenchmark);
        builder.append(isComposite);
        // Each Double contributes Double.hashCode, based on its bit pattern; null contributes
        // nothing beyond the builder's multiplier, so no field throws.
        builder.append(alpha);
        builder.append(beta);
        builder.append(price);
        builder.append(shares);
        builder.append(adjustedShares);
        builder.append(longShares);
        builder.append(adjustedLongShares);
        builder.append(shortShares);
        builder.append(adjustedShortShares);
        builder.append(longValueCurr);
        builder.append(shortValueCurr);
        builder.append(netValueCurr);
        builder.append(activeValueCurr);
        builder.append(benchmarkValueCurr);
        builder.append(netWeight);
        builder.append(longWeight);
        builder.append(shortWeight);
        builder.append(activeWeight);
        builder.append(benchmarkWeight);
        builder.append(mctr);
        builder.append(mcar);
        builder.append(pctOfRisk);
        builder.append(pctOfActiveRisk);
        builder.append(adjustedPctOfRisk);
        builder.append(adjustedPctOfActiveRisk);
        builder.append(impliedAlpha);
        builder.append(predictedBeta);
        builder.append(alphaFactorExposure);
        // Integer counts hash by their int value.
        builder.append(netNameCount);
        builder.append(longNameCount);
        builder.append(shortNameCount);
        builder.append(netExposureCurr);
        builder.append(netExposurePct);
        builder.append(activeExposureCurr);
        builder.append(activeExposurePct);
        builder.append(benchmarkExposureCurr);
        builder.append(benchmarkExposurePct);
        builder.append(longExposureCurr);
        builder.append(longExposurePct);
        builder.append(shortExposureCurr);
        builder.append(shortExposurePct);
        // String fields hash by content via String.hashCode.
        builder.append(industry);
        builder.append(sector);
        builder.append(country);
        builder.append(currency);
        builder.append(totalRiskPct);
        builder.append(specificRiskPct);
        builder.append(mcfr);
        builder.append(mcafr);
        builder.append(pctOfFactorRisk);
        builder.append(pctOfActiveFactorRisk);
        builder.append(mcsr);
        builder.append(mcasr);
        builder.append(pctOfSpecificRisk);
        builder.append(pctOfActiveSpecificRisk);
        // Map.hashCode sums the hash of each entry, so the result does not depend on the map's
        // iteration order.
        builder.append(factorValueMap);
        // Mutating any field, or the shared map, after insertion into a HashSet or as a HashMap
        // key leaves the entry under a stale hash.
        return builder.toHashCode();
    }

    /**
     * Compares all sixty-one fields with EqualsBuilder; the first mismatch makes later appends
     * no-ops and the result false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass() rather than instanceof keeps equals symmetric: a subclass instance never
        // equals a plain RAAssetDetailsData.
        if (getClass() != obj.getClass())
            return false;
        RAAssetDetailsData other = (RAAssetDetailsData) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(teltavoId, other.teltavoId);
        equalsBuilder.append(symbol, other.symbol);
        equalsBuilder.append(description, other.description);
        equalsBuilder.append(isBenchmark, other.isBenchmark);
        equalsBuilder.append(isComposite, other.isComposite);
        // Doubles compare with Double.equals: NaN equals NaN, 0.0 differs from -0.0, and null
        // matches only null.
        equalsBuilder.append(alpha, other.alpha);
        equalsBuilder.append(beta, other.beta);
        equalsBuilder.append(price, other.price);
        equalsBuilder.append(shares, other.shares);
        equalsBuilder.append(adjustedShares, other.adjustedShares);
        equalsBuilder.append(longShares, other.longShares);
        equalsBuilder.append(adjustedLongShares, other.adjustedLongShares);
        equalsBuilder.append(shortShares, other.shortShares);
        equalsBuilder.append(adjustedShortShares, other.adjustedShortShares);
        equalsBuilder.append(longValueCurr, other.longValueCurr);
        equalsBuilder.append(shortValueCurr, other.shortValueCurr);
        equalsBuilder.append(netValueCurr, other.netValueCurr);
        equalsBuilder.append(activeValueCurr, other.activeValueCurr);
        equalsBuilder.append(benchmarkValueCurr, other.benchmarkValueCurr);
        equalsBuilder.append(netWeight, other.netWeight);
        equalsBuilder.append(longWeight, other.longWeight);
        equalsBuilder.append(shortWeight, other.shortWeight);
        equalsBuilder.append(activeWeight, other.activeWeight);
        equalsBuilder.append(benchmarkWeight, other.benchmarkWeight);
        equalsBuilder.append(mctr, other.mctr);
        equalsBuilder.append(mcar, other.mcar);
        equalsBuilder.append(pctOfRisk, other.pctOfRisk);
        equalsBuilder.append(pctOfActiveRisk, other.pctOfActiveRisk);
        equalsBuilder.append(adjustedPctOfRisk, other.adjustedPctOfRisk);
        equalsBuilder.append(adjustedPctOfActiveRisk, other.adjustedPctOfActiveRisk);
        equalsBuilder.append(impliedAlpha, other.impliedAlpha);
        equalsBuilder.append(predictedBeta, other.predictedBeta);
        equalsBuilder.append(alphaFactorExposure, other.alphaFactorExposure);
        // Integer counts compare by value through Integer.equals, never by reference.
        equalsBuilder.append(netNameCount, other.netNameCount);
        equalsBuilder.append(longNameCount, other.longNameCount);
        equalsBuilder.append(shortNameCount, other.shortNameCount);
        equalsBuilder.append(netExposureCurr, other.netExposureCurr);
        equalsBuilder.append(netExposurePct, other.netExposurePct);
        equalsBuilder.append(activeExposureCurr, other.activeExposureCurr);
        equalsBuilder.append(activeExposurePct, other.activeExposurePct);
        equalsBuilder.append(benchmarkExposureCurr, other.benchmarkExposureCurr);
        equalsBuilder.append(benchmarkExposurePct, other.benchmarkExposurePct);
        equalsBuilder.append(longExposureCurr, other.longExposureCurr);
        equalsBuilder.append(longExposurePct, other.longExposurePct);
        equalsBuilder.append(shortExposureCurr, other.shortExposureCurr);
        equalsBuilder.append(shortExposurePct, other.shortExposurePct);
        // String comparisons are exact; differing case or trailing spaces make rows unequal.
        equalsBuilder.append(industry, other.industry);
        equalsBuilder.append(sector, other.sector);
        equalsBuilder.append(country, other.country);
        equalsBuilder.append(currency, other.currency);
        equalsBuilder.append(totalRiskPct, other.totalRiskPct);
        equalsBuilder.append(specificRiskPct, other.specificRiskPct);
        // mcfr through pctOfActiveSpecificRisk compare the same way as the other Doubles.
        equalsBuilder.append(mcfr, other.mcfr);
        equalsBuilder.append(mcafr, other.mcafr);
        equalsBuilder.append(pctOfFactorRisk, other.pctOfFactorRisk);
        equalsBuilder.append(pctOfActiveFactorRisk, other.pctOfActiveFactorRisk);
        equalsBuilder.append(mcsr, other.mcsr);
        equalsBuilder.append(mcasr, other.mcasr);
        equalsBuilder.append(pctOfSpecificRisk, other.pctOfSpecificRisk);
        equalsBuilder.append(pctOfActiveSpecificRisk, other.pctOfActiveSpecificRisk);
        // Map.equals checks that both maps have the same keys and that each key's Pair is equal by
        // the Pair's own equals, regardless of iteration order.
        equalsBuilder.append(factorValueMap, other.factorValueMap);
        return equalsBuilder.isEquals();
    }
}
