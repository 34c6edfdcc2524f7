/*
 * Mutable record of how one input data item was matched to an asset: its source file and line, the
 * identifiers read, whether it was accepted or rejected, the match type and date, and the matched
 * asset. Every field except the matched asset has a setter. That asset can only be given through
 * the full constructor, so the no-argument constructor leaves it null and the line number 0.
 * makeCopy gives a second record whose fields can be set separately.
 */
package com.teltavo.datapump.importer.result;

import com.teltavo.model.asset.Asset;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.LocalDate;

public class AssetDetailItem
{
   private String        dataItemName;
   private LocalDate     dataItemDate;
   private String        inputSourceFile;
   private int           lineNumber;
   private String        inputIdentifier;
   private String        optionalInputIdentifier;
   private MatchStatus   matchStatus;
   private String        matchType;
   private LocalDate     matchedDate;
   private Asset matchedAsset;

   public AssetDetailItem(){}
   
   public AssetDetailItem(String dataItemName, LocalDate dataItemDate, String inputSourceFile,
         int lineNumber, String inputIdentifier, String optionalInputIdentifier, MatchStatus matchStatus,
         String matchType, LocalDate matchedDate, Asset matchedAsset)
   {
      super();
      this.dataItemName = dataItemName;
      this.dataItemDate = dataItemDate;
      this.inputSourceFile = inputSourceFile;
      this.lineNumber = lineNumber;
      this.inputIdentifier = inputIdentifier;
      this.optionalInputIdentifier = optionalInputIdentifier;
      this.matchStatus = matchStatus;
      this.matchType = matchType;
      this.matchedDate = matchedDate;
      this.matchedAsset = matchedAsset;
   }

   public String getDataItemName()
   {
      return dataItemName;
   }

   public void setDataItemName(String dataItemName)
   {
      this.dataItemName = dataItemName;
   }

   public LocalDate getDataItemDate()
   {
      return dataItemDate;
   }

   public void setDataItemDate(LocalDate dataItemDate)
   {
      this.dataItemDate = dataItemDate;
   }

   public String getInputSourceFile()
   {
      return inputSourceFile;
   }

   public void setInputSourceFile(String inputSourceFile)
   {
      this.inputSourceFile = inputSourceFile;
   }

   public int getLineNumber()
   {
      return lineNumber;
   }

   public void setLineNumber(int lineNumber)
   {
      this.lineNumber = lineNumber;
   }

   public String getInputIdentifier()
   {
      return inputIdentifier;
   }

   public void setInputIdentifier(String inputIdentifier)
   {
      this.inputIdentifier = inputIdentifier;
   }

   public String getOptionalInputIdentifier()
   {
      return optionalInputIdentifier;
   }

   public void setOptionalInputIdentifier(String optionalInputIdentifier)
   {
      this.optionalInputIdentifier = optionalInputIdentifier;
   }

   public MatchStatus getMatchStatus()
   {
      return matchStatus;
   }

   public void setMatchStatus(MatchStatus matchStatus)
   {
      this.matchStatus = matchStatus;
   }

   public String getMatchType()
   {
      return matchType;
   }

   public void setMatchType(String matchType)
   {
      this.matchType = matchType;
   }

   public LocalDate getMatchedDate()
   {
      return matchedDate;
   }

   public void setMatchedDate(LocalDate matchedDate)
   {
      this.matchedDate = matchedDate;
   }

   public Asset getMatchedAsset()
   {
      return matchedAsset;
   }

   public enum MatchStatus
   {
      Accepted,
      Rejected;
      
      public static boolean isAccepted(MatchStatus status)
      {
         // For enums, compareTo returns 0 only for the same constant, so this is an identity test.
         // A null status makes compareTo throw NullPointerException instead of returning false.
         return Accepted.compareTo(status) == 0;
      }

      public static boolean isRejected(MatchStatus status)
      {
         // Same test as isAccepted, for Rejected, with the same behaviour on null.
         return Rejected.compareTo(status) == 0;
      }
   }

   @Override
   public String toString()
   {
      // Reflection lists every field's value, including the matched asset's own toString, in
      // commons-lang's simple style, which shows no field names.
      return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
   }   
   
   public AssetDetailItem makeCopy()
   {
      // Strings and Joda LocalDates are immutable, so sharing them keeps the copies independent.
      // Both records still hold the same Asset object.
      return new AssetDetailItem(dataItemName, 
                                 dataItemDate,
                                 inputSourceFile,
                                 lineNumber,
                                 inputIdentifier,
                                 optionalInputIdentifier,
                                 matchStatus, 
                                 matchType, 
                                 matchedDate, 
                                 matchedAsset);
   }
   
}
