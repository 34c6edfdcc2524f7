package com.teltavo.utils;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Convenience methods commonly used by Command Line utilities.
 * 
 */
public final class CommandLineHelper {

  private CommandLineHelper() {}
  
  /**
   * Helper function to handle loading of a configuration file.
   * Logs a fatal error (with message describing error) and exits on failure.
   * 
   * @param log Log used to log fatal error on failure
   * @param configFilePath file location of configuration to load
   * @return configuration object generated from file specified
   */
  public static Configuration loadConfigOrExit(Logger log, String configFilePath) {
    CompositeConfiguration config = new CompositeConfiguration();
    config.setListDelimiter('|');
    
    try {
      config.addConfiguration(new SystemConfiguration());
      // Configurations added first take precedence, so system properties override
      // values from the properties file.
      config.addConfiguration(new PropertiesConfiguration(configFilePath));
    } catch (ConfigurationException e1) {
      String msg = String.format("ERROR: Failed reading configuration file '%s'.  %s",
          configFilePath, e1.getMessage()); 
      log.fatal(msg);
      System.err.println(msg);
      // The process exits with status 1 on a bad file, so callers never receive a partial
      // configuration.
      System.exit(1);
    }
    return config;
  }

  /**
   * Helper function to handle loading of a configuration file and converting all keys to lower case.
   * Logs a fatal error (with message describing error) and exits on failure.
   * 
   * @param log Log used to log fatal error on failure
   * @param configFilePath file location of configuration to load
   * @return configuration object generated from file specified
   */
  public static Configuration loadConfigOrExitWithLowerCaseKeys(Logger log, String configFilePath) {
    // Keys are lower-cased after loading, and a load failure still exits before this runs.
    return ConfigurationUtils.convertConfigurationToLowerCaseKeys(loadConfigOrExit(log, configFilePath));
  }

  /**
   * Given an input file containing a list of dates in newline delimited format,
   * return a NavigableSet of the dates after the cutoff date in ascending order.
   * 
   * @param datesInputFilePath path of the file containing the dates
   * @param cutoffDate Cutoff date at which to ignore any dates in the file.
   * @return the dates after the cutoff date
   * @throws IOException if the file cannot be read
   */
  public static NavigableSet<LocalDate> getDatesToProcess(String datesInputFilePath, LocalDate cutoffDate) throws IOException {
    // The TreeSet keeps dates in ascending order and collapses duplicate lines.
    NavigableSet<LocalDate> datesToProcess = new TreeSet<LocalDate>();
    
    File file = new File(datesInputFilePath);
    // Opened before the try block, so a missing file throws with nothing yet to close.
    LineIterator iterator = FileUtils.lineIterator(file);
    int lineNum = 1;
    String errorMsg = "Invalid date on line %s in file: %s.";
    try {
      while (iterator.hasNext()) {
        String line = iterator.nextLine();
        LocalDate date = DateHelper.parseAsLocalDate(line.trim());
        // Any unparseable line aborts the whole read with IllegalArgumentException naming its
        // 1-based line number. Dates collected so far are discarded.
        Preconditions.checkArgument(date != null, String.format(errorMsg, lineNum, datesInputFilePath));
        
        // The comparison is strictly after, so a date equal to the cutoff is skipped.
        if (date.isAfter(cutoffDate)) {
          System.out.println(String.format("Adding Date %s to datesToProcess", date));
          datesToProcess.add(date);
        }
        else {
          System.out.println(String.format("Date %s is older than cutoff date", date));
        }
        
        lineNum++;
      }
    } 
    finally {
      LineIterator.closeQuietly(iterator);
    }
    
    return datesToProcess;
  }
}
