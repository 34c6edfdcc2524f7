/*
 * Wraps one asset's attribution values for a period in a PeriodAssetData keyed by asset and date.
 * Named values are read back out of its map as Doubles, and active weight and active contribution
 * are derived as portfolio minus benchmark.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodAssetDataKey;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Factor based PA asset attribution results.
 */
public class FactorPAAssetResults {

    private final PeriodAssetData pAssetData;

    public FactorPAAssetResults(Asset asset, LocalDate periodDate, Map<String, Object> assetData) {
        this.pAssetData = new PeriodAssetData(new PeriodAssetDataKey(asset, periodDate), assetData);
    }

    public PeriodAssetData getPeriodAssetData() {
        return pAssetData;
    }

    public Asset getAsset() {
        return pAssetData.getKey().getAsset();
    }

    public Double getPortfolioWeight() {
        // A key absent from the map yields null; a value under the key that is not a Double fails
        // the cast.
        return (Double) pAssetData.getAssetData().get("portfolioWeight");
    }

    public Double getBenchmarkWeight() {
        return (Double) pAssetData.getAssetData().get("benchmarkWeight");
    }

    public Double getPortfolioContribution() {
        return (Double) pAssetData.getAssetData().get("portfolioContributions");
    }

    public Double getBenchmarkContribution() {
        return (Double) pAssetData.getAssetData().get("benchmarkContributions");
    }

    public Double getMarketTimingContribution() {
        return (Double) pAssetData.getAssetData().get("marketTimingContribution");

    }

    public Double getAssetPeriodReturns() {
        return (Double) pAssetData.getAssetData().get("assetPeriodReturns");
    }

    public Double getActiveWeight() {
        // With a benchmark weight present the result is portfolio minus benchmark, e.g. 0.05 -
        // 0.03 = 0.02; without one the portfolio weight is returned unchanged.
        Double p = getPortfolioWeight();
        Double b = getBenchmarkWeight();
        if (b != null)
            return p - b;
        else
            return p;
    }

    public Double getActiveContribution() {
        // Same rule as getActiveWeight, applied to contributions.
        Double p = getPortfolioContribution();
        Double b = getBenchmarkContribution();
        if (b != null)
            return p - b;
        else
            return p;
    }
}
