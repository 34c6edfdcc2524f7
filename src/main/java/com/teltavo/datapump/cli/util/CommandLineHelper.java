package com.teltavo.datapump.cli.util;

import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.utils.DateHelper;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Static helpers for command-line tools: configuration loading, event logging and reading date
 * files.
 */
public final class CommandLineHelper
{
    /**
     * Private constructor.
     */
    private CommandLineHelper()
    {

    }

    /**
     * System properties are added first so a -D setting overrides the same key in the file. On a
     * read failure the process exits with status 1, so the return is reached only on success.
     */
    public static Configuration loadConfigOrExit(Logger log, String configFilePath)
    {

        // Setup a composite configuration to support properties and system overrides.
        CompositeConfiguration config = new CompositeConfiguration();
        config.setListDelimiter('|');

        // Start with system properties
        try
        {
            // load system properties first so they take precedence.
            config.addConfiguration(new SystemConfiguration());
            // add the configuration file. Note that if a param is found in more than one file, only the first one will be used.
            config.addConfiguration(new PropertiesConfiguration(configFilePath));
        }
        catch (ConfigurationException e1)
        {
            // reporting error
            String msg = String.format("ERROR: Failed reading configuration file '%s'.  %s", configFilePath, e1.getMessage());
            log.fatal(msg);
            System.err.println(msg);

            // exit with non-zero code
            System.exit(1);
        }

        return config;
    }

    /**
     * This method will load a config file and convert all keys to lowercase.
     * 
     * @param log The Logger.
     * @param configFilePath Path to the config file.
     * @return Configuration The converted configuration.
     */
    public static Configuration loadConfigOrExitWithLowerCaseKeys(Logger log, String configFilePath)
    {
        Configuration config = loadConfigOrExit(log, configFilePath);
        return convertConfigurationToLowerCaseKeys(config);
    }

    /**
     * This method will read the configuration file and change all keys to lowercase.
     * @param config Configuration to convert.
     * @return Configuration The converted configuration.
     */
    public static Configuration convertConfigurationToLowerCaseKeys(Configuration config)
    {
        // Create the new properties.
        Map<String, Object> configMap = new HashMap<>();

        // A null configuration yields an empty one instead of throwing.
        if (config != null)
        {
            Iterator<String> it = config.getKeys();
            while (it.hasNext())
            {
                String key = it.next();
                List<Object> list = config.getList(key);
                // Single values are stored as plain strings so getString returns them directly.
                // Other lists, including an empty one, are stored as lists. Keys differing only in
                // case collapse into one, and the last one iterated wins.
                if (list.size() == 1)
                {
                    configMap.put(key.toLowerCase(), list.get(0));
                }
                else
                {
                    configMap.put(key.toLowerCase(), list);
                }
            }
        }

        MapConfiguration mapConfig = new MapConfiguration(configMap);
        mapConfig.setDelimiterParsingDisabled(true);
        return mapConfig;
    }

    /**
     * Events of any priority other than ERROR, WARNING or INFO are not logged.
     */
    public static void logEvents(Logger log, List<Event<Void>> events)
    {
        for (Event<Void> event : events)
        {
            if (event.getPriority().equals(EventPriority.ERROR))
            {
                log.error("EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
                        + event.getMessage());
            }
            else if (event.getPriority().equals(EventPriority.WARNING))
            {
                log.warn("EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
                        + event.getMessage());
            }
            else if (event.getPriority().equals(EventPriority.INFO))
            {
                log.info("EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
                        + event.getMessage());
            }
        }
    }

    /**
     * Returns all of the dates from the passed in text file that are after the passed in cutoff date.
     * @param datesInputFilePath the file path.
     * @param cutoffDate LocalDate the date the all dates must be greater than.
     * @return The set of dates.
     * @throws IOException On invalid file path.
     */
    public static Set<LocalDate> getDatesToProcess(String datesInputFilePath, LocalDate cutoffDate) throws IOException
    {
        // A sorted set, so the result is in ascending date order and repeated dates appear once.
        SortedSet<LocalDate> datesToProcess = new TreeSet<>();

        File file = new File(datesInputFilePath);
        // A missing file throws here, before the try block, so there is no iterator to close yet.
        LineIterator iterator = FileUtils.lineIterator(file);

        // Line numbers in error messages count from 1.
        int lineNum = 1;
        String errorMsg = "Invalid date on line %s in file: %s.";

        try
        {
            while (iterator.hasNext())
            {
                String line = iterator.nextLine();
                LocalDate date = DateHelper.parseAsLocalDate(line.trim());
                // A line that does not parse stops the whole read with IllegalArgumentException
                // naming the line. Earlier dates are discarded.
                Preconditions.checkArgument(date != null, String.format(errorMsg, lineNum, datesInputFilePath));
                // Strictly after: a date equal to the cutoff is excluded.
                if (date.isAfter(cutoffDate))
                {
                    System.out.println(String.format("Adding Date %s to datesToProcess", date));
                    datesToProcess.add(date);
                }
                else
                {
                    System.out.println(String.format("Date %s is older than cutoff date", date));
                }
                lineNum++;
            }
        }
        finally
        {
            // Runs on the exception path too, so the file is closed whenever parsing fails.
            LineIterator.closeQuietly(iterator);
        }

        return datesToProcess;
    }
}
