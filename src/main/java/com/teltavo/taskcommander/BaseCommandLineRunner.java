/*
 * Shared base for command-line tools: it sets up log4j once per class load, parses arguments
 * against the supplied Options, and loads a properties configuration from which the data
 * controllers are built. The constructor parses first and then initializes, because finding the
 * configuration file needs the parsed -s option. Parsing can end the process early by printing
 * help. Initialization exits when the main data controller cannot be built, so a constructed
 * instance has a non-null dataController. Subclasses use the parsed commandLine, the controllers
 * and the ConfigurationReader through protected members.
 */
package com.teltavo.taskcommander;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.taskcommander.internal.util.ConfigurationReader;
import com.teltavo.taskcommander.internal.util.TaskPropertiesUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.configuration.Configuration;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * General implementation of command line handling, property file handling, and
 * logging setup.
 */
public class BaseCommandLineRunner {

	private static final Logger LOG = Logger
			.getLogger(BaseCommandLineRunner.class);
	public static final String DEFAULT_CONFIG_PROPS_FILE_NAME = "./servers.properties";
	@Deprecated
	public static final String DEFAULT_DB_PROPS_FILE_NAME = "./db.properties";
	
	protected final String name;
	protected final Options opts;
	protected final String[] args;
	protected final CommandLine commandLine;
	
	protected IDataController dataController;
	/**
	 * Built only when the configuration has report datasource settings and otherwise stays null,
	 * so check isContainsReportDatasourceConfiguration before using it.
	 */
	protected IDataController reportDataController;
	private ConfigurationReader configReader;

    private final String lineseparator = System.getProperty("line.separator");
	
	static {
		// Runs once when the class loads, before any runner exists. A root logger that already has
		// appenders, for example from -Dlog4j.configuration, is left alone. Otherwise
		// ./log4j.properties is applied and watched for changes, and if that file is absent a
		// basic console setup at INFO is used.
		boolean rootIsConfigured = Logger.getRootLogger().getAllAppenders()
				.hasMoreElements();

		if (rootIsConfigured) {
			// not much we can do.
			LOG.info("Using log4j configuration specified with '-Dlog4j.configuration=...'");
		} else {
			File file = new File("./log4j.properties");
			if (file.exists()) {
				PropertyConfigurator.configureAndWatch("./log4j.properties");
				LOG.info("Using configureAndWatch on ./log4j.properties file.");
			} else {
				BasicConfigurator.configure();
				Logger.getRootLogger().setLevel(Level.INFO);
				LOG.info("Using default log4j configuration.");
			}
		}
	}

	protected BaseCommandLineRunner(String name, Options opts, String[] args) {

		this.name = name;		
		this.opts = opts;
		this.args = args;
		this.commandLine = createCommandLine();		
		this.initalize();
	}

	/**
	 * Tries the -s path or ./servers.properties first, then the deprecated ./db.properties with a
	 * warning; if neither is readable it throws InexistentConfigurationFileException naming both
	 * paths. Example: with no -s and no servers.properties but a db.properties present,
	 * db.properties is loaded and the deprecation warning is logged.
	 */
	private void initalize() {
		String configPropsFile = getConfigPropsFile();
		Configuration conf = getConfiguration(configPropsFile);
		if(conf == null) {
			String dbPropsFile = getDbPropsFile();
			conf = getConfiguration(dbPropsFile);
			if(conf == null) {
				throw new InexistentConfigurationFileException(String.format("Unable to locate configuration properties file '%s' or '%s'."
						+ "  Cannot continue.  (check ./servers.properties, or specify path to properties with -s option)" , configPropsFile, dbPropsFile)); //$NON-NLS-1$
			} else {
				LOG.warn("WARNING: Using deprecated db properties file: " + dbPropsFile + ". Use -s option instead in order to generate reports");
			}
		}
		
		this.configReader = new ConfigurationReader(conf);
		this.dataController = configReader.getDataController();
		validateDataController(dataController, "data controller"); //$NON-NLS-1$
		
		//initialize report datacontroller if it is neccessary
		if(configReader.isContainsReportDatasourceConfiguration()) {
			this.reportDataController = configReader.getReportDataController();
			validateDataController(reportDataController, "report data controller"); //$NON-NLS-1$
		}
	}

	/**
	 * The -s value replaces the default path; the literal "s" used here equals
	 * CONFIG_PROPS_PATH_OPT_KEY.
	 */
	private String getConfigPropsFile() {
		String configPropsFile = null;
		if(commandLine.hasOption(BaseOptionsCreator.CONFIG_PROPS_PATH_OPT_KEY)) {
			configPropsFile = commandLine.getOptionValue("s"); //$NON-NLS-1$
		} else {
			configPropsFile = DEFAULT_CONFIG_PROPS_FILE_NAME;			
		}
		return configPropsFile;
	}
	
	private String getDbPropsFile() {
		return DEFAULT_DB_PROPS_FILE_NAME;
	}

	protected boolean isContainsReportDatasourceConfiguration() {
		return configReader.isContainsReportDatasourceConfiguration();
	}
	
	/**
	 * A null controller is reported to stderr and the log, and the process then exits with status
	 * 1, so callers only continue with a non-null controller.
	 */
	private void validateDataController(IDataController dc,
			String dataControllerType) {
		if (dc == null) {
			errput(String.format("ERROR: unable to establish %s, cannot continue." //$NON-NLS-1$
					+ "  (check ./servers.properties, or specify path to properties with -s option)", dataControllerType)); //$NON-NLS-1$
			System.exit(1);
		}
	}

