/*
 * Runs a multi-composite import over many files by reusing the bulk base class's command flow and
 * producing a MultiCompositeImporter for each file path. Each file gets a fresh parameter object,
 * copied from the bulk parameters' flattened map and given its own file path. The data controller,
 * resolvers, event retention strategy and results writer are shared with this importer.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterParameters;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

public class BulkMultiCompositeImporter extends AbstractBulkAttributeImporter
{
    public BulkMultiCompositeImporter(String taskName,
                                      IDataController dc,
                                      IAssetResolver assetResolver,
                                      CurrencyResolver currencyResolver,
                                      BulkImporterParameters<MultiCompositeImporterParameters> params,
                                      IEventObserver<Void> observer,
                                      EventRetentionStrategy eventRetStrat,
                                      IImportResultsWriter importResultsWriter)
    {
        super("BulkMultiCompositeImporter", taskName, ImportType.MULTI_COMPOSITE, dc, assetResolver, currencyResolver, params, observer, eventRetStrat,
              importResultsWriter);
    }

    @Override
    protected void addCommands()
    {
        super.addCommands();
    }

    @Override
    protected MultiCompositeImporter getImporterForFile(String filePath)
    {
        // Called once per file path; the parameters come from createParamsForFile below.
        MultiCompositeImporterParameters dayParams = createParamsForFile(filePath);
        
        // Pass null as the observer since it doesn't do anything and so we don't care about resetting it for each file
        return new MultiCompositeImporter(getTaskName(), dc, assetResolver, currencyResolver, dayParams, null, getEventRetentionStrategy(), importResultsWriter);
    }
    
    @Override
    protected MultiCompositeImporterParameters createParamsForFile(String filePath)
    {
        // copy the overall parameters into a new parameter object to be used for this file
        MultiCompositeImporterParameters dayParams = MultiCompositeImporterParameters.getInstance(params.toStringMultimap());
        
        dayParams.setFilePath(filePath);
        return dayParams;
    }
}
