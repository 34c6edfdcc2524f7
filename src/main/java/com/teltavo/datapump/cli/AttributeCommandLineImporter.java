/*
 * Runs one attribute import from the command line. main loads a properties file, builds a data
 * controller, an asset resolver and a currency resolver, and passes them with the config to a
 * private instance whose constructor also fixes the event retention strategy and the results
 * writer. The importtype setting picks the single-format or the multi-format importer chain, and
 * each builder copies config values into a parameters object before the chain is built.
 * runImporter then validates and executes the chain against one shared context, logs validation
 * events as warnings, and ends the process with exit code 1 when execution reports FAILURE.
 */
package com.teltavo.datapump.cli;

import com.teltavo.chain.ICommandChain;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.cli.util.CommandLineHelper;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.AbstractAttributeImporter;
import com.teltavo.datapump.importer.flatfile.command.chain.GenericMultiAttributeImporter;
import com.teltavo.datapump.importer.flatfile.command.chain.GenericSingleAttributeImporter;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.Event;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.teltavo.utils.ConfigurationUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.joda.time.LocalDate;

public final class AttributeCommandLineImporter {


  /**
   * Attribute file format
   */
  private enum FlatFileImportType {
    /**
     * main matches the upper-cased importtype against each constant's name; the constructor
     * discards the class argument.
     */
    MULTI(GenericMultiAttributeImporter.class),
    SINGLE(GenericSingleAttributeImporter.class);

    @SuppressWarnings("unused")
    FlatFileImportType(Class<?> tClass) {
      // Just providing a hint for the otherwise unused constructor
      // parameter value.
    }
  }

  private static final Logger LOG = Logger.getLogger(AttributeCommandLineImporter.class);

  // importer params
  public static final String PARAM_IMPORT_TYPE = "importtype";
  /**
   * These are lower-case configuration keys. Several are read directly in this class, and the
   * whole configuration is also passed to the parameter factories as a multimap.
   */
  public static final String PARAM_EVENT_RETENTION_STRATEGY = "eventretention";
  public static final String PARAM_FILE_PATH = "filepath";
  public static final String PARAM_FIELD_SEPARATOR = "columndelimiter";
  public static final String PARAM_REPORT_DIR_PATH = "reportpath";
  public static final String PARAM_ASSET_RESOLUTION_SEARCH_LIMIT_DAYS =
      "numberofassetidentifierextendedavailabilitydays";
  public static final String PARAM_ASSET_RESOLUTION_CURRENCY_CODE = "assetresolutioncurrencycode";
  public static final String PARAM_ASSET_RESOLUTION_DATE_SHIFT_ENABLED = "assetresolutiondateshiftenabled";
  public static final String PARAM_DEFAULT_RISK_MODEL_NAME = "defaultriskmodelname";
  public static final String PARAM_DEFAULT_CURRENCY_CODE = "defaultcurrencycode";
  public static final String PARAM_AGGREGATE_DUPLICATE_ASSETS = "aggregateduplicateassets";
  public static final String PARAM_SKIP_ASSET_RESOLUTION = "skipassetresolution";
  public static final String PARAM_SKIP_CURRENCY_RESOLUTION = "skipcurrencyresolution";
  public static final String PARAM_DEFAULT_DATE = "defaultdate";
  public static final String PARAM_DATE_FORMAT = "filenamedateformat";

  // attribute parameters
  public static final String PARAM_SAVE_AS_USER_ATTRIBUTES = "saveasuserattributes";
  /**
   * getSingleAttributeParams reads name, description, unittype, date and tagnames directly.
   */
  public static final String PARAM_NAME = "name";
  public static final String PARAM_DESCRIPTION = "description";
  public static final String PARAM_UNIT_TYPE = "unittype";
  public static final String PARAM_DATE = "date";
  public static final String PARAM_TAG_SEPARATOR = "tagseparator";
  public static final String PARAM_TAG_NAMES = "tagnames";

  // Properties
  private final Configuration config;
  /**
   * Collaborators built once in main and shared by whichever chain runs.
   */
  private final IAssetResolver assetResolver;
  private final CurrencyResolver currencyResolver;
  private final IDataController dc;

