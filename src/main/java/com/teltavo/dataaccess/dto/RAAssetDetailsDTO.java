/*
 * Holds one asset row of a risk analysis report in boxed fields, tied to its report by
 * reportDataId and identified by assetDetailsId. Data only moves in through setters and out
 * through getters. Every Double setter stores what Utils.toNullIfNaN returns for its argument,
 * while the Integer, Boolean and String setters keep the argument as given. Every field starts
 * null until its setter runs.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Risk analysis report: the details of one asset of a report. Double setters go through
 * Utils.toNullIfNaN.
 */
public class RAAssetDetailsDTO extends BaseDTO {

	/**
	 * Both ids are stored unfiltered; together with the three name counts further down they are
	 * the only Integer fields, and none of them goes through Utils.toNullIfNaN.
	 */
	private Integer assetDetailsId;
	private Integer reportDataId;
	/**
	 * Identifier and text fields are stored as given, so null or empty strings stay as they are.
	 */
	private String teltavoId;
	private String symbol;
	private String description;
	/**
	 * Boxed Boolean, so an unset flag stays null rather than false; the getters are named
	 * getIsBenchmark and getIsComposite, which JavaBeans introspection reads as properties named
	 * isBenchmark and isComposite.
	 */
	private Boolean isBenchmark;
	private Boolean isComposite;
	/**
	 * From here the Double fields are private and assigned only in their setters, so each holds
	 * either null from construction or a value returned by Utils.toNullIfNaN.
	 */
	private Double alpha;
	private Double beta;
	private Double price;
	private Double shares;
	private Double adjustedShares;
	private Double longShares;
	private Double adjustedLongShares;
	private Double shortShares;
	private Double adjustedShortShares;
	private Double longValueCurr;
	private Double shortValueCurr;
	private Double netValueCurr;
	private Double activeValueCurr;
	private Double benchmarkValueCurr;
	private Double netWeight;
	private Double longWeight;
	private Double shortWeight;
	private Double activeWeight;
	private Double benchmarkWeight;
	private Double mctr;
	private Double mcar;
	private Double pctOfRisk;
	private Double pctOfActiveRisk;
	private Double adjustedPctOfRisk;
	private Double adjustedPctOfActiveRisk;
	private Double impliedAlpha;
	private Double predictedBeta;
	private Double alphaFactorExposure;
	/**
	 * Integer counts skip the filter because an Integer cannot hold NaN, and they are not checked
	 * against each other.
	 */
	private Integer netNameCount;
	private Integer longNameCount;
	private Integer shortNameCount;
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
	private String industry;
	private String sector;
	private String country;
	private String currency;
	private Double totalRiskPct;
	private Double specificRiskPct;
	private Double mcfr;
	private Double mcafr;
	private Double pctOfFactorRisk;
	private Double pctOfActiveFactorRisk;
	private Double mcsr;
	private Double mcasr;
	private Double pctOfSpecificRisk;
	/**
	 * The class declares no equals, hashCode or toString, so any such behaviour comes from BaseDTO
	 * or Object.
	 */
	private Double pctOfActiveSpecificRisk;

	/**
	 * Getters return the stored field directly; for a Double field that is the value kept after
	 * filtering, so a get after a set can differ from the argument passed in.
	 */
	public Integer getAssetDetailsId() {
		return assetDetailsId;
	}

	public void setAssetDetailsId(Integer assetDetailsId) {
		this.assetDetailsId = assetDetailsId;
	}

	public Integer getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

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

	public Boolean getIsBenchmark() {
		return isBenchmark;
	}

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

	/**
	 * The argument goes through Utils.toNullIfNaN before it is stored. Each Double setter below
	 * repeats the same call, and a new Double field needs it in its setter to behave like the
	 * others.
	 */
	public void setAlpha(Double alpha) {
		this.alpha = Utils.toNullIfNaN(alpha);
	}

	public Double getBeta() {
		return beta;
	}

	public void setBeta(Double beta) {
		this.beta = Utils.toNullIfNaN(beta);
	}

	public Double getPrice() {
		return price;
	}

