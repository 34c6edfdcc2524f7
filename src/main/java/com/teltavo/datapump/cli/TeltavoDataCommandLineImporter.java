/*
 * Runs the bulk Teltavo data import from the command line. It loads a properties file and builds
 * the import parameters from the whole configuration. It then sets the dates to process, either
 * from an inline datestoprocess list or from a dates file limited by a cutoff. Next it creates the
 * data controller and the event retention strategy, validates the importer and logs validation
 * events as warnings, executes it on the same context, and logs every recorded event before it
 * checks the final status.
 */
package com.teltavo.datapump.cli;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.derby.command.chain.BulkTeltavoDataImporter;
import com.teltavo.datapump.importer.derby.command.chain.BulkTeltavoDataImporterParameters;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.Event;
import com.teltavo.event.EventLogger;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.utils.CommandLineHelper;
import com.teltavo.utils.ConfigurationUtils;
import com.teltavo.utils.DateHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConversionException;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.joda.time.LocalDate;

/**
 * Command-line entry point for the bulk Teltavo data import. Settings come from one properties
 * file, and a failed import ends in a RuntimeException.
 */
public final class TeltavoDataCommandLineImporter {

  /**
   * Read with IGNORE as the default and upper-cased before EventRetentionStrategy.valueOf, so an
   * unknown name throws IllegalArgumentException.
   */
  public static final String PARAM_EVENT_RETENTION_STRATEGY = "eventretention";

  /** Optional value -- the pathname of a text file containing dates that we wish to process. */
  public static final String PARAM_DATES_INPUT_FILE_PATH = "datesinputfilepath";

  /** If a date set is found in a file, dates which are older than this many days prior to the current date will be ignored. */
  public static final String PARAM_CUTOFF_DAYS = "cutoffdays";

  private TeltavoDataCommandLineImporter() {}

  /**
   * Main executable entry point.
   */
  public static void main(String[] args) {

    final Logger log = Logger.getLogger(TeltavoDataCommandLineImporter.class);
    PropertyConfigurator.configureAndWatch("log4j.properties");

    // The first argument can be the configuration file pathname -- but if not provided, use "axiomadataimporter.properties".
    String configFile = "axiomadataimporter.properties";

    if (args.length > 0) {
      configFile = args[0];
    }

    final Configuration config = CommandLineHelper.loadConfigOrExitWithLowerCaseKeys(log, configFile);

    final Multimap<String, String> configMap = ConfigurationUtils.convertToMultimap(config);
    // Parameters are built from the whole configuration first; the date settings below then set
    // the date list on them.
    final BulkTeltavoDataImporterParameters params = BulkTeltavoDataImporterParameters.getInstance(configMap);

    final String[] dateStrArray = config.getStringArray("datestoprocess");
    // Inline dates take precedence: when datestoprocess has any entries, datesinputfilepath and
    // cutoffdays are not read.
    if (dateStrArray != null && dateStrArray.length > 0) {
      // A TreeSet sorts the dates in ascending order and drops repeats, so three entries that name
      // two distinct days give a two-element list in date order.
      final Set<LocalDate> datesToProcess = new TreeSet<LocalDate>();
      final String errMsg = "datestoprocess contains invalid date %s.";
      for (final String dateStr : dateStrArray) {
        final LocalDate date = DateHelper.parseAsLocalDate(dateStr);
        // Any entry DateHelper cannot parse stops the run with an IllegalArgumentException that
        // names the entry.
        Preconditions.checkArgument(date != null, String.format(errMsg, dateStr));
        datesToProcess.add(date);
      }
      params.setDatesToProcess(new LinkedList<LocalDate>(datesToProcess));
    } else {
      final String datesInputFilePath = config.getString(PARAM_DATES_INPUT_FILE_PATH);

      // A missing or non-integer cutoffdays both yield 30.
      int cutoffDays = 30;
      try {
        cutoffDays = config.getInt(PARAM_CUTOFF_DAYS, 30);
      } catch (ConversionException e) { // Thrown if the value is not a valid integer.
        cutoffDays = 30;
      }

      // The cutoff lies one day beyond the configured window: with 30 days it falls 31 days before
      // today's local date.
      final LocalDate cutoffDate = new LocalDate().minusDays(cutoffDays + 1);

      // Without a dates file, the date list keeps the value it received from getInstance.
      if (datesInputFilePath != null) {
        try {
          params.setDatesToProcess(new LinkedList<LocalDate>(CommandLineHelper.getDatesToProcess(datesInputFilePath,
              cutoffDate)));
        } catch (IOException e) {
          // A failure to read the dates file is rethrown unchecked with its message and cause.
          throw new IllegalArgumentException(e.getMessage(), e);
        }
      }
    }

    log.info(params.toString());

    final DataSourceProperties dsp = DataSourceProperties.buildFromConfiguration(config);

    IDataController dc = null;
    try {
      dc = DataControllerFactory.getInstance(dsp, "teltavo", "teltavo");
    } catch (ValidationException ex) {
      // A ValidationException is rethrown as IllegalArgumentException with the same message and
      // cause.
      throw new IllegalArgumentException(ex.getMessage(), ex);
    }

    final String strategy = config.getString(PARAM_EVENT_RETENTION_STRATEGY, "IGNORE");
    final EventRetentionStrategy eventRetStrat = EventRetentionStrategy.valueOf(strategy.toUpperCase());

    ImporterCommandContext context = new ImporterCommandContext();
    BulkTeltavoDataImporter command =
        new BulkTeltavoDataImporter("TeltavoDataCommandLineImporter", dc, params, null, eventRetStrat);

    // Validation only produces warnings here; execution runs whether or not validation raised
    // events.
    command.validate(context);
    List<Event<Void>> eventsAfterValidate;
    eventsAfterValidate = context.getEventsByType(EventType.VALIDATION);
    for (final Event<Void> event : eventsAfterValidate) {
      log.warn("VALIDATION EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
          + event.getMessage());
    }

    command.execute(context);

    final List<Event<Void>> events = context.getAllEvents();
    // Every event recorded in the context is logged after execution.
    EventLogger.logEvents(log, events);

    // A null status is treated as success; only FAILURE throws.
    if (context.getStatus() != null && context.getStatus().equals(ICommandContext.Status.FAILURE)) {
      log.error("Importer ERROR status - " + context.getStatus());
      throw new RuntimeException("Teltavo Data Importer Failed");
    }
  }
}
