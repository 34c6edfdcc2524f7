/*
 * Holds the unit type that every imported portfolio return series uses.
 */
package com.teltavo.datapump.importer.flatfile.command.transformer;

import com.teltavo.model.UnitType;

public final class PortfolioReturnsImporterConstants
{
  public static final UnitType UNIT_TYPE = UnitType.NUMBER;
  
  private PortfolioReturnsImporterConstants() {}

}