	/**
	 * A price of zero is stored like any other number; only the Utils.toNullIfNaN call stands
	 * between the argument and the field.
	 */
	public void setPrice(Double price) {
		this.price = Utils.toNullIfNaN(price);
	}

	public Double getShares() {
		return shares;
	}

	/**
	 * Shares, adjusted shares and the long and short splits are independent fields: no setter
	 * derives one from another, so keeping them consistent is up to the caller.
	 */
	public void setShares(Double shares) {
		this.shares = Utils.toNullIfNaN(shares);
	}

	public Double getAdjustedShares() {
		return adjustedShares;
	}

	public void setAdjustedShares(Double adjustedShares) {
		this.adjustedShares = Utils.toNullIfNaN(adjustedShares);
	}

	public Double getLongShares() {
		return longShares;
	}

	public void setLongShares(Double longShares) {
		this.longShares = Utils.toNullIfNaN(longShares);
	}

	public Double getAdjustedLongShares() {
		return adjustedLongShares;
	}

	public void setAdjustedLongShares(Double adjustedLongShares) {
		this.adjustedLongShares = Utils.toNullIfNaN(adjustedLongShares);
	}

	public Double getShortShares() {
		return shortShares;
	}

	public void setShortShares(Double shortShares) {
		this.shortShares = Utils.toNullIfNaN(shortShares);
	}

	public Double getAdjustedShortShares() {
		return adjustedShortShares;
	}

	public void setAdjustedShortShares(Double adjustedShortShares) {
		this.adjustedShortShares = Utils.toNullIfNaN(adjustedShortShares);
	}

	public Double getLongValueCurr() {
		return longValueCurr;
	}

	public void setLongValueCurr(Double longValueCurr) {
		this.longValueCurr = Utils.toNullIfNaN(longValueCurr);
	}

	public Double getShortValueCurr() {
		return shortValueCurr;
	}

	public void setShortValueCurr(Double shortValueCurr) {
		this.shortValueCurr = Utils.toNullIfNaN(shortValueCurr);
	}

	public Double getNetValueCurr() {
		return netValueCurr;
	}

	/**
	 * Setting longValueCurr and shortValueCurr does not update netValueCurr; each value field
	 * keeps whatever its own setter last stored.
	 */
	public void setNetValueCurr(Double netValueCurr) {
		this.netValueCurr = Utils.toNullIfNaN(netValueCurr);
	}

	public Double getActiveValueCurr() {
		return activeValueCurr;
	}

	public void setActiveValueCurr(Double activeValueCurr) {
		this.activeValueCurr = Utils.toNullIfNaN(activeValueCurr);
	}

	public Double getBenchmarkValueCurr() {
		return benchmarkValueCurr;
	}

	public void setBenchmarkValueCurr(Double benchmarkValueCurr) {
		this.benchmarkValueCurr = Utils.toNullIfNaN(benchmarkValueCurr);
	}

	public Double getNetWeight() {
		return netWeight;
	}

	/**
	 * Weights are stored without scaling or normalizing, so whether they are fractions or
	 * percentages is fixed by the code that fills them.
	 */
	public void setNetWeight(Double netWeight) {
		this.netWeight = Utils.toNullIfNaN(netWeight);
	}

	public Double getLongWeight() {
		return longWeight;
	}

	public void setLongWeight(Double longWeight) {
		this.longWeight = Utils.toNullIfNaN(longWeight);
	}

	public Double getShortWeight() {
		return shortWeight;
	}

	public void setShortWeight(Double shortWeight) {
		this.shortWeight = Utils.toNullIfNaN(shortWeight);
	}

	public Double getActiveWeight() {
		return activeWeight;
	}

	public void setActiveWeight(Double activeWeight) {
		this.activeWeight = Utils.toNullIfNaN(activeWeight);
	}

	public Double getBenchmarkWeight() {
		return benchmarkWeight;
	}

	/**
	 * Benchmark figures are separate from the isBenchmark flag: setting them does not change the
	 * flag, and the flag does not change them.
	 */
	public void setBenchmarkWeight(Double benchmarkWeight) {
		this.benchmarkWeight = Utils.toNullIfNaN(benchmarkWeight);
	}

	public Double getMctr() {
		return mctr;
	}

