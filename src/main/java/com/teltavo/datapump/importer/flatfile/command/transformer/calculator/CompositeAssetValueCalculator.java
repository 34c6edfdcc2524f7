package com.teltavo.datapump.importer.flatfile.command.transformer.calculator;

import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm.ICompositeAssetValueCalculationAlgorithm;
import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * Calculates composite asset values based on algorithm for given adjustment and unit type.
 * Because there are complex calculated attributes ( with given units and adjusments types ),
 * every calculated attribute should have its own calculator.
 */
public class CompositeAssetValueCalculator {

    /**
     * The algorithm holds the scale value and unit rules of one attribute, so a calculator must
     * not be shared between attributes.
     */
    private final ICompositeAssetValueCalculationAlgorithm calculationAlgorithm;

    public CompositeAssetValueCalculator(ICompositeAssetValueCalculationAlgorithm calculatorAlgorithm) {
        this.calculationAlgorithm = calculatorAlgorithm;
    }

    /**
     * Calculates values for given composite assets based on defined algorithm.
     *
     * @param assetValues assets and values loaded from file
     * @return assets with their real values
     */
    public Map<Asset, Double> calculateValuesForAssets(Map<Asset, Double> assetValues) {
        // Returns the map the algorithm builds. The shown algorithms build a new map rather than
        // editing assetValues.
        return calculationAlgorithm.calculate(assetValues);
    }
}
