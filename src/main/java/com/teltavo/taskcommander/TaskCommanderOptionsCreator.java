/*
 * Extends the base option set with task options for listing, exporting, importing, running,
 * running from a file, deleting, validating, verbose output, version, output file, task type and
 * script execution. It also keeps a fixed help order for these options. createOptions builds the
 * options, and getOrder feeds the help comparator in BaseCommandLineRunner, which also drops -x
 * from the help listing.
 */
package com.teltavo.taskcommander;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Options creation for task import, export, and create 
 *  
 */
public final class TaskCommanderOptionsCreator {
	
	public static final String TASK_TYPE_OPT_KEY = "t"; 	 //$NON-NLS-1$
	public static final String LIST_TASKS_KEY = "l"; 	 //$NON-NLS-1$
	public static final String EXPORT_TASK_KEY = "e"; 	 //$NON-NLS-1$
	public static final String IMPORT_TASK_KEY = "i"; 	 //$NON-NLS-1$
	public static final String RUN_TASK_KEY = "r"; 	 //$NON-NLS-1$
	public static final String RUN_TASK_FILE_KEY = "R"; 	 //$NON-NLS-1$
	public static final String DELETE_TASK_KEY = "d"; 	 //$NON-NLS-1$
	/**
	 * VERBOSE_KEY and VERSION_KEY differ only in case, as do RUN_TASK_KEY and RUN_TASK_FILE_KEY;
	 * short options are matched case-sensitively, so each pair stays distinct.
	 */
	public static final String VERBOSE_KEY = "V"; 	 //$NON-NLS-1$
	public static final String OUTFILE_KEY = "o"; 	 //$NON-NLS-1$
	public static final String VERSION_KEY = "v"; 	 //$NON-NLS-1$

	public final static String VALIDATE_TASK_KEY = "a";

	public static final String EXECUTE_SCRIPT_KEY = "x";

	private static final String  LS = System.getProperty("line.separator");
	
	/**
	 * Maps each short key to its help position; it is filled once in the static block and only
	 * read after that. It covers all 14 options that createOptions registers, including -h and -s,
	 * so the help comparator gets a number for each of them; for example -s sorts fourth, after
	 * -l.
	 */
	private static Map<String,Integer> optionsOrder = Maps.newHashMap(); 

	static {
		optionsOrder.put(BaseOptionsCreator.HELP_OPT_KEY, 1);
		optionsOrder.put(TaskCommanderOptionsCreator.VERSION_KEY, 2);
		optionsOrder.put(TaskCommanderOptionsCreator.LIST_TASKS_KEY, 3);
		optionsOrder.put(BaseOptionsCreator.CONFIG_PROPS_PATH_OPT_KEY, 4);
		optionsOrder.put(TaskCommanderOptionsCreator.EXPORT_TASK_KEY, 5);
		optionsOrder.put(TaskCommanderOptionsCreator.OUTFILE_KEY, 6);
		optionsOrder.put(TaskCommanderOptionsCreator.TASK_TYPE_OPT_KEY, 7);		
		optionsOrder.put(TaskCommanderOptionsCreator.RUN_TASK_KEY, 8);		
		optionsOrder.put(TaskCommanderOptionsCreator.RUN_TASK_FILE_KEY, 9);		
		optionsOrder.put(TaskCommanderOptionsCreator.DELETE_TASK_KEY, 10);
		optionsOrder.put(TaskCommanderOptionsCreator.IMPORT_TASK_KEY, 11);
		optionsOrder.put(TaskCommanderOptionsCreator.VALIDATE_TASK_KEY, 12);
		optionsOrder.put(TaskCommanderOptionsCreator.VERBOSE_KEY, 13);
		optionsOrder.put(TaskCommanderOptionsCreator.EXECUTE_SCRIPT_KEY, 14);
	}
	
	private TaskCommanderOptionsCreator() {
	}
	
    /**
     * Starts from BaseOptionsCreator.createOptions, so -h and -s are included. Options created
     * with true take an argument, and the rest are flags. The order of registration here does not
     * affect the help listing, which is sorted through getOrder.
     */
    public static Options createOptions() {
        Options opts = BaseOptionsCreator.createOptions();

        Option o;
        // Lines are joined with LS, so each task type prints on its own line in the help.
        String tasktypeDesc = "specify task type, used with other flags to disambiguate or filter tasks as appropriate." //$NON-NLS-1$
                        + "Valid task types are:" + LS	//$NON-NLS-1$ 
                        + "  IMPORT_TELTAVO_DATA" + LS												 //$NON-NLS-1$  
                        + "  IMPORT_PORTFOLIO_DATA" + LS											//$NON-NLS-1$   
                        + "  IMPORT_ATTRIBUTE_DATA" + LS											//$NON-NLS-1$   
                        + "  IMPORT_COMPOSITE_DATA" + LS											//$NON-NLS-1$
                        + "  PERFORMANCE_ATTRIBUTION_FACTOR" + LS									//$NON-NLS-1$
                		+ "  PERFORMANCE_ATTRIBUTION_RETURNS" + LS									//$NON-NLS-1$
                		+ "  RISK_ANALYSIS" + LS													//$NON-NLS-1$
                		+ "  RISK_MODEL_MACHINE" + LS;												//$NON-NLS-1$
        o = new Option(TASK_TYPE_OPT_KEY, "tasktype", true, tasktypeDesc );
        opts.addOption(o);
		o = new Option(LIST_TASKS_KEY, "listtasks", false, "list available tasks, then exit.");
		opts.addOption(o);
		o = new Option(VALIDATE_TASK_KEY, "validate", false, "validate parameter names and values when running importing tasks");
		opts.addOption(o);
        o = new Option(VERBOSE_KEY, "verbose", false, "show details such as elapsed time and database connection");
        opts.addOption(o);
		o = new Option(EXPORT_TASK_KEY, "exporttask", true, "export the named task in properties file format to console.");
		opts.addOption(o);
		// The help text pairs -o with -e, but nothing in this class enforces that pairing.
		o = new Option(OUTFILE_KEY, "outfile", true, "output file to be (optionally) used with  -" + EXPORT_TASK_KEY + ".");
		opts.addOption(o);
		o = new Option(VERSION_KEY, "version", false, "show program version, then exit.");
		opts.addOption(o);		
		o = new Option(IMPORT_TASK_KEY, "importtask", true, "import or update the named file as a task.  If <arg> is -, read from stdin.");
		opts.addOption(o);		
		// Registered so that -x parses, but BaseCommandLineRunner leaves it out of the help
		// listing.
		o = new Option(EXECUTE_SCRIPT_KEY, "executescript", true, "execute script file, then exit.  NOT SUPPORTED.");
		opts.addOption(o);		
		o = new Option(DELETE_TASK_KEY, "deletetask", true, "delete the named task from the database.");
		opts.addOption(o);
		o = new Option(RUN_TASK_KEY, "runtask", true, "run the named task.");
		opts.addOption(o);
		o = new Option(RUN_TASK_FILE_KEY, "runfile", true, "run each task in the file, one task per line, one task at a time");
		opts.addOption(o);

        return opts;
    }
    
    /**
     * Returns null for a key that is not in the map, and the help comparator would then throw when
     * it calls compareTo on that result.
     */
    public static Integer getOrder(String option) {
    	return optionsOrder.get(option);
    }

}
