package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterMultiAthenaFormatParseDataCommand;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.ImporterAssetDetailReportCommand;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

/**
 * The generic multiattribute importer that holds all the importer commands.
 */
public class GenericMultiAttributeImporter extends AbstractAttributeImporter
{
    /**
     * Constructs a new attribute data importer. Note - The format of this file can have zero or more attributes
     * listed in the header rows.
     * 
     * @param taskName - The name of the task.
     * @param dc - The data controller.
     * @param assetResolver - The asset resolver.
     * @param currencyResolver - The currencyResolver.
     * @param params - The parameters used to execute this command.
     * @param observer - The event observer.
     * @param eventRetStrat The strategy for retaining events that happen during this command
     * @param importResultWriter to which the results of this import should be written
     */
    public GenericMultiAttributeImporter(String taskName,
                                  IDataController dc,
                                  IAssetResolver assetResolver,
                                  CurrencyResolver currencyResolver,
                                  AttributeImporterBaseParameters params,
                                  IEventObserver<Void> observer,
                                  EventRetentionStrategy eventRetStrat,
                                  IImportResultsWriter importResultWriter)
    {
        // Results are reported as GENERIC_ATTRIBUTE, the same type the parse command is given.
        super("GenericMultiAttributeImporter", taskName, ImportType.GENERIC_ATTRIBUTE, dc, assetResolver, currencyResolver, params, observer, eventRetStrat,
              importResultWriter);
    }
    /**
     * Same as the full constructor, with RETAIN event retention.
     */
    public GenericMultiAttributeImporter(String taskName,
                                  IDataController dc,
                                  IAssetResolver assetResolver,
                                  CurrencyResolver currencyResolver,
                                  AttributeImporterBaseParameters params,
                                  IEventObserver<Void> observer,
                                  IImportResultsWriter importResultWriter)
    {
        this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, importResultWriter);
    }
    /**
     * Same as the full constructor, with RETAIN event retention and a NullImportResultsWriter.
     */
    public GenericMultiAttributeImporter(String taskName,
                                  IDataController dc,
                                  IAssetResolver assetResolver,
                                  CurrencyResolver currencyResolver,
                                  AttributeImporterBaseParameters params,
                                  IEventObserver<Void> observer)
    {
        this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, new NullImportResultsWriter());
    }
   

    @Override
    protected void addCommands()
    {
        // Added in this order so parsing comes before saving and the report comes last.
        addCommand(buildParseCommand());
        addCommand(buildSaveCommand());
        addCommand(buildReportCommand());
    }

    /**
     * Gets the detail report command
     */
    private ImporterAssetDetailReportCommand buildReportCommand()
    {
        return new ImporterAssetDetailReportCommand(getTaskName(), dc, params, importResultsWriter);
    }
    
    /**
     * Get the data parsing command.
     */
    private AttributeImporterMultiAthenaFormatParseDataCommand buildParseCommand()
    {
        // The cast holds because every constructor takes AttributeImporterBaseParameters.
        return new AttributeImporterMultiAthenaFormatParseDataCommand(getTaskName(), dc, assetResolver, currencyResolver, (AttributeImporterBaseParameters)params, ImportType.GENERIC_ATTRIBUTE);
    }

    /**
     * Get the data saving command.
     */
    private AttributeImporterSaveDataCommand buildSaveCommand()
    {
        // Passes true, as GenericSingleAttributeImporter does; IDMImporter passes false.
        return new AttributeImporterSaveDataCommand(getTaskName(), dc, params, true);
    }

}
