package com.teltavo.datapump.importer.flatfile.file;

import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetAdjustmentType;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetUnitType;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This chunk represents an invalid chunk of import data. It
 * holds data about an invalid composite asset and returns
 * an intelligible error message as to why the data was
 * invalid.
 */
public class MultiCompositeAssetInvalidChunk implements IMultiCompositeAssetChunk {
   /**
    * Line number of the chunk in the source file, reported with the reason so the error can be
    * traced back to its input line.
    */
   private final int    chunkLineNumber;
   /**
    * Returned as the parse info exactly as given, so a null reason gives a null parse info.
    */
   private final String invalidReason;


   /**
    * Every composite asset getter on this type returns null or false. Callers must check isValid
    * before they read any chunk data.
    */
   public MultiCompositeAssetInvalidChunk(final int chunkLineNumber, final String invalidReason) {
      super();
      this.chunkLineNumber = chunkLineNumber;
      this.invalidReason = invalidReason;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public String getCompositeAssetName() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public String getCompositionAttributeName() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public CompositeAssetUnitType getCompositionAttributeUnit() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>false</code>
    * in all cases.
    */
   @Override
   public boolean getCompositionAttributeBenchmarkFlag() {
      return false;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public Double getCompositeAssetPrice() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public String getCompositeAssetDescription() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public Double getCompositeAssetScaleValue() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public CompositeAssetAdjustmentType getCompositeAssetAdjustmentType() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public String getCompositionAttributeDescription() {
      return null;
   }


   /**
    * An invalid chunk does not hold Composite Asset data. Will return <code>null</code>
    * in all cases.
    */
   @Override
   public LocalDate getCompositionAttributeDate() {
      return null;
   }


   @Override
   public int getChunkLineNumber() {
      return chunkLineNumber;
   }


   /**
    * Will always return false
    */
   @Override
   public boolean isValid() {
      return false;
   }


   /**
    * Will return the reason for why the chunk of data was appraised to be invalid.
    */
   @Override
   public String getParseInfo() {
      return invalidReason;
   }


   /**
    * Will always return <code>null</code>
    */
   @Override
   public Map<String, MultiCompositeAssetData> getAssetValues() {
      // A valid chunk returns its record map here, but an invalid chunk has none. Code that
      // iterates asset values has to branch on isValid first.
      return null;
   }
}