  // Importer params and objects
  private final EventRetentionStrategy eventRetStrat;
  /**
   * Set to a NullImportResultsWriter in the constructor.
   */
  private final IImportResultsWriter importResult;

  /**
   * Returns a new instance of {@link AttributeCommandLineImporter}
   */
  private AttributeCommandLineImporter(Configuration config, IAssetResolver assetResolver,
      CurrencyResolver currencyResolver, IDataController dc) {
    this.config = config;
    this.assetResolver = assetResolver;
    this.currencyResolver = currencyResolver;
    this.dc = dc;

    // A missing eventretention defaults to IGNORE. The value is upper-cased, so ignore also works,
    // and an unknown name makes valueOf throw IllegalArgumentException before any import starts.
    final String strategy = config.getString(PARAM_EVENT_RETENTION_STRATEGY, "IGNORE");
    eventRetStrat = EventRetentionStrategy.valueOf(strategy.toUpperCase());
    importResult = new NullImportResultsWriter();
  }

  /**
   * Main executable entry point.
   */
  public static void main(String[] args) {
    final Logger log = Logger.getLogger(AttributeCommandLineImporter.class);
    // log4j.properties is read from the working directory and reloaded when it changes.
    PropertyConfigurator.configureAndWatch("log4j.properties");

    // The first argument can be the configuration file pathname -- but if not provided, use "attributeimporter.properties".
    String configFile = "attributeimporter.properties";
    // Only the first argument is read; any further arguments are ignored.
    if (args.length > 0) {
      configFile = args[0];
    }

    Configuration config = CommandLineHelper.loadConfigOrExitWithLowerCaseKeys(log, configFile);
    DataSourceProperties dsp = DataSourceProperties.buildFromConfiguration(config);
    IDataController dc = null;
    try {
      // A ValidationException here stops the run with an IllegalStateException that carries the
      // cause.
      dc = DataControllerFactory.getInstance(dsp, "teltavo", "teltavo");
    } catch (ValidationException ex) {
      ex.printStackTrace();
      throw new IllegalStateException("Error, data controller could not be created.", ex);
    }
    // Asset identifiers are resolved through the same data controller that the chain uses.
    final IAssetResolver assetResolver = new MultimapAssetResolver(new DatabaseAssetIdProvider(dc));
    final CurrencyResolver currencyResolver = new CurrencyResolver(dc);

    AttributeCommandLineImporter importer = new AttributeCommandLineImporter(config, assetResolver, currencyResolver, dc);

    String importType = config.getString(PARAM_IMPORT_TYPE);

    // A missing importtype fails before any chain is built.
    if (importType == null) {
      throw new IllegalStateException("Error, " + PARAM_IMPORT_TYPE + " is a required parameter (SINGLE or MULTI).");
    }
    // Upper-casing lets single or multi match the enum names. Any other value stops the run.
    importType = importType.toUpperCase();

    // Report the config settings that we are processing:
    System.out.println("Processing import type:" + importType + " using config file:" + configFile);
    System.out.println("  config settings:");
    final List<String> keys = Lists.newArrayList(config.getKeys());
    Collections.sort(keys);

    ImporterCommandContext context = null;

    if (importType.equals(FlatFileImportType.SINGLE.name())) {
      context = importer.runSingleImporter();
    } else if (importType.equals(FlatFileImportType.MULTI.name())) {
      context = importer.runMultiImporter();
    } else {
      throw new IllegalStateException("Error, " + PARAM_IMPORT_TYPE + " must be SINGLE or MULTI.");
    }

    System.out.println("Import Complete");

    if (importer.executionFailed(context)) {
      throw new RuntimeException("Attribute Importer Failed");
    }
  }

  /**
   * Both getters convert the full configuration to a multimap and let the parameter class take its
   * own keys from it; each call returns a fresh parameters object.
   */
  private AttributeImporterSingleFormatParameters getSingleParams() {
    Multimap<String, String> configMap = ConfigurationUtils.convertToMultimap(config);
    return AttributeImporterSingleFormatParameters.getInstance(configMap);
  }

  private AttributeImporterBaseParameters getMultiParams() {
    Multimap<String, String> configMap = ConfigurationUtils.convertToMultimap(config);
    return AttributeImporterBaseParameters.getInstance(configMap);
  }


