package com.teltavo.datapump.importer.flatfile.file;

import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetAdjustmentType;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetUnitType;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This chunk represents a valid chunk of import data. It is capable
 * of returning all the data contained in the chunk. Its parse info is
 * always the success message.
 */
public class MultiCompositeAssetValidChunk implements IMultiCompositeAssetChunk {
   private final String                                      compositeAssetName;
   private final String                                      compositionAttributeName;
   private final CompositeAssetUnitType                      compositionAttributeUnit;
   private final boolean                                     compositionAttributeBenchmarkFlag;
   private final Double                                      compositeAssetPrice;
   private final String                                      compositeAssetDescription;
   private final Double                                      compositeAssetScaleValue;
   private final CompositeAssetAdjustmentType                compositeAssetAdjustmentType;
   private final String                                      compositionAttributeDescription;
   private final LocalDate                                   compositionAttributeDate;
   private final int                                         chunkLineNumber;
   /**
    * Record data for this chunk, keyed by String and handed back as-is by getAssetValues.
    */
   private final Map<String, MultiCompositeAssetData>        assetValues;


   /**
    * Every value is stored as passed, without checks. Boxed price and scale value stay null when
    * not supplied, which the getters report as "not set". The benchmark flag is primitive and
    * always holds whatever the caller passed.
    */
   public MultiCompositeAssetValidChunk(final String compositeAssetName, final String compositionAttributeName, final CompositeAssetUnitType compositionAttributeUnit, final boolean compositionAttributeBenchmarkFlag, final Double compositeAssetPrice, final String compositeAssetDescription, final Double compositeAssetScaleValue, final CompositeAssetAdjustmentType compositeAssetAdjustmentType, final String compositionAttributeDescription, final LocalDate compositionAttributeDate, final int chunkLineNumber, final Map<String, MultiCompositeAssetData> map) {
      super();
      this.chunkLineNumber = chunkLineNumber;
      this.compositeAssetName = compositeAssetName;
      this.compositionAttributeName = compositionAttributeName;
      this.compositionAttributeUnit = compositionAttributeUnit;
      this.compositionAttributeBenchmarkFlag = compositionAttributeBenchmarkFlag;
      this.compositeAssetPrice = compositeAssetPrice;
      this.compositeAssetDescription = compositeAssetDescription;
      this.compositeAssetScaleValue = compositeAssetScaleValue;
      this.compositeAssetAdjustmentType = compositeAssetAdjustmentType;
      this.compositionAttributeDescription = compositionAttributeDescription;
      this.compositionAttributeDate = compositionAttributeDate;
      // The constructor keeps the caller's map reference itself. Changes the caller makes to that
      // map after construction are visible through getAssetValues.
      this.assetValues = map;
   }


   /**
    * Returns the name of the composite asset.
    */
   @Override
   public String getCompositeAssetName() {
      return this.compositeAssetName;
   }


   /**
    * Returns the name of the composition attribute name.
    */
   @Override
   public String getCompositionAttributeName() {
      return this.compositionAttributeName;
   }


   /**
    * Returns the unit of the composition attribute. Will return <code>null</code> if it was not
    * set.
    */
   @Override
   public CompositeAssetUnitType getCompositionAttributeUnit() {
      return this.compositionAttributeUnit;
   }


   /**
    * Returns true if the composition attribute is a benchmark. False otherwise.
    */
   @Override
   public boolean getCompositionAttributeBenchmarkFlag() {
      return this.compositionAttributeBenchmarkFlag;
   }


   /**
    * Will return the composite asset's price if one has been set. Otherwise
    * returns <code>null</code>.
    */
   @Override
   public Double getCompositeAssetPrice() {
      return this.compositeAssetPrice;
   }


   /**
    * Returns the Composite Asset's description if one has been set. Otherwise
    * returns <code>null</code>.
    */
   @Override
   public String getCompositeAssetDescription() {
      return this.compositeAssetDescription;
   }


   /**
    * Returns the Composite Asset scale value. Will return <code>null</code> if
    * not set.
    */
   @Override
   public Double getCompositeAssetScaleValue() {
      return this.compositeAssetScaleValue;
   }


   /**
    * Returns the Composite Asset adjustment type. Will return null if not set.
    */
   @Override
   public CompositeAssetAdjustmentType getCompositeAssetAdjustmentType() {
      return this.compositeAssetAdjustmentType;
   }


   /**
    * Returns the description of the composition attribute if set. Otherwise
    * will return <code>null</code>
    */
   @Override
   public String getCompositionAttributeDescription() {
      return this.compositionAttributeDescription;
   }


   /**
    * Returns the date of the composition attribute if set. Otherwise
    * will return <code>null</code>
    */
   @Override
   public LocalDate getCompositionAttributeDate() {
      return this.compositionAttributeDate;
   }


   /**
    * Always returns true.
    */
   @Override
   public boolean isValid() {
      // Consumers branch on this flag to decide whether the data getters hold parsed values or
      // whether getParseInfo holds an error.
      return true;
   }


   /**
    * Returns the line number which this chunk
    * represents.
    */
   @Override
   public int getChunkLineNumber() {
      return this.chunkLineNumber;
   }


   /**
    * Will return 'Parsed successfully' message in all cases.
    */
   @Override
   public String getParseInfo() {
      // Always the SUCCESS_PARSED text from MultiCompositeAssetMessages, so valid chunks never
      // carry any other parse info.
      return MultiCompositeAssetMessages.getSuccessMessage();
   }


   /**
    * Will return the record data. Will return <code>null</code>
    * if the data has not been set.
    */
   @Override
   public Map<String, MultiCompositeAssetData> getAssetValues() {
      return this.assetValues;
   }
}
