/*
 * Bulk importer for generic multi-attribute files: it inherits file discovery, catch-up filtering,
 * validation and status handling from the bulk base, and supplies only the per-file pieces. Each
 * accepted file gets a GenericMultiAttributeImporter built from an AttributeImporterBaseParameters
 * that is created from the bulk parameters' string multimap and given that file's path. The
 * shorter constructors default event retention to RETAIN, and the shortest also uses a
 * NullImportResultsWriter.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

public class BulkGenericMultiAttributeImporter extends AbstractBulkAttributeImporter {

  public BulkGenericMultiAttributeImporter(String taskName, IDataController dc,
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<AttributeImporterBaseParameters> params, IEventObserver<Void> observer,
      EventRetentionStrategy eventRetStrat, IImportResultsWriter importResultsWriter) {
    // Each instance reports ImportType.GENERIC_ATTRIBUTE, which also becomes the type of the
    // default import result.
    super("BulkGenericMultiAttributeImporter", taskName, ImportType.GENERIC_ATTRIBUTE, dc, assetResolver, currencyResolver, params,
        observer, eventRetStrat, importResultsWriter);
  }

  public BulkGenericMultiAttributeImporter(String taskName, IDataController dc,
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<AttributeImporterBaseParameters> params,
      IEventObserver<Void> observer, IImportResultsWriter importResultsWriter) {
    this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, importResultsWriter);
  }

  public BulkGenericMultiAttributeImporter(String taskName, IDataController dc,
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, BulkImporterParameters<AttributeImporterBaseParameters> params,
      IEventObserver<Void> observer) {
    this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, new NullImportResultsWriter());
  }

  @Override
  protected GenericMultiAttributeImporter getImporterForFile(String filePath) {
    AttributeImporterBaseParameters dayParams = createParamsForFile(filePath);
    // The per-file importer gets a null observer, since the bulk chain rebroadcasts its events,
    // but it shares this chain's retention strategy and the same results writer that
    // executeAbstract waits on.
    return new GenericMultiAttributeImporter(getTaskName(), dc, 
        assetResolver, currencyResolver, dayParams, null, getEventRetentionStrategy(), importResultsWriter);
  }

  @Override
  protected AttributeImporterBaseParameters createParamsForFile(String filePath) {
    // Also called with null for the summary command, which then receives parameters of this type
    // with a null file path.
    AttributeImporterBaseParameters dayParams = AttributeImporterBaseParameters.getInstance(params.toStringMultimap());
    dayParams.setFilePath(filePath);
    return dayParams;
  }

}
