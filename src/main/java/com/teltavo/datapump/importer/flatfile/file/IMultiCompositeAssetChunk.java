package com.teltavo.datapump.importer.flatfile.file;

import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetAdjustmentType;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetUnitType;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Represents a chunk of lines in the multi composite flat file. A chunk is composed of a default set of fields for
 * every chunk and then a map of values.
 */
public interface IMultiCompositeAssetChunk {
    /**
     * Returns the starting line number for this chunk
     * @return int
     */
    public int getChunkLineNumber();

    /**
     * Returns the name of the composite asset.
     * @return String
     */
    public String getCompositeAssetName();

    /**
     * Returns the name of the attribute for the composition.
     * @return String
     */
    public String getCompositionAttributeName();

    /**
     * Returns the unit type for the composition attribute.
     * @return CompositeAssetUnitType
     */
    public CompositeAssetUnitType getCompositionAttributeUnit();

    /**
     * Returns true if  the composition attribute is flagged as a benchmark attribute for the asset
     * @return boolean
     */
    public boolean getCompositionAttributeBenchmarkFlag();

    /**
     * Returns the price for the composite asset.
     * @return Double
     */
    public Double getCompositeAssetPrice();

    /**
     * Returns the description of the composite asset.
     * @return String
     */
    public String getCompositeAssetDescription();

    /**
     * Returns the scale value for the composite asset.
     * @return Double
     */
    public Double getCompositeAssetScaleValue();

    /**
     * Returns the composite asset adjustment type.
     * @return CompositeAssetAdjustmentType
     */
    public CompositeAssetAdjustmentType getCompositeAssetAdjustmentType();

    /**
     * Returns the description of the composition attribute.
     * @return String
     */
    public String getCompositionAttributeDescription();

    /**
     * Returns the date for the composition attribute.
     * @return LocalDate
     */
    public LocalDate getCompositionAttributeDate();

    /**
     * False when the header failed validation. Such a chunk is built from just its line number and
     * the error message, and the date iterator never returns it.
     */
    public boolean isValid();

    /**
     * Returns a parsing information about the chunk
     * @return String
     */
    public String getParseInfo();

    /**
     * As built by the file iterator, keyed by the trimmed first column of each asset row. A value
     * is null when the second column is missing or does not parse.
     */
    public Map<String, MultiCompositeAssetData> getAssetValues();
}
