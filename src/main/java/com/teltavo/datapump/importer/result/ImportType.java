package com.teltavo.datapump.importer.result;

/**
 * Enumeration of valid import types
 */
public enum ImportType
{
   /**
    * Fixed type of TeltavoDataImportResult, which cannot choose another.
    */
   TELTAVO_DATA,
   PORTFOLIO,
   GENERIC_ATTRIBUTE,
   IDM,
   MULTI_COMPOSITE;
}
