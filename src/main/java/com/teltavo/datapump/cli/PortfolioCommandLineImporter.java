/*
 * Runs a portfolio import from the command line. main loads a properties file (the first argument
 * or a default name) with lowercased keys and checks the data source, format and base currency
 * settings. It then builds the data controller and the optional asset and currency resolvers. A
 * private instance's run turns the whole configuration into a parameter template, expands and
 * sorts the input file paths, and hands both to a bulk portfolio importer chain that is validated
 * and then executed on one shared context. main inspects that context's status afterwards and
 * throws when it reports failure.
 */
package com.teltavo.datapump.cli;

import com.teltavo.chain.ICommandChain;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.cli.util.CommandLineHelper;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.chain.BulkPortfolioImporter;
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
import com.teltavo.utils.IOHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The constructor and run are private, so main is the only way in, and each instance performs a
 * single import.
 */
public final class PortfolioCommandLineImporter
{

    // event retention strategy name (defaults to IGNORE)
    public static final String PARAM_EVENT_RETENTION_STRATEGY = "eventretention";
    
    public static final String PARAM_ASSET_RESOLUTION_SEARCH_LIMIT_DAYS = "numberofassetidentifierextendedavailabilitydays";

    // import format to determine the import parser to use
    public static final String PARAM_FORMAT = "filetype";

    /**
     * Required key: getBaseCurrencyCode throws IllegalStateException when it is absent, before any
     * import work starts.
     */
    public static final String PARAM_BASE_CURRENCY_ID = "basecurrencycode";
    
    // list of files to import from
    public final static String PARAM_FILE_PATHS = "filepaths";

    // single file to import from
    public final static String PARAM_FILE_PATH = "filepath";

    // flag to not use asset resolution
    public static final String PARAM_SKIP_ASSET_RESOLUTION = "skipassetresolution";
    
    /**
     * When true, main passes a null CurrencyResolver to the importer instead of one built on the
     * data controller; the asset flag above works the same way.
     */
    public static final String PARAM_SKIP_CURRENCY_RESOLUTION = "skipcurrencyresolution";

    private final static Logger LOG = Logger.getLogger(PortfolioCommandLineImporter.class);

    /**
     * Holds the lowercased-key configuration; run reads the file paths from it and copies all of
     * it into the parameter template.
     */
    private final Configuration config;

    /**
     * Either resolver may be null when its skip flag is set; both are passed straight to
     * BulkPortfolioImporter.
     */
    private final IAssetResolver assetResolver;
    private final CurrencyResolver currencyResolver;

    private final IDataController dc;
    private final EventRetentionStrategy eventRetStrat;
    private final IImportResultsWriter importResult;

    private PortfolioCommandLineImporter(Configuration config, IAssetResolver assetResolver, CurrencyResolver currencyResolver, IDataController dc)
    {
        // Initialization
        this.config = config;

        this.assetResolver = assetResolver;
        this.currencyResolver = currencyResolver;

        this.dc = dc;
        
        String strategy = config.getString(PARAM_EVENT_RETENTION_STRATEGY, "IGNORE");
        // Uppercasing lets "ignore" or "Ignore" match; a name that is not an
        // EventRetentionStrategy constant makes valueOf throw IllegalArgumentException, so the run
        // stops before any import starts.
        this.eventRetStrat = EventRetentionStrategy.valueOf(strategy.toUpperCase());
        
        //Use null Import Result Writer instead of database import result writer
        this.importResult = new NullImportResultsWriter();
    }

