/*
 * Holds one set of portfolio analysis summary figures for a report: portfolio, benchmark and
 * active totals, over- and underweight contributions, and counts and average portfolio weights for
 * groups of assets. Values enter only through the setters and leave through the getters unchanged,
 * so every cleaning step happens at write time. Each Double setter passes its argument through
 * Utils.toNullIfNaN before storing it, and the active information ratio and active T-statistic
 * setters also pass that result through Utils.toNullIfInfinite. Integer fields are stored exactly
 * as given, null included, and no setter depends on another, so they may be called in any order.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Portfolio Analysis portfolio results.
 */
public class PAPortfolioResultsDTO {

    /**
     * The subperiod factor period class carries a field with the same name and type; here it is
     * only stored and returned, with no check against any other row.
     */
    private Integer reportDataId;     // ID

    // Portfolio
    private Double portfolioReturn;           // Total portfolio return
    private Double portfolioRisk;             // Total portfolio risk
    /**
     * Begin and end counts are independent Integers; nothing in this class checks that they are
     * non-negative or relates one to the other, for the portfolio, benchmark or active groups.
     */
    private Integer portfolioBeginNumAssets;  // Number of assets in portfolio at beginning of period
    private Integer portfolioEndNumAssets;    // Number of assets in portfolio at end of period

    // Benchmark
    private Double benchmarkReturn;           // Benchmark return over period
    private Double benchmarkRisk;             // Benchmark risk
    private Integer benchmarkBeginNumAssets;  // Number of assets in benchmark at beginning of period
    private Integer benchmarkEndNumAssets;    // Number of assets in benchmark at end of period

    // Active return
    private Double activeReturn;            // Active return over period
    private Double activeRisk;              // Active risk
    /**
     * A quotient of doubles needs extra care: in Java an active return of 0.02 over an active risk
     * of 0.0 gives Infinity, and 0.0 over 0.0 gives NaN, which is why this field's setter chains
     * both Utils helpers.
     */
    private Double activeInformationRatio;  // Active return divided by active risk
    private Double activeTStat;             // Active T-Statistic
    private Integer activeBeginNumAssets;   // Number of assets with non-zero active weights at beginning of period
    private Integer activeEndNumAssets;     // Number of assets with non-zero active weights at end of period

    private Double overwtContribReturn;     // Contribution to return from having overweights
    private Double overwtContribRisk;       // Contribution to risk from having overweights
    private Double overwtContribIR;         // Contribution to Information Ratio from having overweights
    private Double overwtContribTStat;      // T-Stat for overweights
    private Double underwtContribReturn;    // Contribution to return from having underweights
    private Double underwtContribRisk;      // Contribution to risk from having underweights
    private Double underwtContribIR;        // Contribution to Information Ratio from having underweights
    private Double underwtContribTStat;     // T-Stat for underweights
    private Double tradingEffect;           // Trading effect
    /**
     * These two contribution fields have no unit or sign rule here; their setters filter them
     * exactly like the return fields above.
     */
    private Double factorContribution;
    private Double specificReturnContribution;
    private Double riskFreeRate;
    /**
     * The outperform, underperform, positive and negative relative contribution groups each pair
     * an Integer count with a Double average portfolio weight; count setters store values as given
     * while weight setters go through Utils.toNullIfNaN.
     */
    private Integer outperformNumAssets;
    private Double outperformAvgPorWeight;
    private Integer underperformNumAssets;
    private Double underperformAvgPorWeight;
    private Integer posRelContribNumAssets;
    private Double posRelContribAvgPorWeight;
    private Integer negRelContribNumAssets;
    private Double negRelContribAvgPorWeight;

    /**
     * Getters hand back the stored reference directly; a null can mean the field was never set,
     * the caller passed null, or, for Double fields, the Utils helper returned null for the input.
     */
    public Integer getActiveBeginNumAssets() {
        return activeBeginNumAssets;
    }

    public Integer getActiveEndNumAssets() {
        return activeEndNumAssets;
    }

    public Double getActiveInformationRatio() {
        return activeInformationRatio;
    }

    public Double getActiveReturn() {
        return activeReturn;
    }

    public Double getActiveRisk() {
        return activeRisk;
    }

    public Double getActiveTStat() {
        return activeTStat;
    }

    public Integer getBenchmarkBeginNumAssets() {
        return benchmarkBeginNumAssets;
    }

    public Integer getBenchmarkEndNumAssets() {
        return benchmarkEndNumAssets;
    }

    public Double getBenchmarkReturn() {
        return benchmarkReturn;
    }

