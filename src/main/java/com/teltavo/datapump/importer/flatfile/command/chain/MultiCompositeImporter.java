/*
 * Imports one multi-composite file as a chain holding a single parse command, which is handed the
 * transform, save and report commands it works with. All four commands share this importer's task
 * name, data controller and parameters, and the parse and transform commands also share the asset
 * and currency resolvers. Validation adds a check that parameters are present on top of the
 * base-class checks.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.ImporterCompositeAssetDetailReportCommand;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterParseTransformSaveReportDataCommand;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeTransformAttributesCommand;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

public class MultiCompositeImporter extends AbstractAttributeImporter {

    public MultiCompositeImporter(String taskName,
                                  IDataController dc,
                                  IAssetResolver assetResolver,
                                  CurrencyResolver currencyResolver,
                                  MultiCompositeImporterParameters params,
                                  IEventObserver<Void> observer,
                                  EventRetentionStrategy eventRetStrat,
                                  IImportResultsWriter importResultWriter) {
        super("MultiCompositeImporter", taskName, ImportType.MULTI_COMPOSITE,
              dc, assetResolver, currencyResolver, params, observer,
              eventRetStrat, importResultWriter);
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context) {
        super.validateAbstract(context);

        // A missing params object is reported as a validation error event rather than thrown.
        if (params == null) {
            eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, "Parameters are null."));
        }
    }

    @Override
    protected void addCommands() {
        // Only the parse command joins the chain; the other three are passed into its constructor
        // and are not added as chain commands themselves.
        addCommand(buildParseSaveReportCommand());
    }

    private MultiCompositeImporterParseTransformSaveReportDataCommand buildParseSaveReportCommand() {
        // Only this command receives params cast to MultiCompositeImporterParameters along with
        // the MULTI_COMPOSITE import type; a params object of another type would fail the cast
        // here.
        return new MultiCompositeImporterParseTransformSaveReportDataCommand(
                getTaskName(), dc, assetResolver, currencyResolver,
                (MultiCompositeImporterParameters) params, ImportType.MULTI_COMPOSITE, buildTransformCommand(),
                buildSaveCommand(), buildReportCommand());
    }
    
    private MultiCompositeTransformAttributesCommand buildTransformCommand() {
        return new MultiCompositeTransformAttributesCommand(
                getTaskName(), dc, assetResolver, currencyResolver,
                 params);
    }
    
    private MultiCompositeImporterSaveDataCommand buildSaveCommand() {
        return new MultiCompositeImporterSaveDataCommand(getTaskName(), dc,
                                                         params );
    }

    private ImporterCompositeAssetDetailReportCommand buildReportCommand() {
        // Writes the report through the results writer given to the constructor.
        return new ImporterCompositeAssetDetailReportCommand(getTaskName(), dc, params, importResultsWriter);
    }
}
