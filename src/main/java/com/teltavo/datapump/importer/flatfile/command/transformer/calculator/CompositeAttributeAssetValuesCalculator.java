package com.teltavo.datapump.importer.flatfile.command.transformer.calculator;

import com.teltavo.datapump.importer.flatfile.file.IMultiCompositeAssetChunk;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Calculates all composite attribute values using appropriate algorithms.
 * Algorithm is chosen depending on given composite asset units and adjustment types.
 * <p/>
 * Algorithms can be found under {@link com.teltavo.datapump.importer.flatfile.command.transformer.calculator.algorithm} package.
 * Each algorithm usually contains specific implementation of scale value calculations.
 */
public class CompositeAttributeAssetValuesCalculator {

    private final CompositeAssetValueCalculatorFactory factory;

    public CompositeAttributeAssetValuesCalculator(CompositeAssetValueCalculatorFactory factory) {
        this.factory = factory;
    }

    /**
     * Resolves attribute and calculates composite asset values.
     *
     * @param attribute              given attribute from file
     * @param multiCompositeAssetCsv csv
     * @return attribute with changed values
     */
    public Attribute<Double> resolve(Attribute<Double> attribute, IMultiCompositeAssetChunk multiCompositeAssetCsv) {
        // A new calculator is built per call because each chunk carries its own unit, adjustment
        // and scale value. Invalid combinations throw ImportFlatFileException here.
        CompositeAssetValueCalculator calculator = factory.createAssetValueCalculator(multiCompositeAssetCsv);
        return getAttributeWithCalculatedValues(attribute, calculator);
    }

    private Attribute<Double> getAttributeWithCalculatedValues(Attribute<Double> attribute, CompositeAssetValueCalculator calculator) {
        Map<Asset, Double> assetValues = getAssetMap(attribute);
        Map<Asset, Double> calculatedValuesForAssets = calculator.calculateValuesForAssets(assetValues);
        // Results go into a metadata-only copy, so the input attribute is not written and only
        // assets returned by the algorithm appear in the result.
        Attribute<Double> retVal = attribute.makeMetaDataOnlyCopy();
        retVal.putAll(calculatedValuesForAssets);
        return retVal;
    }

    private Map<Asset, Double> getAssetMap(Attribute<Double> attribute) {
        // Copies the entries into a plain HashMap so the algorithms work on a Map, independent of
        // the Attribute type.
        Map<Asset, Double> assetValues = Maps.newHashMap();
        for (Map.Entry<Asset, Double> entry : attribute.entrySet()) {
            assetValues.put(entry.getKey(), entry.getValue());

        }
        return assetValues;
    }
}
