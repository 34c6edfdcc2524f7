/*
 * Holds one period's row of subperiod factor results for a report, keyed by reportDataId and
 * periodDate, with each measure present twice: a value for the period and a cum-prefixed
 * counterpart. Every Double setter passes its argument through Utils.toNullIfNaN, while the date
 * and report id are stored as given, and getters return stored values untouched. Nothing here
 * computes a cum field from its per-period partner, so callers must set both; setting one leaves
 * the other as it was.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

import org.joda.time.LocalDate;

/**
 * Extends BaseDTO, unlike the portfolio results class, so whatever BaseDTO adds is inherited
 * alongside these fields.
 */
public class PASubperiodResultsFactorPeriodDTO extends BaseDTO {

    private Integer reportDataId;
    /**
     * A Joda-Time LocalDate holds a date with no time of day or zone, and the type is immutable,
     * so keeping the caller's reference cannot let later changes leak in.
     */
    private LocalDate periodDate;
    private Double totalReturn;
    /**
     * Each cum field is separate storage: for two periods with total returns 0.01 and 0.02,
     * whatever cumulative figure the caller supplies is stored, and nothing checks it against
     * 0.0302 compounded or 0.03 summed.
     */
    private Double cumTotalReturn;
    private Double benchmarkReturn;
    private Double cumBenchmarkReturn;
    private Double activeReturn;
    private Double cumActiveReturn;
    /**
     * Risk figures get the same NaN filtering as returns; unlike the portfolio results class, no
     * setter in this class applies Utils.toNullIfInfinite.
     */
    private Double activeRisk;
    private Double cumActiveRisk;
    private Double factorContrib;
    private Double cumFactorContrib;
    private Double factorRisk;
    private Double cumFactorRisk;
    private Double specificReturnContrib;
    private Double cumSpecificReturnContrib;
    private Double specificRisk;
    private Double cumSpecificRisk;
    private Double marketTiming;
    private Double cumMarketTiming;
    private Double specificReturn;
    private Double cumSpecificReturn;
    private Double tradingEffectContrib;
    private Double cumTradingEffectContrib;

    public Double getActiveReturn() {
        return activeReturn;
    }

    public Double getActiveRisk() {
        return activeRisk;
    }

    public Double getBenchmarkReturn() {
        return benchmarkReturn;
    }

    public Double getCumActiveReturn() {
        return cumActiveReturn;
    }

    public Double getCumActiveRisk() {
        return cumActiveRisk;
    }

    public Double getCumBenchmarkReturn() {
        return cumBenchmarkReturn;
    }

    public Double getCumFactorContrib() {
        return cumFactorContrib;
    }

    public Double getCumFactorRisk() {
        return cumFactorRisk;
    }

    public Double getCumMarketTiming() {
        return cumMarketTiming;
    }

    public Double getCumSpecificReturn() {
        return cumSpecificReturn;
    }

    public Double getCumSpecificReturnContrib() {
        return cumSpecificReturnContrib;
    }

    public Double getCumSpecificRisk() {
        return cumSpecificRisk;
    }

    public Double getCumTotalReturn() {
        return cumTotalReturn;
    }

    public Double getFactorContrib() {
        return factorContrib;
    }

    public Double getFactorRisk() {
        return factorRisk;
    }

    public Double getMarketTiming() {
        return marketTiming;
    }

    /**
     * Null until setPeriodDate is called with a date.
     */
    public LocalDate getPeriodDate() {
        return periodDate;
    }

    public Integer getReportDataId() {
        return reportDataId;
    }

    public Double getSpecificReturn() {
        return specificReturn;
    }

    public Double getSpecificReturnContrib() {
        return specificReturnContrib;
    }

    public Double getSpecificRisk() {
        return specificRisk;
    }

    public Double getTotalReturn() {
        return totalReturn;
    }

    public Double getTradingEffectContrib() {
        return tradingEffectContrib;
    }

    public Double getCumTradingEffectContrib() {
        return cumTradingEffectContrib;
    }

