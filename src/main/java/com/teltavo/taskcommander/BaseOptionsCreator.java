/*
 * Builds the base option set of -h/--help and -s/--servers, where -s takes a path argument.
 * TaskCommanderOptionsCreator starts from this set and adds its own options. BaseCommandLineRunner
 * checks these keys to decide whether to show help and where to load the configuration from.
 */
package com.teltavo.taskcommander;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Common command line utilities for use in the TaskCommander framework.
 * @see BaseCommandLineRunner
 * 
 */
public final class BaseOptionsCreator {

	public static final String HELP_OPT_KEY = "h"; 	 //$NON-NLS-1$
	/**
	 * createOptions never registers this key, so it is not part of the options it returns.
	 */
	@Deprecated
	public static final String DB_PROPS_PATH_OPT_KEY = "db"; 	 //$NON-NLS-1$
	/**
	 * The value given with -s replaces the default ./servers.properties path in
	 * BaseCommandLineRunner.
	 */
	public static final String CONFIG_PROPS_PATH_OPT_KEY = "s"; 	 //$NON-NLS-1$

	private static final String LS = System.getProperty("line.separator");

	private BaseOptionsCreator() {
	}

	/**
	 * Builds a new Options on each call, so callers can add their own options to it.
	 */
	public static Options createOptions() {
		Options opts = new Options();

		Option o;
		o = new Option(HELP_OPT_KEY, "help", false, "show this help, then exit.");
		opts.addOption(o);
		
		// Help text for -s; lines are joined with the platform separator LS, so the help prints
		// one sample setting per line.
		String propsDesc = "path to database properties file (if not specified defaults to " + BaseCommandLineRunner.DEFAULT_CONFIG_PROPS_FILE_NAME +")."			//$NON-NLS-1$	
				+ "The file must contain settings such as" + LS 											//$NON-NLS-1$ 
				+ "   dbHost=localhost" + LS																//$NON-NLS-1$ 	   
				+ "   dbPort=5432" + LS																		//$NON-NLS-1$ 	
				+ "   dbName=sampledb_demo" + LS															//$NON-NLS-1$ 	
				+ "   dbVendor=PostgreSQL" + LS																//$NON-NLS-1$ 	
				+ "   dbUser=sample" + LS																	//$NON-NLS-1$ 	
				+ "   dbPass=sample" + LS																	//$NON-NLS-1$ 	
				+ "   reportDbHost=localhost" + LS														//$NON-NLS-1$ 	
				+ "   reportDbPort=1433" + LS															//$NON-NLS-1$ 	
				+ "   reportDbName=sampledb_reporting_demo" + LS													//$NON-NLS-1$ 	
				+ "   reportDbVendor=SQLServer" + LS															//$NON-NLS-1$
				+ "   reportDbUser=sample" + LS														//$NON-NLS-1$
				+ "   reportDbPass=sample" + LS																//$NON-NLS-1$ 	
				+ "   reportServerProtocol=http" + LS														//$NON-NLS-1$
				+ "   reportServerHost=localhost" + LS														//$NON-NLS-1$
				+ "   reportServerPort=80" + LS																//$NON-NLS-1$
				+ "   reportServerVirtualDirectory=ReportServer" + LS																//$NON-NLS-1$
				+ "   reportServerTargetReportFolder=SampleReports" + LS																//$NON-NLS-1$
				+ "   reportServerUser=domain\\\\user" + LS																//$NON-NLS-1$
				+ "   reportServerPass=password" + LS;																 //$NON-NLS-1$
		o = new Option(CONFIG_PROPS_PATH_OPT_KEY, "servers", true, propsDesc);
		opts.addOption(o);		
		
		return opts;
	}

}
