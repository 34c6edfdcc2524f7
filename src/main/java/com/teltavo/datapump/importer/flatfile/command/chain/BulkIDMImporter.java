/*
 * Bulk importer for IDM flat files, reusing the bulk base for file discovery, catch-up filtering,
 * validation and status. Each accepted file gets an IDMImporter built from
 * FlatFileImporterParameters created from the bulk parameters' string multimap plus that file's
 * path. Unlike the generic bulk importers, the per-file IDMImporter is not handed the results
 * writer.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.FlatFileImporterParameters;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

public class BulkIDMImporter extends AbstractBulkAttributeImporter {

  public BulkIDMImporter(String taskName, IDataController dc, IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<FlatFileImporterParameters> params,
      IEventObserver<Void> observer, EventRetentionStrategy eventRetStrat, IImportResultsWriter importResultsWriter) {
    super("BulkIDMImporter", taskName, ImportType.IDM, dc, assetResolver, currencyResolver, params, observer, eventRetStrat, importResultsWriter);
  }

  public BulkIDMImporter(String taskName, IDataController dc, IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<FlatFileImporterParameters> params,
      IEventObserver<Void> observer, EventRetentionStrategy eventRetStrat) {
    // Without a writer argument a NullImportResultsWriter is used; there is no default for the
    // retention strategy.
    super("BulkIDMImporter", taskName, ImportType.IDM, dc, assetResolver, currencyResolver, params, observer, eventRetStrat, new NullImportResultsWriter());
  }

  @Override
  public IDMImporter getImporterForFile(String filePath) {
    FlatFileImporterParameters dayParams = createParamsForFile(filePath);
    // The per-file importer gets a null observer, since the bulk chain rebroadcasts its events,
    // and this chain's retention strategy.
    return new IDMImporter(getTaskName(), dc, assetResolver, currencyResolver, dayParams, null, getEventRetentionStrategy());
  }

  @Override
  protected FlatFileImporterParameters createParamsForFile(String filePath) {
    // Also called with null for the summary command, which then receives parameters with a null
    // file path.
    FlatFileImporterParameters dayParams = FlatFileImporterParameters.getInstance(params.toStringMultimap());
    dayParams.setFilePath(filePath);
    return dayParams;
  }
  

}