    /**
     * Like every Double setter in this class, this stores the result of Utils.toNullIfNaN rather
     * than the raw argument, so a value read back may differ from the one passed.
     */
    public void setActiveReturn(final Double activeReturn) {
        this.activeReturn = Utils.toNullIfNaN(activeReturn);
    }

    public void setActiveRisk(final Double activeRisk) {
        this.activeRisk = Utils.toNullIfNaN(activeRisk);
    }

    public void setBenchmarkReturn(final Double benchmarkReturn) {
        this.benchmarkReturn = Utils.toNullIfNaN(benchmarkReturn);
    }

    public void setCumActiveReturn(final Double cumActiveReturn) {
        this.cumActiveReturn = Utils.toNullIfNaN(cumActiveReturn);
    }

    public void setCumActiveRisk(final Double cumActiveRisk) {
        this.cumActiveRisk = Utils.toNullIfNaN(cumActiveRisk);
    }

    public void setCumBenchmarkReturn(final Double cumBenchmarkReturn) {
        this.cumBenchmarkReturn = Utils.toNullIfNaN(cumBenchmarkReturn);
    }

    public void setCumFactorContrib(final Double cumFactorContrib) {
        this.cumFactorContrib = Utils.toNullIfNaN(cumFactorContrib);
    }

    public void setCumFactorRisk(final Double cumFactorRisk) {
        this.cumFactorRisk = Utils.toNullIfNaN(cumFactorRisk);
    }

    public void setCumMarketTiming(final Double cumMarketTiming) {
        this.cumMarketTiming = Utils.toNullIfNaN(cumMarketTiming);
    }

    public void setCumSpecificReturn(final Double cumSpecificReturn) {
        this.cumSpecificReturn = Utils.toNullIfNaN(cumSpecificReturn);
    }

    public void setCumSpecificReturnContrib(final Double cumSpecificReturnContrib) {
        this.cumSpecificReturnContrib = Utils.toNullIfNaN(cumSpecificReturnContrib);
    }

    public void setCumSpecificRisk(final Double cumSpecificRisk) {
        this.cumSpecificRisk = Utils.toNullIfNaN(cumSpecificRisk);
    }

    public void setCumTotalReturn(final Double cumTotalReturn) {
        this.cumTotalReturn = Utils.toNullIfNaN(cumTotalReturn);
    }

    public void setFactorContrib(final Double factorContrib) {
        this.factorContrib = Utils.toNullIfNaN(factorContrib);
    }

    public void setFactorRisk(final Double factorRisk) {
        this.factorRisk = Utils.toNullIfNaN(factorRisk);
    }

    public void setMarketTiming(final Double marketTiming) {
        this.marketTiming = Utils.toNullIfNaN(marketTiming);
    }

    /**
     * No filtering is applied, unlike the Double setters; a null date is stored as null.
     */
    public void setPeriodDate(final LocalDate periodDate) {
        this.periodDate = periodDate;
    }

    /**
     * Stored as given, with no null check.
     */
    public void setReportDataId(final Integer reportDataId) {
        this.reportDataId = reportDataId;
    }

    public void setSpecificReturn(final Double specificReturn) {
        this.specificReturn = Utils.toNullIfNaN(specificReturn);
    }

    public void setSpecificReturnContrib(final Double specificReturnContrib) {
        this.specificReturnContrib = Utils.toNullIfNaN(specificReturnContrib);
    }

    public void setSpecificRisk(final Double specificRisk) {
        this.specificRisk = Utils.toNullIfNaN(specificRisk);
    }

    public void setTotalReturn(final Double totalReturn) {
        this.totalReturn = Utils.toNullIfNaN(totalReturn);
    }

    public void setTradingEffectContrib(final Double tradingEffectContrib) {
        this.tradingEffectContrib = Utils.toNullIfNaN(tradingEffectContrib);
    }

    /**
     * The cumulative trading effect follows the same rule and is never derived from
     * tradingEffectContrib.
     */
    public void setCumTradingEffectContrib(final Double cumTradingEffectContrib) {
        this.cumTradingEffectContrib = Utils.toNullIfNaN(cumTradingEffectContrib);
    }
}