	/**
	 * There is no check of its own beyond the Utils.toNullIfNaN call; negative or zero arguments
	 * reach that call as they are.
	 */
	public void setMctr(Double mctr) {
		this.mctr = Utils.toNullIfNaN(mctr);
	}

	public Double getMcar() {
		return mcar;
	}

	public void setMcar(Double mcar) {
		this.mcar = Utils.toNullIfNaN(mcar);
	}

	public Double getPctOfRisk() {
		return pctOfRisk;
	}

	/**
	 * Percent fields have no range check of their own, so a value below zero or above a hundred is
	 * passed on exactly as the filter returns it.
	 */
	public void setPctOfRisk(Double pctOfRisk) {
		this.pctOfRisk = Utils.toNullIfNaN(pctOfRisk);
	}

	public Double getPctOfActiveRisk() {
		return pctOfActiveRisk;
	}

	public void setPctOfActiveRisk(Double pctOfActiveRisk) {
		this.pctOfActiveRisk = Utils.toNullIfNaN(pctOfActiveRisk);
	}

	public Double getAdjustedPctOfRisk() {
		return adjustedPctOfRisk;
	}

	/**
	 * Adjusted and unadjusted percentages are separate fields; setting one leaves the other
	 * untouched.
	 */
	public void setAdjustedPctOfRisk(Double adjustedPctOfRisk) {
		this.adjustedPctOfRisk = Utils.toNullIfNaN(adjustedPctOfRisk);
	}

	public Double getAdjustedPctOfActiveRisk() {
		return adjustedPctOfActiveRisk;
	}

	public void setAdjustedPctOfActiveRisk(Double adjustedPctOfActiveRisk) {
		this.adjustedPctOfActiveRisk = Utils.toNullIfNaN(adjustedPctOfActiveRisk);
	}

	public Double getImpliedAlpha() {
		return impliedAlpha;
	}

	/**
	 * Set independently of alpha, as predictedBeta is of beta; no setter copies one into the
	 * other.
	 */
	public void setImpliedAlpha(Double impliedAlpha) {
		this.impliedAlpha = Utils.toNullIfNaN(impliedAlpha);
	}

	public Double getPredictedBeta() {
		return predictedBeta;
	}

	public void setPredictedBeta(Double predictedBeta) {
		this.predictedBeta = Utils.toNullIfNaN(predictedBeta);
	}

	public Double getAlphaFactorExposure() {
		return alphaFactorExposure;
	}

	public void setAlphaFactorExposure(Double alphaFactorExposure) {
		this.alphaFactorExposure = Utils.toNullIfNaN(alphaFactorExposure);
	}

	public Integer getNetNameCount() {
		return netNameCount;
	}

	/**
	 * Stored as given; nothing checks that the net count matches the long and short counts.
	 */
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

	/**
	 * Each exposure side is a Curr and Pct pair with independent setters, so setting one of a pair
	 * leaves the other unchanged.
	 */
	public void setNetExposureCurr(Double netExposureCurr) {
		this.netExposureCurr = Utils.toNullIfNaN(netExposureCurr);
	}

	public Double getNetExposurePct() {
		return netExposurePct;
	}

	public void setNetExposurePct(Double netExposurePct) {
		this.netExposurePct = Utils.toNullIfNaN(netExposurePct);
	}

	public Double getActiveExposureCurr() {
		return activeExposureCurr;
	}

	public void setActiveExposureCurr(Double activeExposureCurr) {
		this.activeExposureCurr = Utils.toNullIfNaN(activeExposureCurr);
	}

	public Double getActiveExposurePct() {
		return activeExposurePct;
	}

	public void setActiveExposurePct(Double activeExposurePct) {
		this.activeExposurePct = Utils.toNullIfNaN(activeExposurePct);
	}

	public Double getBenchmarkExposureCurr() {
		return benchmarkExposureCurr;
	}

	public void setBenchmarkExposureCurr(Double benchmarkExposureCurr) {
		this.benchmarkExposureCurr = Utils.toNullIfNaN(benchmarkExposureCurr);
	}

	public Double getBenchmarkExposurePct() {
		return benchmarkExposurePct;
	}