    public static void main(String[] args)
    {
        Logger log = Logger.getLogger(PortfolioCommandLineImporter.class);
        // configureAndWatch reads log4j.properties relative to the working directory and re-reads
        // it when it changes during the run.
        PropertyConfigurator.configureAndWatch("log4j.properties");

        // Load configuration file
        String configFile = getConfigFile(args);
        // Keys are lowercased here, which is why every PARAM_ constant is lowercase; a file that
        // cannot be read makes the helper exit the JVM with status 1.
        Configuration config = CommandLineHelper.loadConfigOrExitWithLowerCaseKeys(log, configFile);
        
        // Missing flags default to false, so resolution stays on unless it is explicitly turned
        // off.
        boolean skipAssetResolution = config.getBoolean(PARAM_SKIP_ASSET_RESOLUTION, false);
        boolean skipCurrencyResolution = config.getBoolean(PARAM_SKIP_CURRENCY_RESOLUTION, false);
        
        // Validate datasource configuration & limited validations		
        DataSourceProperties dsp = DataSourceProperties.buildFromConfiguration(config);
        // getDataController throws IllegalStateException when the factory rejects the properties,
        // stopping the run.
        IDataController dc = getDataController(dsp);
        IAssetResolver assetResolver = getAssetResolver(skipAssetResolution, dc);
        CurrencyResolver currencyResolver = getCurrencyResolver(skipCurrencyResolution, dc);
        String importFormat = getImportFormat(config);
        // Only checks that the base currency code is present.
        getBaseCurrencyCode(config);

        // importFormat is used only for this message; the importer receives the configuration
        // unchanged, not this uppercased copy.
        System.out.println("Import started (using import format:" + importFormat + " and config file:" + configFile + ")");
        // Run importer.
        PortfolioCommandLineImporter importer = new PortfolioCommandLineImporter(config, assetResolver, currencyResolver, dc);
        // run executes the chain even when validation produced events; those events are only
        // logged as warnings.
        ImporterCommandContext context = importer.run();

        System.out.println("Import Complete");

        // Evaluate Import Context Success/Failure.
        if (importer.executionFailed(context))
        {
            // Thrown after "Import Complete" has already been printed, so callers must rely on the
            // exception rather than the console output to detect failure.
            throw new RuntimeException("Portfolio Importer Failed");
        }

    }

    private static String getConfigFile(String[] args)
    {
        String configFile = "portfolioimporter.properties";
        if (args.length > 0)
        {
            // Only the first argument is used; any further arguments are ignored.
            configFile = args[0];
        }
        return configFile;
    }

    /**
     * Throws IllegalStateException when the factory rejects the properties, so the run stops.
     */
    private static IDataController getDataController(DataSourceProperties dsp)
    {
        IDataController dc = null;
        try
        {
            // ValidationException is rethrown unchecked, so main needs no handling and the run
            // stops at this point.
            dc = DataControllerFactory.getInstance(dsp, "teltavo", "teltavo");
        }
        catch (ValidationException ex)
        {
            throw new IllegalStateException("Error, invalid data source properties.", ex);
        }
        return dc;
    }

    private static String getBaseCurrencyCode(Configuration config)
    {
        String baseCurrencyId = config.getString(PARAM_BASE_CURRENCY_ID);
        if (baseCurrencyId == null)
        {
            throw new IllegalStateException("Error, basecurrencyid is a required parameter.");
        }
        return baseCurrencyId;
    }

    private static CurrencyResolver getCurrencyResolver(
			boolean skipCurrencyResolution, IDataController dc) {
		
    	CurrencyResolver currencyResolver = null;
		if (!skipCurrencyResolution)
			currencyResolver = new CurrencyResolver(dc);
		
		return currencyResolver;
	}

	private static IAssetResolver getAssetResolver(boolean skipAssetResolution, IDataController dc)
    {
        IAssetResolver assetResolver = null;
        if (!skipAssetResolution)
        {
            assetResolver=  new MultimapAssetResolver(new DatabaseAssetIdProvider(dc));
        }
        return assetResolver;
    }

    private static String getImportFormat(Configuration config)
    {
        String importFormat = config.getString(PARAM_FORMAT);
        if (importFormat == null)
        {
            throw new IllegalStateException("Error, " + PARAM_FORMAT + " is a required parameter (BACKTEST, BARRA, FACTSET, AEGIS).");
        }

        importFormat = importFormat.toUpperCase(); // it does not matter if the format is lowercase here.
        return importFormat;
    }

    private PortfolioImporterParameters getParamTemplate()
    {
        // Every configuration key is passed on, not only those named in this class, so settings
        // this class never reads still reach PortfolioImporterParameters.
        Multimap<String, String> configMap = ConfigurationUtils.convertToMultimap(config);
        return PortfolioImporterParameters.getInstance(configMap);
    }

    private ImporterCommandContext run()
    {

        PortfolioImporterParameters paramTemplate = getParamTemplate();

        List<String> filePaths = getFilePaths();
        String filePath = getFilePath();

        // Use bulk to import 1 to N portfolios.
        BulkImporterParameters<PortfolioImporterParameters> params = BulkImporterParameters.getInstance();
        params.setParamTemplate(paramTemplate);

        // Expand and sort the file paths to import.
        List<String> filePathsSorted = getSortedFilePaths(filePaths, filePath);

        params.setFilePaths(filePathsSorted);

        // Start with basic context.
        ImporterCommandContext context = new ImporterCommandContext();

        // Access the argument list to start building our pipeline.
        BulkPortfolioImporter importer = new BulkPortfolioImporter("PortfolioCommandLineImporter", dc, assetResolver, currencyResolver, params, null, eventRetStrat, importResult);

        // Process the portfolio import.
        validateChain(importer, context);
        executeChain(importer, context);

        return context;
    }

