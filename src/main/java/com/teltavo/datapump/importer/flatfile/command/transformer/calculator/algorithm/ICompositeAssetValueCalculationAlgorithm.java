package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * Methods that accept map of asset with their original values and for every returns new calculated value.
 * There are many implementations of this algorithm, because there are different kind of units and adjustment rules used for attributes.
 */
public interface ICompositeAssetValueCalculationAlgorithm {

    /**
     * The shown implementations return a new map with one entry per input asset and only read
     * assetValues.
     */
    Map<Asset, Double> calculate(final Map<Asset, Double> assetValues);
}
