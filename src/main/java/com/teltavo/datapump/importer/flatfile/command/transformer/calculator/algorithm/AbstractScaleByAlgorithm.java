package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.model.asset.Asset;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Scales asset values by given constant ( every asset has the same ratio ).
 * It is so easy that every class that implements this algorithm has
 * to implement only doCalculateInternal methods.
 */
public abstract class AbstractScaleByAlgorithm implements ICompositeAssetValueCalculationAlgorithm {

    /**
     * Scale factor with which all asset values from composite attributes will be multiplied.
     */
    protected final Double scaleValue;

    public AbstractScaleByAlgorithm(Double scaleValue) {
        this.scaleValue = scaleValue;
    }

    /**
     * Helper method to calculate scales values for all assets.
     * Uses doCalculateInternal method to calculate new values for single assets.
     *
     * @param assetValues map of assets with their original input values
     * @return assets with new calculated values
     */
    @Override
    public Map<Asset, Double> calculate(Map<Asset, Double> assetValues) {
        // Each asset is scaled on its own, so no total is needed, unlike SUM_TO, and an empty
        // input gives an empty map. Keys are kept and only values are replaced.
        Map<Asset, Double> calculatedAssetValues = Maps.newHashMap();
        for (Map.Entry<Asset, Double> entry : assetValues.entrySet()) {
            Asset assetName = entry.getKey();
            Double calculatedValue = doCalculateInternal(entry);
            calculatedAssetValues.put(assetName, calculatedValue);
        }
        return calculatedAssetValues;
    }

    /**
     * Calculates values for with specific algorithm.
     * Every implementation defines its own rules to calculate new value.
     *
     * @param singleAssetValueEntry input asset and value
     * @return calculated value for given entry
     */
    protected abstract Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry);
}
