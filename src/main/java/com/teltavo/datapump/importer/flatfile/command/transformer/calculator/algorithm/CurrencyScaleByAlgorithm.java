package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * Simple, linear algorithm used to calculate new asset values with given constant scale value from input parameter.
 * Simply multiply old values by given scale factor.
 *
 * Adjusted Asset = Asset * Scale Value
 */
public class CurrencyScaleByAlgorithm extends AbstractScaleByAlgorithm {

    public CurrencyScaleByAlgorithm(Double scaleValue) {
        super(scaleValue);
    }

    @Override
    protected Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry) {
        // Plain multiplication: value 40 with scale 0.5 gives 20.
        return scaleValue * singleAssetValueEntry.getValue();
    }
}
