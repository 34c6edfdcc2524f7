package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataAssetColumnKey;

/**
 * DTO for a data asset column, containing the data itself: field
 * value, attributes etc. Extends the parent DTO to include the
 * currency value field for currency-aware columns.
 * 
 */
public class DataAssetColumnDTO<T> extends DataAssetColumnWithoutCurrencyDTO<T>
{
   private String currencyValue;
   private String currencyDescription;
   
   public String getCurrencyValue() {
      return currencyValue;
   }

   public void setCurrencyValue( String currencyValue ) {
      this.currencyValue = currencyValue;
   }

   public String getCurrencyDescription() {
      return currencyDescription;
   }
   
   public void setCurrencyDescription( String currencyDescription ) {
      this.currencyDescription = currencyDescription;
   }
   
   /**
    * Sets up a DataAssetColumn Key from this column DTO.
    */
   public DataAssetColumnKey toKey() {
      // The key covers column display name, symbol and date only. Value, attributes, asset type
      // and currency fields are not part of it.
      return new DataAssetColumnKey(getColumnDisplayName(), getPrimarySymbol(), getDate() );
   }

   /**
    * Sets up a DataColumnOccurrence DTO from this column DTO.
    */
   public DataColumnOccurrenceDTO toDataColumnOccurrenceDto() {
      // Only the column display name and date carry over. Symbol, value and currency are not
      // copied.
      DataColumnOccurrenceDTO d = new DataColumnOccurrenceDTO(); 
      d.setColumnDisplayName(getColumnDisplayName());
      d.setDate(getDate());
      return d;
   }


}
