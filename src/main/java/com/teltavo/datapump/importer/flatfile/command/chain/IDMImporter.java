package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AssetImporterSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterIDMFormatParseDataCommand;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.FlatFileImporterParameters;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

/**
 * The IDM attribute importer.
 */
public class IDMImporter extends AbstractAttributeImporter
{
    /**
     * Constructs a new IDM data importer. Note - The format of this file can have any attributes listed in the data
     * file.
     * 
     * @param taskName - The name of the task.
     * @param dc - The data controller.
     * @param assetResolver - The asset resolver.
     * @param currencyResolver - The currencyResolver.
     * @param params - The parameters used to execute this command.
     * @param observer - The event observer.
     * @param eventRetStrat The strategy for retaining events that happen during this command
     */
    public IDMImporter(String taskName,
                       IDataController dc,
                       IAssetResolver assetResolver,
                       CurrencyResolver currencyResolver,
                       FlatFileImporterParameters params,
                       IEventObserver<Void> observer,
                       EventRetentionStrategy eventRetStrat)
    {
        // No results writer is passed, and no report command is added.
        super("IDMImporter", taskName, ImportType.IDM, dc, assetResolver, currencyResolver, params, observer, eventRetStrat, null/*importResultsWriter*/);
    }

    @Override
    protected void addCommands()
    {
        // Parse runs first, then assets are saved, then attributes.
        addCommand(buildParseCommand());
        addCommand(buildSaveAssetsCommand());
        addCommand(buildSaveAttributesCommand());
    }

    /**
     * Gets the parse command.
     */
    private AttributeImporterIDMFormatParseDataCommand buildParseCommand()
    {
        return new AttributeImporterIDMFormatParseDataCommand(getTaskName(), dc, assetResolver, currencyResolver, params);
    }

    /**
     * Gets the save asset command.
     */
    private AssetImporterSaveDataCommand buildSaveAssetsCommand()
    {
        return new AssetImporterSaveDataCommand(getTaskName(), dc, params);
    }

    /**
     * Gets the save attribute command.
     */
    private AttributeImporterSaveDataCommand buildSaveAttributesCommand()
    {
        // Passes false, unlike the generic attribute importers, which pass true.
        return new AttributeImporterSaveDataCommand(getTaskName(), dc, params, false);
    }

}