	private CommandLine createCommandLine() {
	    final CommandLineParser parser = new BasicParser();
		CommandLine cmdLine = null;		
		boolean continueAtNonOption = false;
		try {
			// Unknown options or a missing option argument raise ParseException, which is rethrown
			// as IllegalArgumentException carrying the parser's message.
			cmdLine = parser.parse(opts, args, continueAtNonOption);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unable to parse command line, "
					+ e.getMessage() + ".", e);
		}

		// An empty argument list or -h prints help and exits with status 0, so the constructor
		// never returns in that case.
		if ((args.length == 0) || (cmdLine.hasOption(BaseOptionsCreator.HELP_OPT_KEY))) {
			final HelpFormatter help = new HelpFormatter();
			final String helpText = "TaskCommander [options]" + lineseparator; //$NON-NLS-1$
			final String footer = lineseparator
					+ "Tasks can be renamed by export + remove + import." + lineseparator	//$NON-NLS-1$
					+ lineseparator 
					+ "System Properties:" + lineseparator//$NON-NLS-1$
					+ "The following can be specified as -D system properties:" + lineseparator 	//$NON-NLS-1$
					+ "-DnumberOfRMMProcesses=3" + lineseparator 	//$NON-NLS-1$
					+ "-Dlog4j.configuration=\"file:config\\log4j.properties\""; //$NON-NLS-1$
			// Help lists every registered option except the execute-script key -x, sorted by
			// OptionComparator and printed at a width of 110.
			Options filteredOptions = new Options();
			@SuppressWarnings({ "rawtypes" })
			Iterator i2 = opts.getOptions().iterator();
			while (i2.hasNext()) {
				Option o = (Option) i2.next();
				if (!TaskCommanderOptionsCreator.EXECUTE_SCRIPT_KEY.equals(o.getOpt())) {
					filteredOptions.addOption(o);
				}
			}
			help.setOptionComparator(new OptionComparator());
			help.printHelp(110, helpText, "", filteredOptions, footer); //$NON-NLS-1$
			System.exit(0);
		}
		return cmdLine;
	}

	/**
	 * Returns null when the path is missing or unreadable, and initalize relies on that null to
	 * choose the fallback file.
	 */
	private Configuration getConfiguration(String configPath) {
		Configuration conf = null;
		File file = new File(configPath);
		if(file.exists() && file.canRead()) {
			conf = TaskPropertiesUtil.loadConfigurationFromProperties(configPath);
		} 		
		return conf;
	}
	
	protected ConfigurationReader getConfigurationReader() {
		return configReader;
	}
	
	static void output(String msg) {
		System.out.println(msg);
	}
    /**
     * FileWriter without append truncates any existing file, and the writer is closed even when
     * write fails.
     */
    static void output(String msg, String file) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		try {
			out.write(msg);
		} finally {
			out.close();
		}
	}

	/**
	 * Sends the message both to stderr for the user and to the log at ERROR level.
	 */
	static void errput(String msg) {
		System.err.println(msg);
		LOG.error(msg);
	}

	/**
	 * Reads version and timestamp from build.properties on the classpath. A missing resource or a
	 * failed read leaves the properties empty, so each value falls back to its "ERROR: ...
	 * unknown" default. The result has three lines: the program name with version and timestamp,
	 * then the JVM vendor and version, then the OS name and version.
	 */
	public String getVersionInfo() {
		Properties prop = new Properties();
		InputStream in = getClass().getResourceAsStream("/com/teltavo/taskcommander/build.properties"); //$NON-NLS-1$
		try {
			if (in != null) {
				prop.load(in);
				in.close();
			}
		} catch (IOException e) {
			// ignore
		}
		String programVersion = prop.getProperty("version", "ERROR: version unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		String javaVersion = System.getProperty("java.version", "ERROR: java version unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		String javaVendor = System.getProperty("java.vendor", "ERROR: java vendor unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
		String osName = System.getProperty("os.name", "ERROR: OS name unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		String osVersion = System.getProperty("os.version", "ERROR: OS version unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		String timestamp = prop.getProperty("timestamp", "ERROR: timestamp unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		String versionInfo = String.format("%s version: %s  %s", name, programVersion, timestamp) + lineSep 	//$NON-NLS-1$
				+ String.format("JVM %s version: %s", javaVendor, javaVersion) + lineSep //$NON-NLS-1$
				+ String.format("OS %s version: %s", osName, osVersion); //$NON-NLS-1$
		return versionInfo;
	}	

	/**
	 * Orders help entries by their position in TaskCommanderOptionsCreator's order map, e.g. -h
	 * (1) before -v (2) before -l (3). Every option shown needs an entry there, because a missing
	 * key yields null and compareTo on it throws.
	 */
	@SuppressWarnings("rawtypes")
	private static class OptionComparator implements Comparator {
		/**
		 * Sorts {@link Option} parameters uses {@link TaskCommanderOptionsCreator#getOrder(String)}  
		 */
		public int compare(Object o1, Object o2) {
			Option opt1 = (Option) o1;
			Option opt2 = (Option) o2;
			return TaskCommanderOptionsCreator.getOrder(opt1.getOpt()).compareTo(TaskCommanderOptionsCreator.getOrder(opt2.getOpt()));			
		}		
	}
}
