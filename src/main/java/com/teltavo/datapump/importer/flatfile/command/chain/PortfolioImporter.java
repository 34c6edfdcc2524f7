/*
 * Builds the chain of commands for a portfolio flat-file import and chooses which commands to add
 * from the file type held in the PortfolioImporterParameters. validateAbstract runs the base
 * checks, then broadcasts a validation error event when the parameters are null or have no file
 * type. addCommands reads that file type without a check of its own. For AEGIS it adds one
 * combined parse-transform-save command; for any other type it adds parse, transform, save and
 * asset-detail report commands in that order. Parse commands get a converted copy of the
 * parameters, while transform and save get the portfolio parameters directly.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterMultiDateFormatParseDataCommand;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterMultiRowFormatParseTransformSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParseDataCommand;
import com.teltavo.datapump.importer.flatfile.command.ImporterAssetDetailReportCommand;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterSaveDataCommand;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterTransformAttributesCommand;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.google.common.base.Preconditions;

import org.apache.log4j.Logger;

public class PortfolioImporter extends AbstractAttributeImporter
{
  private static final Logger LOG = Logger.getLogger(PortfolioImporter.class);

  /**
   * Passes the fixed name "PortfolioImporter" and ImportType.PORTFOLIO to the base class, so
   * callers only supply the task name and collaborators.
   */
  public PortfolioImporter(String taskName, IDataController dc, IAssetResolver assetResolver, CurrencyResolver currencyResolver, PortfolioImporterParameters params, IEventObserver<Void> observer,
      EventRetentionStrategy eventRetStrat, IImportResultsWriter importResultsWriter)
  {
    super("PortfolioImporter", taskName, ImportType.PORTFOLIO, dc, assetResolver, currencyResolver, params, observer, eventRetStrat, importResultsWriter);
  }

  /**
   * Defaults to EventRetentionStrategy.RETAIN and a NullImportResultsWriter, for callers that do
   * not need to supply a results writer.
   */
  public PortfolioImporter(String taskName, IDataController dc, IAssetResolver assetResolver, CurrencyResolver currencyResolver, PortfolioImporterParameters params, IEventObserver<Void> observer)
  {
    this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, new NullImportResultsWriter());
  }

  @Override
  protected void validateAbstract(ICommandContext<Void> context)
  {
    super.validateAbstract(context);
    // Casting a null reference yields null without throwing, so the null check below is still
    // reached when params is null.
    PortfolioImporterParameters pParams = (PortfolioImporterParameters)params;

    // Problems are reported as broadcast events rather than thrown. The file type is only checked
    // when params exists, so a null params produces one error, not two.
    if( params == null )
    {
      eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, "Parameters are null."));
    }
    else if( pParams.getFileType() == null )
    {
      eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, "PortfolioImportFormat is required."));
    }
  }

  @Override
  protected void addCommands()
  {
    PortfolioImporterParameters pParams = (PortfolioImporterParameters)params;
    // A null file type throws NullPointerException here, because equals is called on it.
    if( pParams.getFileType().equals(PortfolioImporterParameters.PortfolioImportFormat.AEGIS) )
    {
      // The AEGIS branch adds only the combined command; no separate report command is added for
      // this format.
      addCommand(buildParseTransformSaveCommand());
    }
    else
    {
      // Order matters: transform and save work on what the parse step produced, and the report
      // comes last.
      addCommand(buildParseCommand());
      addCommand(buildTransformCommand());
      addCommand(buildSaveCommand());
      addCommand(buildReportCommand());
    }
  }

  private ImporterAssetDetailReportCommand buildReportCommand()
  {
    return new ImporterAssetDetailReportCommand(getTaskName(), dc, params, importResultsWriter);
  }

  /**
   * BACKTEST and BARRA both use the single-format parser, and FACTSET uses the multi-date parser.
   * Any other format throws IllegalStateException while the chain is built, before any command
   * runs. A null file type fails earlier, at checkNotNull, with a NullPointerException carrying
   * the message.
   */
  private ICommand<Void> buildParseCommand()
  {
    PortfolioImporterParameters pParams = (PortfolioImporterParameters)params;
    Preconditions.checkNotNull(pParams.getFileType(), "PortfolioImportFormat is required.");
    LOG.debug("PortfolioImportFormat " + pParams.getFileType());
    if( pParams.getFileType().equals(PortfolioImporterParameters.PortfolioImportFormat.BACKTEST))
    {
      return buildSingleAttributeParseCommand();
    }
    else if( pParams.getFileType().equals(PortfolioImporterParameters.PortfolioImportFormat.BARRA))
    {
      return buildSingleAttributeParseCommand();
    }
    else if( pParams.getFileType().equals(PortfolioImporterParameters.PortfolioImportFormat.FACTSET))
    {
      return buildSingleAttributeMultiDateParseCommand();
    }
    else
    {
      throw new IllegalStateException("Error, unknown or unsupported portfolio format, cannot continue.");
    }
  }

  private AttributeImporterSingleFormatParseDataCommand buildSingleAttributeParseCommand()
  {
    return new AttributeImporterSingleFormatParseDataCommand(getTaskName(), dc, assetResolver, currencyResolver, convertParams(), ImportType.PORTFOLIO);
  }

  private AttributeImporterMultiDateFormatParseDataCommand buildSingleAttributeMultiDateParseCommand()
  {
    return new AttributeImporterMultiDateFormatParseDataCommand(getTaskName(), dc, assetResolver, currencyResolver, convertParams(), ImportType.PORTFOLIO);
  }

  /**
   * Unlike the separate parse commands, this combined command also receives importResultsWriter,
   * because it covers the steps that the report path would otherwise handle.
   */
  private AttributeImporterMultiRowFormatParseTransformSaveDataCommand buildParseTransformSaveCommand()
  {
    return new AttributeImporterMultiRowFormatParseTransformSaveDataCommand(getTaskName(), dc, assetResolver, currencyResolver, convertParams(), ImportType.PORTFOLIO, importResultsWriter);
  }

  private PortfolioImporterTransformAttributesCommand buildTransformCommand()
  {
    return new PortfolioImporterTransformAttributesCommand(getTaskName(), dc, assetResolver, currencyResolver, (PortfolioImporterParameters)params);
  }

  private PortfolioImporterSaveDataCommand buildSaveCommand()
  {
    return new PortfolioImporterSaveDataCommand(getTaskName(), dc, (PortfolioImporterParameters)params);
  }

  /**
   * Creates a new AttributeImporterSingleFormatParameters on each call by copying field by field
   * from the portfolio parameters. Each parse command therefore gets its own instance. A field
   * missing from this list reaches the parse commands with its default value.
   */
  @SuppressWarnings("deprecation")
  private AttributeImporterSingleFormatParameters convertParams()
  {
    AttributeImporterSingleFormatParameters dayParams = new AttributeImporterSingleFormatParameters();
    PortfolioImporterParameters pParams = (PortfolioImporterParameters)params;

    dayParams.setFilePath(pParams.getFilePath());
    dayParams.setColumnDelimiter(pParams.getColumnDelimiter());
    dayParams.setReportPath(pParams.getReportPath());
    dayParams.setAssetResolutionCurrencyCode(pParams.getAssetResolutionCurrencyCode());
    dayParams.setAssetResolutionCountryCode(pParams.getAssetResolutionCountryCode());
    dayParams.setNumberOfAssetIdentifierExtendedAvailabilityDays(pParams.getNumberOfAssetIdentifierExtendedAvailabilityDays());
    dayParams.setDefaultRiskModelName(pParams.getDefaultRiskModelName());
    dayParams.setDefaultCurrencyCode(pParams.getDefaultCurrencyCode());
    dayParams.setAggregateDuplicateAssets(pParams.isAggregateDuplicateAssets());
    dayParams.setSkipAssetResolution(pParams.isSkipAssetResolution());
    dayParams.setAssetIdentifierTypes(pParams.getAssetIdentifierTypes());
    dayParams.setSkipCurrencyResolution(pParams.isSkipCurrencyResolution());
    dayParams.setAssetAliases(pParams.getAssetAliases());
    dayParams.setBaseCurrencyCode(pParams.getBaseCurrencyCode());

    // This second group carries reference-value settings, the file format, value scaling, date
    // handling, tags and the data name and description.
    dayParams.setReferenceValueFilePath(pParams.getReferenceValueFilePath());
    dayParams.setReferenceValueCurrencyCode(pParams.getReferenceValueCurrencyCode());
    dayParams.setReferenceValueType(pParams.getReferenceValueType());
    dayParams.setFileType(pParams.getFileType());
    dayParams.setCashBalanceCurrencyCode(pParams.getCashBalanceCurrencyCode());
    dayParams.setDivideValuesBy100(pParams.isDivideValuesBy100());
    dayParams.setDate(pParams.getDate());
    dayParams.setFilenameDateFormat(pParams.getFilenameDateFormat());
    dayParams.setUnitType(pParams.getUnitType());
    dayParams.setTagSeparator(pParams.getTagSeparator());
    dayParams.setTagNames(pParams.getTagNames());
    dayParams.setSaveAsUserAttributes(pParams.isSaveAsUserAttributes());
    dayParams.setDefaultCurrencyCode(pParams.getDefaultCurrencyCode());
    dayParams.setDataName(pParams.getDataName());
    dayParams.setDataDescription(pParams.getDataDescription());

    return dayParams;
  }
}
