/*
 * Bulk importer for generic single-format attribute files, reusing the bulk base for file
 * discovery, catch-up filtering, validation and status. Its parameter template is
 * AttributeImporterSingleFormatParameters, so the base validation also checks the configured data
 * name. Each accepted file gets a GenericSingleAttributeImporter built from parameters created
 * from the bulk parameters' string multimap plus that file's path. The shorter constructors
 * default retention to RETAIN, and the shortest also uses a NullImportResultsWriter.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

public class BulkGenericSingleAttributeImporter extends AbstractBulkAttributeImporter {

  public BulkGenericSingleAttributeImporter(String taskName, IDataController dc,
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<AttributeImporterSingleFormatParameters> params, IEventObserver<Void> observer,
      EventRetentionStrategy eventRetStrat, IImportResultsWriter importResultsWriter) {
    // Reports ImportType.GENERIC_ATTRIBUTE, the same type as the multi-attribute bulk importer.
    super("BulkGenericSingleAttributeImporter", taskName, ImportType.GENERIC_ATTRIBUTE, dc, assetResolver, currencyResolver, params, 
        observer, eventRetStrat, importResultsWriter);
  }

  public BulkGenericSingleAttributeImporter(String taskName, IDataController dc,
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<AttributeImporterSingleFormatParameters> params, IEventObserver<Void> observer,
       IImportResultsWriter importResultsWriter) {
    this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, importResultsWriter);
  }

  public BulkGenericSingleAttributeImporter(String taskName, IDataController dc,
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<AttributeImporterSingleFormatParameters> params, IEventObserver<Void> observer) {
    this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, new NullImportResultsWriter());
  }

  @Override
  public GenericSingleAttributeImporter getImporterForFile(String filePath) {
    AttributeImporterSingleFormatParameters dayParams = createParamsForFile(filePath);
    // Created with a null observer, because the bulk chain rebroadcasts its events, and given this
    // chain's retention strategy and results writer, which executeAbstract waits on.
    return new GenericSingleAttributeImporter(getTaskName(), dc, 
        assetResolver, currencyResolver, dayParams, null, getEventRetentionStrategy(), importResultsWriter);
  }

  @Override
  protected AttributeImporterSingleFormatParameters createParamsForFile(String filePath) {
    // Also called with null for the summary command, which then receives single-format parameters
    // with a null file path.
    AttributeImporterSingleFormatParameters dayParams = AttributeImporterSingleFormatParameters.getInstance(params.toStringMultimap());
    dayParams.setFilePath(filePath);
    return dayParams;
  }
}