    public Double getBenchmarkRisk() {
        return benchmarkRisk;
    }

    public Double getFactorContribution() {
        return factorContribution;
    }

    public Double getNegRelContribAvgPorWeight() {
        return negRelContribAvgPorWeight;
    }

    public Integer getNegRelContribNumAssets() {
        return negRelContribNumAssets;
    }

    public Double getOutperformAvgPorWeight() {
        return outperformAvgPorWeight;
    }

    public Integer getOutperformNumAssets() {
        return outperformNumAssets;
    }

    public Double getOverwtContribIR() {
        return overwtContribIR;
    }

    public Double getOverwtContribReturn() {
        return overwtContribReturn;
    }

    public Double getOverwtContribRisk() {
        return overwtContribRisk;
    }

    public Double getOverwtContribTStat() {
        return overwtContribTStat;
    }

    public Integer getPortfolioBeginNumAssets() {
        return portfolioBeginNumAssets;
    }

    public Integer getPortfolioEndNumAssets() {
        return portfolioEndNumAssets;
    }

    public Double getPortfolioReturn() {
        return portfolioReturn;
    }

    public Double getPortfolioRisk() {
        return portfolioRisk;
    }

    public Double getPosRelContribAvgPorWeight() {
        return posRelContribAvgPorWeight;
    }

    public Integer getPosRelContribNumAssets() {
        return posRelContribNumAssets;
    }

    public Integer getReportDataId() {
        return reportDataId;
    }

    public Double getRiskFreeRate() {
        return riskFreeRate;
    }

    public Double getSpecificReturnContribution() {
        return specificReturnContribution;
    }

    public Double getUnderperformAvgPorWeight() {
        return underperformAvgPorWeight;
    }

    public Integer getUnderperformNumAssets() {
        return underperformNumAssets;
    }

    public Double getUnderwtContribIR() {
        return underwtContribIR;
    }

    public Double getUnderwtContribReturn() {
        return underwtContribReturn;
    }

    public Double getUnderwtContribRisk() {
        return underwtContribRisk;
    }

    public Double getUnderwtContribTStat() {
        return underwtContribTStat;
    }

    public Double getTradingEffect() {
        return tradingEffect;
    }

    /**
     * Count setters apply no filter, since an Integer can hold neither NaN nor infinity.
     */
    public void setActiveBeginNumAssets(final Integer activeBeginNumAssets) {
        this.activeBeginNumAssets = activeBeginNumAssets;
    }

    public void setActiveEndNumAssets(final Integer activeEndNumAssets) {
        this.activeEndNumAssets = activeEndNumAssets;
    }

    public void setActiveInformationRatio(final Double activeInformationRatio) {
        // Utils.toNullIfNaN runs first and its result goes to Utils.toNullIfInfinite, so the outer
        // helper sees the inner helper's output rather than the raw argument; dropping either call
        // changes which values reach the field.
        this.activeInformationRatio = Utils.toNullIfInfinite(Utils.toNullIfNaN(activeInformationRatio));
    }

    public void setActiveReturn(final Double activeReturn) {
        this.activeReturn = Utils.toNullIfNaN(activeReturn);
    }

    public void setActiveRisk(final Double activeRisk) {
        this.activeRisk = Utils.toNullIfNaN(activeRisk);
    }

    public void setActiveTStat(final Double activeTStat) {
        // Uses the same two-helper chain as setActiveInformationRatio; if that chain changes, keep
        // these two setters matching.
        this.activeTStat = Utils.toNullIfInfinite(Utils.toNullIfNaN(activeTStat));
    }

    public void setBenchmarkBeginNumAssets(final Integer benchmarkBeginNumAssets) {
        this.benchmarkBeginNumAssets = benchmarkBeginNumAssets;
    }

    public void setBenchmarkEndNumAssets(final Integer benchmarkEndNumAssets) {
        this.benchmarkEndNumAssets = benchmarkEndNumAssets;
    }

    public void setBenchmarkReturn(final Double benchmarkReturn) {
        this.benchmarkReturn = Utils.toNullIfNaN(benchmarkReturn);
    }

    public void setBenchmarkRisk(final Double benchmarkRisk) {
        this.benchmarkRisk = Utils.toNullIfNaN(benchmarkRisk);
    }

    public void setFactorContribution(final Double factorContribution) {
        this.factorContribution = Utils.toNullIfNaN(factorContribution);
    }

    public void setNegRelContribAvgPorWeight(final Double negRelContribAvgPorWeight) {
        this.negRelContribAvgPorWeight = Utils.toNullIfNaN(negRelContribAvgPorWeight);
    }

