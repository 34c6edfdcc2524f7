package com.teltavo.datapump.importer.result;

/**
 * This class provides methods for accessing processing results for a single
 * TeltavoData file.
 */
public class TeltavoDataImportResult extends AbstractImportResult
{
   
   /**
    * Constructor
    */
   public TeltavoDataImportResult()
   {
      // The import type is always TELTAVO_DATA for this result.
      super(ImportType.TELTAVO_DATA);
   }

}
