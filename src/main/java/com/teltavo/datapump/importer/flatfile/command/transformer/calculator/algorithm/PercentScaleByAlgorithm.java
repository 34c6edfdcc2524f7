package com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * Simple algorithm used to calculate new asset values with given scale value from input parameter.
 * Firstly divide values by 100, because values from CSV are provided in PERCENTS and
 * then multiply by given scale value.
 * <p/>
 * Adjusted Asset = (Scale Value * Asset) / 100
 */
public class PercentScaleByAlgorithm extends AbstractScaleByAlgorithm {

    private static final Double PERCENT_DENOMINATOR = 100.0;

    public PercentScaleByAlgorithm(Double scaleValue) {
        super(scaleValue);
    }

    @Override
    protected Double doCalculateInternal(Map.Entry<Asset, Double> singleAssetValueEntry) {
        // The value is divided by 100 after multiplying: 25 percent with scale 200 gives 200 * 25
        // / 100 = 50.
        return scaleValue * singleAssetValueEntry.getValue() / PERCENT_DENOMINATOR;
    }

}
