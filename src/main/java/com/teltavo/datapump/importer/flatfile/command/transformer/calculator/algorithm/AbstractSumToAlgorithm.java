package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.datapump.importer.flatfile.exception.InvalidValueException;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Every value is scaled by the ratio of scaleValue / totalSum (or weight) for every asset.
 * Algorithm is needed when there are few assets and each has different ratio,
 * but all calculated values have to sum to given amount.
 *
 * Note: scaleValue must be positive if Total sum is positive, if total sum is negative, scaleValue must be negative.
 */
public abstract class AbstractSumToAlgorithm implements ICompositeAssetValueCalculationAlgorithm {

    /**
     * Scale Value with which every asset will be multiplied.
     */
    protected final Double scaleValue;

    public AbstractSumToAlgorithm(Double scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Calculates new values for assets.
     * Uses implementation of calculation new single value from {@link #doCalculateInternal(java.util.Map.Entry, Double)}
     * method.
     *
     * Adjusted s = ((Scale Size Value [s] / Total Sum [t]) * Asset [j])
     *
     * @param assetValues input assets and its values
     * @return calculated values for assets
     */
    @Override
    public Map<Asset, Double> calculate(Map<Asset, Double> assetValues) {
        // The subclass computes the total. For shares it is a sum of converted market values, not
        // of the raw inputs.
        Double totalSum = calculateTotalSumInternal(assetValues);

        Double zero = 0.0;

        // An empty map also yields a zero total and stops here, since every result divides by the
        // total.
        if (totalSum.compareTo(zero) == 0) {
            throw new InvalidValueException("Total sum cannot be zero using SUM_TO adjustment type, "
                    + "it must be SCALE_BY when the net sum is ZERO.");
        } else if ((totalSum * scaleValue) < zero) {
            if (totalSum > zero) {
                throw new InvalidValueException("Sum is positive and so the Composite Asset Scale Value must also be positive.");
            } else {
                throw new InvalidValueException("Sum is negative and so the Composite Asset Scale Value must also be negative.");
            }
        }

        // All checks run before any asset is computed, so a failure never leaves a partial result.
        // Values 2 and 3 with scale 10 give total 5 and results 4 and 6.
        Map<Asset, Double> calculatedAssetValues = Maps.newHashMap();
        for (Map.Entry<Asset, Double> entry : assetValues.entrySet()) {
            Asset asset = entry.getKey();
            Double calculatedValue = doCalculateInternal(entry, totalSum);
            calculatedAssetValues.put(asset, calculatedValue);
        }
        return calculatedAssetValues;
    }

    /**
     * Calculates one single value based on total sum.
     * It represents one part of asset value from whole attribute.
     *
     * @param singleAssetValueEntry entry with asset and value
     * @param totalSum              from which
     * @return output calculated value for single asset
     */
    protected abstract Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry, Double totalSum);

    /**
     * Calculates total sum from values.
     *
     * Total Sum [t] = Sum[j]( n Assets )
     *
     * @param assetValues input assets and their old values, which will be used to calculate total sum.
     * @return sum of values for attribute
     */
    protected abstract Double calculateTotalSumInternal(Map<Asset, Double> assetValues);

}
