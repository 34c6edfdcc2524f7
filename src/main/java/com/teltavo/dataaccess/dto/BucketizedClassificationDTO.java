/*
 * Holds six string settings for a bucketized classification: its name, a source column display
 * name, a bucketizer rule name, a base currency, an exchange-rate column display name and a name
 * prefix. Every accessor is a plain get or set on a private field, so nothing is checked,
 * defaulted or derived, and any field stays null until it is set.
 */
package com.teltavo.dataaccess.dto;

public class BucketizedClassificationDTO extends BaseDTO
{
   private String classificationName_;
   /**
    * Refers to the source column by display name, not by a numeric id.
    */
   private String sourceColumnDisplayName_;
   private String bucketizerRuleName_;
   private String baseCurrency_;
   /**
    * Also a display name rather than an id, like the source column field.
    */
   private String exchangeRateColumnDisplayName_;
   private String namePrefix_;

   public String getClassificationName() {
      return classificationName_;
   }
   
   public void setClassificationName( String classificationName ) {
      classificationName_ = classificationName;
   }

   public String getSourceColumnDisplayName() {
      return sourceColumnDisplayName_;
   }
   
   public void setSourceColumnDisplayName( String sourceColumnDisplayName ) {
      sourceColumnDisplayName_ = sourceColumnDisplayName;
   }

   public String getBucketizerRuleName() {
      return bucketizerRuleName_;
   }
   
   public void setBucketizerRuleName( String bucketizerRuleName ) {
      bucketizerRuleName_ = bucketizerRuleName;
   }

   public String getBaseCurrency() {
      return baseCurrency_;
   }
   
   public void setBaseCurrency( String baseCurrency ) {
      baseCurrency_ = baseCurrency;
   }

   public String getExchangeRateColumnDisplayName() {
      return exchangeRateColumnDisplayName_;
   }
   
   public void setExchangeRateColumnDisplayName( String exchangeRateColumnDisplayName ) {
      exchangeRateColumnDisplayName_ = exchangeRateColumnDisplayName;
   }

   public String getNamePrefix() {
      return namePrefix_;
   }
   
   public void setNamePrefix( String namePrefix ) {
      namePrefix_ = namePrefix;
   }

}