    public void setNegRelContribNumAssets(final Integer negRelContribNumAssets) {
        this.negRelContribNumAssets = negRelContribNumAssets;
    }

    public void setOutperformAvgPorWeight(final Double outperformAvgPorWeight) {
        this.outperformAvgPorWeight = Utils.toNullIfNaN(outperformAvgPorWeight);
    }

    public void setOutperformNumAssets(final Integer outperformNumAssets) {
        this.outperformNumAssets = outperformNumAssets;
    }

    /**
     * Only Utils.toNullIfNaN is applied here, not the Utils.toNullIfInfinite step that
     * setActiveInformationRatio adds, so an infinite IR is not routed through that helper;
     * setOverwtContribTStat works the same way.
     */
    public void setOverwtContribIR(final Double overwtContribIR) {
        this.overwtContribIR = Utils.toNullIfNaN(overwtContribIR);
    }

    public void setOverwtContribReturn(final Double overwtContribReturn) {
        this.overwtContribReturn = Utils.toNullIfNaN(overwtContribReturn);
    }

    public void setOverwtContribRisk(final Double overwtContribRisk) {
        this.overwtContribRisk = Utils.toNullIfNaN(overwtContribRisk);
    }

    /**
     * Unlike setActiveTStat, this T-statistic setter skips Utils.toNullIfInfinite.
     */
    public void setOverwtContribTStat(final Double overwtContribTStat) {
        this.overwtContribTStat = Utils.toNullIfNaN(overwtContribTStat);
    }

    public void setPortfolioBeginNumAssets(final Integer portfolioBeginNumAssets) {
        this.portfolioBeginNumAssets = portfolioBeginNumAssets;
    }

    public void setPortfolioEndNumAssets(final Integer portfolioEndNumAssets) {
        this.portfolioEndNumAssets = portfolioEndNumAssets;
    }

    public void setPortfolioReturn(final Double portfolioReturn) {
        this.portfolioReturn = Utils.toNullIfNaN(portfolioReturn);
    }

    public void setPortfolioRisk(final Double portfolioRisk) {
        this.portfolioRisk = Utils.toNullIfNaN(portfolioRisk);
    }

    public void setPosRelContribAvgPorWeight(final Double posRelContribAvgPorWeight) {
        this.posRelContribAvgPorWeight = Utils.toNullIfNaN(posRelContribAvgPorWeight);
    }

    public void setPosRelContribNumAssets(final Integer posRelContribNumAssets) {
        this.posRelContribNumAssets = posRelContribNumAssets;
    }

    /**
     * Stored as given, with no null check.
     */
    public void setReportDataId(final Integer reportDataId) {
        this.reportDataId = reportDataId;
    }

    /**
     * Kept as a separate figure; no method in this class combines it with any of the return
     * fields.
     */
    public void setRiskFreeRate(final Double riskFreeRate) {
        this.riskFreeRate = Utils.toNullIfNaN(riskFreeRate);
    }

    public void setSpecificReturnContribution(final Double specificReturnContribution) {
        this.specificReturnContribution = Utils.toNullIfNaN(specificReturnContribution);
    }

    public void setUnderperformAvgPorWeight(final Double underperformAvgPorWeight) {
        this.underperformAvgPorWeight = Utils.toNullIfNaN(underperformAvgPorWeight);
    }

    public void setUnderperformNumAssets(final Integer underperformNumAssets) {
        this.underperformNumAssets = underperformNumAssets;
    }

    /**
     * The underweight IR and T-stat setters mirror the overweight ones, applying Utils.toNullIfNaN
     * alone.
     */
    public void setUnderwtContribIR(final Double underwtContribIR) {
        this.underwtContribIR = Utils.toNullIfNaN(underwtContribIR);
    }

    public void setUnderwtContribReturn(final Double underwtContribReturn) {
        this.underwtContribReturn = Utils.toNullIfNaN(underwtContribReturn);
    }

    public void setUnderwtContribRisk(final Double underwtContribRisk) {
        this.underwtContribRisk = Utils.toNullIfNaN(underwtContribRisk);
    }

    public void setUnderwtContribTStat(final Double underwtContribTStat) {
        this.underwtContribTStat = Utils.toNullIfNaN(underwtContribTStat);
    }

    /**
     * Like every Double setter here except those for the active information ratio and T-statistic,
     * this applies Utils.toNullIfNaN alone.
     */
    public void setTradingEffect(final Double tradingEffect) {
        this.tradingEffect = Utils.toNullIfNaN(tradingEffect);
    }
}
