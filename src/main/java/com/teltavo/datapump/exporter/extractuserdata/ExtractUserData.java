/*
 * Command-line tool that exports user data through a chosen strategy. main validates the arguments
 * with getCommandLine and checks the database properties file with createPropertyFile.
 * getStrategyInstance then loads that file, builds a data controller and picks the portfolio or
 * attribute strategy, and extract runs it and logs the elapsed time. Bad command lines print help
 * and return. Later failures are logged and rethrown.
 */
package com.teltavo.datapump.exporter.extractuserdata;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.exporter.extractuserdata.strategy.ExportPortfoliosStrategy;
import com.teltavo.datapump.exporter.extractuserdata.strategy.ExportUserAttributesStrategy;
import com.teltavo.datapump.exporter.extractuserdata.strategy.IExportUserDataStrategy;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class ExtractUserData
{

    /**
     * This default, or the -d value, has "/export" appended in main.
     */
    private static final String OUTPUT_DIR = System.getProperty("user.home") + System.getProperty("file.separator");

    /**
     * A bare name like this is resolved by File against the working directory.
     */
    private static final String DB_PROP_FILE = "db.properties";

    private static final Logger LOG = Logger.getLogger(ExtractUserData.class);

    private final IExportUserDataStrategy strategy;

    public ExtractUserData(IExportUserDataStrategy aStrategy)
    {
        strategy = aStrategy;
    }

    public void extract() throws IOException
    {
        long totalStart = System.currentTimeMillis();

        strategy.export();

        LOG.info("Successfully Extracted Data");

        Duration duration = new Duration(System.currentTimeMillis() - totalStart);
        // The builder leaves out leading zero fields by default, so 83,500 ms prints as "1
        // minutes, 23.500 seconds".
        PeriodFormatter formatter = new PeriodFormatterBuilder().appendDays().appendSuffix(" Days, ").appendHours()
                .appendSuffix(" hours, ").appendMinutes().appendSuffix(" minutes, ").appendSecondsWithMillis()
                .appendSuffix(" seconds").toFormatter();
        LOG.info("Total elapsed time: " + formatter.print(duration.toPeriod()));
    }

    public static void main(String[] args) throws ParseException, IOException
    {

        Options options = buildOptions();
        String cmdLineSyntax = "TeltavoUserDataExporter";

        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.setSyntaxPrefix("Syntax usage: ");

        // With no arguments the help text is printed and main returns normally.
        if (args.length < 1)
        {
            helpFormatter.printHelp(cmdLineSyntax, options, true);
            return;
        }
        CommandLine cmd;
        try
        {
            // Parse errors and a bad or missing -a value arrive here as IllegalArgumentException,
            // so the user sees help instead of a stack trace.
            cmd = getCommandLine(options, args);
        }
        catch (IllegalArgumentException e)
        {
            LOG.error(e.getMessage());
            helpFormatter.printHelp(cmdLineSyntax, options, true);
            return;
        }

        // -h wins even when -a is also given.
        if (cmd.hasOption('h'))
        {
            helpFormatter.printHelp(cmdLineSyntax, options, true);
            return;
        }

        String exportType = cmd.getOptionValue("a");
        String dbPropFilename = cmd.getOptionValue("db", DB_PROP_FILE);
        String outputDir = cmd.getOptionValue("d", OUTPUT_DIR) + "/export";

        File dbPropFile = null;
        try
        {// Verify properties/dbProperties files exists
            // The properties file is checked before any data controller is built, so a bad file
            // fails early.
            dbPropFile = createPropertyFile(dbPropFilename);
        }
        catch (IllegalArgumentException e)
        {
            LOG.error("Error on properties file: " + e.toString());
            throw e;
        }

        try
        {
            // Errors from building the strategy or exporting are logged and rethrown, so main ends
            // with the exception.
            IExportUserDataStrategy strategy = getStrategyInstance(exportType, dbPropFile, outputDir);
            ExtractUserData extractUserData = new ExtractUserData(strategy);
            LOG.info("*** Extract user data utility ***");
            LOG.info("Using configuration file: " + dbPropFilename);
            LOG.info("Output directory: " + outputDir);
            extractUserData.extract();
        }
        catch (IllegalArgumentException e)
        {
            LOG.error("ExtractUserData Failed " + e.toString());
            throw e;
        }
        catch (IOException e)
        {
            LOG.error("ExtractUserData cause an I/O error: " + e.toString());
            throw e;
        }

    }

    private static CommandLine getCommandLine(Options options, String[] args)
    {
        CommandLine cmd;
        try
        {
            // ParseException is wrapped so that main only has to handle one exception type for
            // every command-line problem.
            cmd = new PosixParser().parse(options, args);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(e);
        }
        if (cmd.hasOption('a'))
        {
            String exportType = cmd.getOptionValue("a");
            // Only att and port are accepted. A missing -a is allowed only together with -h.
            if (!"att".equals(exportType) && !"port".equals(exportType))
            {
                throw new IllegalArgumentException("Invalid argument value for export type: '" + exportType
                        + "'. Please use one of: att|port");
            }
        }
        else if (!cmd.hasOption('h'))
        {
            throw new IllegalArgumentException("You must provide action argument");
        }
        return cmd;
    }

    private static Options buildOptions()
    {
        Options options = new Options();
        // OptionBuilder keeps static state that each create call consumes and resets, so each
        // group of calls configures exactly the option created at its end.
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("port|att");
        OptionBuilder.withDescription("Select action: export attributes or portfolios");
        options.addOption(OptionBuilder.create("a"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("db-properties");
        OptionBuilder.withDescription("[Optional] Filename or full path to database configuration properties file. ");
        options.addOption(OptionBuilder.create("db"));

        OptionBuilder.hasArg();
        OptionBuilder.withArgName("outputdir");
        OptionBuilder.withDescription("[Optional] Fullpath to output directory ");
        options.addOption(OptionBuilder.create("d"));

        // -h takes no argument and is also reachable as --help.
        OptionBuilder.withLongOpt("help");
        OptionBuilder.withDescription("Show this help");
        options.addOption(OptionBuilder.create("h"));

        return options;
    }

    private static IExportUserDataStrategy getStrategyInstance(String exportType, File propFile, String outputDir)
    {
        PropertiesConfiguration configuration;
        try
        {
            // The file has already been validated by createPropertyFile. It is read again here to
            // feed the data controller.
            configuration = new PropertiesConfiguration(propFile);
        }
        catch (ConfigurationException e)
        {
            throw new IllegalArgumentException("Cannot process the properties file.", e);
        }

        // Create Data Controller
        IDataController dc;
        try
        {
            dc = DataControllerFactory.getInstance(configuration);
        }
        catch (ValidationException e)
        {
            throw new IllegalArgumentException("Error creating a Data Controller.", e);
        }

        // exportType was already limited to port or att by getCommandLine, so the else branch only
        // fires for other callers.
        if ("port".equals(exportType))
        {
            return new ExportPortfoliosStrategy(dc, outputDir);
        }
        else if ("att".equals(exportType))
        {
            return new ExportUserAttributesStrategy(dc, outputDir);
        }
        else
        {
            throw new IllegalArgumentException("Cannot create strategy instance from " + exportType);
        }
    }

    /**
     * Returns the file only if it exists, parses, and defines dbUrl, dbDriver, dbUser and dbPass.
     * The first failed check throws IllegalArgumentException.
     */
    static File createPropertyFile(String dbPropFilename)
    {
        File dbPropFile = new File(dbPropFilename);

        if (!dbPropFile.exists())
        {
            throw new IllegalArgumentException("Unable to find " + dbPropFile + " configuration file.");
        }

        PropertiesConfiguration configuration = null;
        try
        {
            configuration = new PropertiesConfiguration(dbPropFile);
        }
        catch (ConfigurationException e)
        {
            throw new IllegalArgumentException("Error in properties file", e);
        }

        // Check Db properties file
        if (configuration.getString("dbUrl") == null)
        {
            throw new IllegalArgumentException(" Missing dbUrl property within " + dbPropFilename);
        }

        if (configuration.getString("dbDriver") == null)
        {
            throw new IllegalArgumentException(" Missing dbDriver property within " + dbPropFilename);
        }

        if (configuration.getString("dbUser") == null)
        {
            throw new IllegalArgumentException(" Missing dbUser property within " + dbPropFilename);
        }

        if (configuration.getString("dbPass") == null)
        {
            throw new IllegalArgumentException(" Missing dbPass property within " + dbPropFilename);
        }
        return dbPropFile;
    }
}