	public void setBenchmarkExposurePct(Double benchmarkExposurePct) {
		this.benchmarkExposurePct = Utils.toNullIfNaN(benchmarkExposurePct);
	}

	public Double getLongExposureCurr() {
		return longExposureCurr;
	}

	public void setLongExposureCurr(Double longExposureCurr) {
		this.longExposureCurr = Utils.toNullIfNaN(longExposureCurr);
	}

	public Double getLongExposurePct() {
		return longExposurePct;
	}

	public void setLongExposurePct(Double longExposurePct) {
		this.longExposurePct = Utils.toNullIfNaN(longExposurePct);
	}

	public Double getShortExposureCurr() {
		return shortExposureCurr;
	}

	public void setShortExposureCurr(Double shortExposureCurr) {
		this.shortExposureCurr = Utils.toNullIfNaN(shortExposureCurr);
	}

	public Double getShortExposurePct() {
		return shortExposurePct;
	}

	public void setShortExposurePct(Double shortExposurePct) {
		this.shortExposurePct = Utils.toNullIfNaN(shortExposurePct);
	}

	public String getIndustry() {
		return industry;
	}

	/**
	 * Stored as given, like sector, country and currency below; these are plain labels with no
	 * lookup here.
	 */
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

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Double getTotalRiskPct() {
		return totalRiskPct;
	}

	/**
	 * Total and specific risk percentages are independent; neither setter derives or checks the
	 * other.
	 */
	public void setTotalRiskPct(Double totalRiskPct) {
		this.totalRiskPct = Utils.toNullIfNaN(totalRiskPct);
	}

	public Double getSpecificRiskPct() {
		return specificRiskPct;
	}

	public void setSpecificRiskPct(Double specificRiskPct) {
		this.specificRiskPct = Utils.toNullIfNaN(specificRiskPct);
	}

	public Double getMcfr() {
		return mcfr;
	}

	/**
	 * Follows the same pattern as the other contribution fields: filtered through
	 * Utils.toNullIfNaN, otherwise stored as passed.
	 */
	public void setMcfr(Double mcfr) {
		this.mcfr = Utils.toNullIfNaN(mcfr);
	}

	public Double getMcafr() {
		return mcafr;
	}

	public void setMcafr(Double mcafr) {
		this.mcafr = Utils.toNullIfNaN(mcafr);
	}

	public Double getPctOfFactorRisk() {
		return pctOfFactorRisk;
	}

	/**
	 * Factor-risk and specific-risk percentage fields follow the same rule: independent setters
	 * and no range check of their own.
	 */
	public void setPctOfFactorRisk(Double pctOfFactorRisk) {
		this.pctOfFactorRisk = Utils.toNullIfNaN(pctOfFactorRisk);
	}

	public Double getPctOfActiveFactorRisk() {
		return pctOfActiveFactorRisk;
	}

	public void setPctOfActiveFactorRisk(Double pctOfActiveFactorRisk) {
		this.pctOfActiveFactorRisk = Utils.toNullIfNaN(pctOfActiveFactorRisk);
	}

	public Double getMcsr() {
		return mcsr;
	}

	public void setMcsr(Double mcsr) {
		this.mcsr = Utils.toNullIfNaN(mcsr);
	}

	public Double getMcasr() {
		return mcasr;
	}

	/**
	 * Active counterparts such as mcasr sit beside their non-active fields, with no link between
	 * the two setters.
	 */
	public void setMcasr(Double mcasr) {
		this.mcasr = Utils.toNullIfNaN(mcasr);
	}

	public Double getPctOfSpecificRisk() {
		return pctOfSpecificRisk;
	}

	public void setPctOfSpecificRisk(Double pctOfSpecificRisk) {
		this.pctOfSpecificRisk = Utils.toNullIfNaN(pctOfSpecificRisk);
	}

	public Double getPctOfActiveSpecificRisk() {
		return pctOfActiveSpecificRisk;
	}

	/**
	 * This is the last of the filtered setters; a getter called after it returns the filtered
	 * value, not the raw argument.
	 */
	public void setPctOfActiveSpecificRisk(Double pctOfActiveSpecificRisk) {
		this.pctOfActiveSpecificRisk = Utils.toNullIfNaN(pctOfActiveSpecificRisk);
	}
}
