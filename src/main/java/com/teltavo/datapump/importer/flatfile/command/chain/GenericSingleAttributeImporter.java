package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParseDataCommand;
import com.teltavo.datapump.importer.flatfile.command.ImporterAssetDetailReportCommand;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

/**
 * The generic attribute importer that holds all the importer commands.
 */
public class GenericSingleAttributeImporter extends AbstractAttributeImporter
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
     * @param importResultsWriter to which the results of this import should be written
     */
    public GenericSingleAttributeImporter(String taskName,
                                  IDataController dc,
                                  IAssetResolver assetResolver,
                                  CurrencyResolver currencyResolver,
                                  AttributeImporterSingleFormatParameters params,
                                  IEventObserver<Void> observer,
                                  EventRetentionStrategy eventRetStrat,
                                  IImportResultsWriter importResultsWriter)
    {
        // Results are reported as GENERIC_ATTRIBUTE, the same type the parse command and the
        // default result use.
        super("GenericSingleAttributeImporter", taskName, ImportType.GENERIC_ATTRIBUTE, dc, assetResolver, currencyResolver, params, observer, eventRetStrat,
              importResultsWriter);
    }
    /**
     * Same as the full constructor, with RETAIN event retention.
     */
    public GenericSingleAttributeImporter(String taskName,
                                  IDataController dc,
                                  IAssetResolver assetResolver,
                                  CurrencyResolver currencyResolver,
                                  AttributeImporterSingleFormatParameters params,
                                  IEventObserver<Void> observer,
                                  IImportResultsWriter importResultsWriter)
    {
        this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, importResultsWriter);
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {
        super.validateAbstract(context);
        
        // A null params is reported as a validation error event, not thrown, after the superclass
        // validation has run.
        if (params == null)
        {
            eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, "Parameters are null."));
        }
    }
    
    /**
     * Override the execution so that an import result and a status are always set on the context.
     */
    @Override
    protected boolean executeAbstract(ICommandContext<Void> context)
    {
        // The commands run first, and defaults are filled in only where they left the result or
        // status unset. The cast requires an ImporterCommandContext; any other context throws
        // ClassCastException.
        boolean result = super.executeAbstract(context);
        ImporterCommandContext impContext = (ImporterCommandContext) context;        
        if (impContext.getImportResult() == null)
        {
            // An empty GENERIC_ATTRIBUTE result is used when no command produced one.
            impContext.setImportResult(new FlatFileImportResult(ImportType.GENERIC_ATTRIBUTE));
        }
        
        if (impContext.getStatus() == null)
        {
            // A missing status becomes SUCCESS whatever the commands returned. The returned value
            // is passed through unchanged.
            impContext.setStatus(ICommandContext.Status.SUCCESS);
        }
        return result;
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
    private AttributeImporterSingleFormatParseDataCommand buildParseCommand()
    {
        // The cast holds because every constructor takes AttributeImporterSingleFormatParameters.
        return new AttributeImporterSingleFormatParseDataCommand(getTaskName(), dc, assetResolver, currencyResolver, (AttributeImporterSingleFormatParameters)params, ImportType.GENERIC_ATTRIBUTE);
    }

    /**
     * Get the data saving command.
     */
    private AttributeImporterSaveDataCommand buildSaveCommand()
    {
        return new AttributeImporterSaveDataCommand(getTaskName(), dc, params, true);
    }

}