  /**
   * Runs a {@link GenericSingleAttributeImporter} based on the parameters in config.
   */
  private ImporterCommandContext runSingleImporter() {
    // getSingleAttributeParams adds the name, description, unit type, tag names and optional date
    // on top of getSingleParams.
    final AttributeImporterSingleFormatParameters params = getSingleAttributeParams();

    final GenericSingleAttributeImporter chain =
        new GenericSingleAttributeImporter("AttributeSingleFormatCommandLineImporter", dc, assetResolver,
            currencyResolver, params, null, // initialMessage
            eventRetStrat, importResult);

    return runImporter(chain);
  }

  /**
   * Runs a {@link GenericMultiAttributeImporter}
   */
  private ImporterCommandContext runMultiImporter() {
    final AttributeImporterBaseParameters params = getMultiAttributeParams();

    final GenericMultiAttributeImporter chain =
        new GenericMultiAttributeImporter("AttributeAthenaFormatCommandLineImporter", dc, assetResolver,
            currencyResolver, params, null, // initialMessage
            eventRetStrat, importResult);

    return runImporter(chain);
  }

  /**
   * Validation runs first on the same context that execution uses, so its events stay recorded
   * there; execution proceeds whatever validation reported.
   */
  private ImporterCommandContext runImporter(AbstractAttributeImporter chain) {

    final ImporterCommandContext context = new ImporterCommandContext();

    // Run validate separately to report warnings.
    validateChain(chain, context);

    executeChain(chain, context);

    return context;
  }

  /**
   * Executes the importer, exiting the process on failure.
   */
  private void executeChain(ICommandChain<Void> chain, ImporterCommandContext context) {
    chain.execute(context);
    // On FAILURE the status is logged and System.exit(1) ends the JVM, so the caller never
    // receives the context in that case.
    if (executionFailed(context)) {
      LOG.error("Importer ERROR status - " + context.getStatus());
      System.exit(1);
    }
  }

  private void validateChain(ICommandChain<Void> chain, ImporterCommandContext context) {
    chain.validate(context);
    logWarnings(context);
  }

  private boolean executionFailed(ImporterCommandContext context) {
    // True only for FAILURE; any other status counts as success.
    return context.getStatus().equals(ICommandContext.Status.FAILURE);
  }

  /**
   * Logs the validation events as warnings.
   */
  private void logWarnings(ImporterCommandContext context) {
    // Only VALIDATION events are logged; events of other types raised during validation are not
    // reported here.
    final List<Event<Void>> eventsAfterValidate = context.getEventsByType(EventType.VALIDATION);
    for (Event<Void> event : eventsAfterValidate) {
      LOG.warn("VALIDATION EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
          + event.getMessage());
    }
  }

  /**
   * Adds single format attribute specific config properties to ImportParameters object.
   */
  private AttributeImporterSingleFormatParameters getSingleAttributeParams() {
    AttributeImporterSingleFormatParameters params = getSingleParams();
    params.setDataName(config.getString(PARAM_NAME));
    params.setDataDescription(config.getString(PARAM_DESCRIPTION));
    params.setUnitType(config.getString(PARAM_UNIT_TYPE));
    params.setTagNames(config.getString(PARAM_TAG_NAMES));

    // The date is optional. When present it must be a string Joda LocalDate can parse in ISO-8601
    // form, or the constructor throws IllegalArgumentException.
    if (config.getString(PARAM_DATE) != null) {
      params.setDate(new LocalDate(config.getString(PARAM_DATE)));
    }
    return params;
  }

  /**
   * Adds multi format attribute specific config properties to ImportParameters object.
   */
  private AttributeImporterBaseParameters getMultiAttributeParams() {
    AttributeImporterBaseParameters params = getMultiParams();
    // Filename dates use the yyyyMMdd pattern when filenamedateformat is unset.
    params.setFilenameDateFormat(config.getString(PARAM_DATE_FORMAT, "yyyyMMdd"));

    // The multi format takes its date from defaultdate instead of date and leaves it unset when
    // the key is absent.
    if (config.getString(PARAM_DEFAULT_DATE) != null) {
      params.setDate(new LocalDate(config.getString(PARAM_DEFAULT_DATE)));
    }
    return params;
  }
}