    private List<String> getSortedFilePaths(List<String> filePaths, String filePath)
    {

        List<String> filePathsSorted = Lists.newArrayList();

        // filepaths takes precedence: when it has any entry, filepath is ignored. For example,
        // entries b.csv and a.csv plus filepath c.csv yield the canonical paths of a.csv and then
        // b.csv.
        if (!isEmpty(filePaths))
        {
            filePathsSorted = getExpandedFilePaths(filePaths);
            // Sorting the canonical paths makes the import order alphabetical by full path rather
            // than the order in which the paths were given.
            Collections.sort(filePathsSorted);
        }
        else
        {
            // Reached when filepaths is missing or empty; if filepath is also null or empty, the
            // run fails with IllegalStateException.
            if (StringUtils.isEmpty(filePath))
            {
                String message = "Error filePaths or filePath (any case) must be specified in parameters.";
                LOG.error(message);
                throw new IllegalStateException(message);
            }
            else
            {
                filePathsSorted = getExpandedFilePaths(Lists.newArrayList(filePath));
                Collections.sort(filePathsSorted);
            }
        }
        // The list may be empty when every path failed to expand, because those failures are only
        // logged.
        return filePathsSorted;
    }

    private boolean isEmpty(List<?> filePaths)
    {
        // Covers both null and the empty list returned for a missing key.
        return filePaths == null || filePaths.isEmpty();
    }

    private String getFilePath()
    {
        return config.getString(PARAM_FILE_PATH);
    }

    @SuppressWarnings("unchecked")
    private List<String> getFilePaths()
    {
        // getList yields a list of Object; the double cast relies on each element being a String.
        return (List<String>) (List<?>) config.getList(PARAM_FILE_PATHS);
    }

    private List<String> getExpandedFilePaths(List<String> filePaths)
    {
        List<String> filePathsExpanded = Lists.newArrayList();
        for (String path : filePaths)
        {
            // MalformedURLException and FileNotFoundException are subclasses of IOException, so
            // they must be caught before it; any of the three skips only the current entry, and
            // the loop continues.
            try
            {
                // createFiles may return several files for one entry, or none; each file found is
                // added by its canonical path.
                List<File> files = IOHelper.createFiles(path);
                if (files != null && !files.isEmpty())
                {
                    for (File file : files)
                    {
                        // getCanonicalPath can throw IOException; files of this entry that were
                        // already added stay in the list.
                        filePathsExpanded.add(file.getCanonicalPath());
                    }
                }
            }
            catch (MalformedURLException e)
            {
                LOG.warn("Unable to parse file path - " + path + ", it will be skipped.");
            }
            catch (FileNotFoundException e)
            {
                LOG.warn("Unable to parse file path - " + path + ", it will be skipped.");
            }
            catch (IOException e)
            {
                LOG.warn("Unable to get canononical path - " + path + ", it will be skipped.");
            }
        }

        return filePathsExpanded;
    }

    private void executeChain(ICommandChain<Void> chain, ImporterCommandContext context)
    {
        // Failure is reported through the context's status rather than an exception; here it is
        // only logged, and main decides how the run ends.
        chain.execute(context);
        if (executionFailed(context))
        {
            LOG.error("Importer ERROR status - " + context.getStatus());
            System.err.println("Command status of FAILURE, check log for errors.");
        }
    }

    private void validateChain(ICommandChain<Void> chain, ImporterCommandContext context)
    {
        // Validation findings are recorded as VALIDATION events on the same context that execute
        // later receives.
        chain.validate(context);
        logWarnings(context);
    }

    private boolean executionFailed(ImporterCommandContext context)
    {
        // Only FAILURE counts as failed; main treats any other status as success.
        return context.getStatus().equals(ICommandContext.Status.FAILURE);
    }

    private void logWarnings(ImporterCommandContext context)
    {
        // Only VALIDATION events are logged here, all at warning level, whatever their priority.
        List<Event<Void>> eventsAfterValidate = context.getEventsByType(EventType.VALIDATION);
        for (Event<Void> event : eventsAfterValidate)
        {
            LOG.warn("VALIDATION EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
                    + event.getMessage());
        }
    }
}
