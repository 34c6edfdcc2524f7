/*
 * Wraps a date-to-value map in time-series metadata named "returns", using the given attribute
 * name and the shared unit type.
 */
package com.teltavo.datapump.importer.flatfile.command.transformer;

import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;

import java.util.Map;

import org.joda.time.LocalDate;

public final class PortfolioReturnsTransformer<T>
{ 
  public AttributeTimeSeriesMetadata<T> transform (Map<LocalDate, T> values, String attributeName)
  {
    // The unit type always comes from the constants class, whatever T is.
    AttributeTimeSeriesMetadata<T> retVal = new AttributeTimeSeriesMetadata<T>
      ("returns", attributeName, PortfolioReturnsImporterConstants.UNIT_TYPE);
    
    retVal.putAll(values);
    
    return retVal;
  }
}
