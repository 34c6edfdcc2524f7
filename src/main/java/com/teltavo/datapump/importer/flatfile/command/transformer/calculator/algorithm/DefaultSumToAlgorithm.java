package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * Every value is scaled by the ratio of scaleValue / totalSum (or weight) for every asset.
 * Algorithm is needed when there are few assets and each has different ratio,
 * but all calculated values have to sum to given amount.
 * <p/>
 * Adjusted Asset = (Scale Value / Total Sum) * Asset
 */
public class DefaultSumToAlgorithm extends AbstractSumToAlgorithm {

    public DefaultSumToAlgorithm(Double scaleValue) {
        super(scaleValue);
    }

    @Override
    protected Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry, Double totalSum) {
        // Results sum to scaleValue up to floating-point rounding. Values 1 and 3 with scale 8
        // give 2 and 6.
        return (scaleValue * singleAssetValueEntry.getValue() / totalSum);
    }

    /**
     * Calculates sum from values of given assets.
     *
     * Total Sum [t] = Sum[j]( n Assets )
     *
     * @param assetValues input assets and their old values, which will be used to calculate total sum.
     * @return sum of values for attribute
     */
    @Override
    protected Double calculateTotalSumInternal(Map<Asset, Double> assetValues) {
        // Adds the raw input values. A null value would fail on unboxing.
        Double totalSum = 0.0;
        for (Double originalValue : assetValues.values()) {
            totalSum += originalValue;
        }
        return totalSum;
    }
}
