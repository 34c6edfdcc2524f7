package com.teltavo.rmm.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.dataexport.ReportBuffer;
import com.teltavo.dataexport.ReportRow;
import com.teltavo.dataexport.ReportTable;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.rmm.perioddata.IPeriodFactorDataReader;
import com.teltavo.rmm.perioddata.IPeriodSummaryDataReader;
import com.teltavo.rmm.perioddata.impl.PeriodFactorDataReaderFull;
import com.teltavo.rmm.perioddata.impl.PeriodSummaryDataReaderFull;
import com.teltavo.rmm.util.RiskModelData;
import com.teltavo.utils.StringHelper;
import com.teltavo.utils.StringInterpolator;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class RMMGenerateReportCommand extends AbstractRMMCommand
{
   private static final Logger LOG = Logger.getLogger(RMMGenerateReportCommand.class);

   private static final String RISK_MODEL_NAME_VAR = "${riskModelName}";
   private static final String REPORT_FILENAME = RISK_MODEL_NAME_VAR + "-diagnostics-all-dates";
   private static final String DATE_FORMAT = "yyyy-MM-dd";

   private String reportFilePath = "not_yet_generated";

   /**
    * Constructor.
    * @param commandName
    * @param taskName
    * @param params
    * @param dataSourceProperties
    * @param observer
    */
   public RMMGenerateReportCommand(String commandName,
                                   String taskName,
                                   BaseRMMCommandParameters params,
                                   DataSourceProperties dataSourceProperties,
                                   IEventObserver<Void> observer)
   {
      super(commandName, getTaskInstancePlaceholder(taskName), params, dataSourceProperties);
      // The observer is optional; null registers nothing.
      if (observer != null) {
         addObserver(observer);
      }
   }

   public RMMGenerateReportCommand(String commandName,
         TaskInstance taskInstance,
         BaseRMMCommandParameters params,
         DataSourceProperties dataSourceProperties,
         IEventObserver<Void> observer)
   {
      super(commandName, taskInstance, params, dataSourceProperties);
      if (observer != null) {
         addObserver(observer);
      }
   }


   /**
    * The placeholder has no start time, so preProcess swaps in the latest stored instance before
    * any data is read.
    */
   private static TaskInstance getTaskInstancePlaceholder(String taskName)
   {
      return new TaskInstance(taskName, TaskType.RISK_MODEL_MACHINE, null);
   }

   String getReportFilePath()
   {
      return reportFilePath;
   }

   @Override
   public String getPurposeMessage()
   {
      return "RMMGenerateReportCommand for risk model " + params.getCustomRiskModelName();
   }

   /**
    * If the task instance has no start date/time yet, this retrieves the latest Task Instance from the database.
    * All further work is done against that reference.
    */
   @Override
   protected boolean preProcess(RMMCommandContext context)
   {
      boolean ok = false;

      // Only a task instance without a start time is replaced by the latest stored one; the
      // placeholder built from a task name always lands here.
      if(taskInstance.getStartDateTime() == null)
      {
         try
         {
            IDataController dc = getDC();

            // With no data controller, ok stays false and the command stops without broadcasting
            // an event.
            if(dc != null)
            {
               Task task = new Task(getTaskName(), TaskType.RISK_MODEL_MACHINE);
               TaskInstance realOne = dc.getLatest(task);
               // Filling in place keeps every holder of this taskInstance reference pointing at
               // the loaded data.
               taskInstance.fillFrom(realOne);
               ok = true;
            }
         }
         catch(DataException ve)
         {
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(ve)));
            LOG.error("Exception occurred getting latest TaskInstance for " + getTaskName(), ve);
         }
         catch(ValidationException ve)
         {
            // DO NOT call broadcastEvent() from this catch block.
            ok = false;
         }
      }
      else {
         ok = true;
      }

      return ok;
   }

   @Override
   protected boolean process(RMMCommandContext context)
   {
      boolean continueOn = true;

      final RiskModelData rmData = new RiskModelData();

      // Loading failures have already been broadcast or logged by the loader, so this just stops.
      continueOn = loadInstanceSummaryAndFactorData(rmData);
      if(!continueOn)
         return continueOn;

      // Only report building and writing are covered here; runtime errors during loading are not
      // caught in this method.
      try
      {
         produceDiagnosticDataFile(rmData);
      }
      catch(RuntimeException e)
      {
         broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
         LOG.error("Exception occurred producing risk model diagnostic data file", e);
         continueOn = false;
      }
      catch(IOException ioe)
      {
         broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(ioe)));
         LOG.error("Exception occurred producing the risk model diagnostic data file", ioe);
         continueOn = false;
      }

      return continueOn;
   }

   /**
    * Retrieve summary and factor data from the database.
    */
   private boolean loadInstanceSummaryAndFactorData(final RiskModelData rmData)
   {
      boolean ok = false;
      try
      {
         IDataController dc = getDC();

         // Load the data.
         ok = doLoadInstanceSummaryAndFactorData(dc, rmData);
      }
      catch(DataException e)
      {
         broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
         LOG.error("Exception occurred gathering catch-up risk model data", e);
         ok = false;
      }
      catch(ValidationException ve)
      {
         // DO NOT call broadcastEvent() from this catch block.
         ok = false;
      }

      return ok;
   }

   /**
    * This does the actual work of retrieving the data and converting it to a uniform format that is better to report on. This does not handle any exception conditions,
    * which is the responsibility of the caller.
    */
   private boolean doLoadInstanceSummaryAndFactorData(IDataController dc, RiskModelData rmData)
   {
      LOG.info("Gathering summary data for taskName \"" + getTaskName() + "\" from the database");
      // The summary data is loaded and folded into rmData before the entity data is read.
      Collection<PeriodSummaryData> summaryData = dc.getTaskInstanceResultSummaryData(taskInstance, null, null, -1);

      processSummaryData(rmData, summaryData);

      LOG.info("Gathering diagnostic data for taskName \"" + getTaskName() + "\" from the database");
      Collection<PeriodEntityData> entityData = dc.getTaskInstanceResultEntityData(taskInstance, null, null, null, -1);

      processFactorData(rmData, entityData);

      return !isCancelled();
   }

   /**
    * This builds the report and writes it to a csv file. The actual construction of the report happens in a separate step (buildReport).
    */
   protected void produceDiagnosticDataFile(final RiskModelData rmData) throws IOException
   {
      ReportBuffer report = buildReport(rmData);
      saveReport(report);
   }

   private ReportBuffer buildReport(final RiskModelData rmData)
   {
      ReportBuffer report = new ReportBuffer();
      ReportTable table = report.addTable(getTaskName() + " Diagnostic Data");
      // The names are copied once, so the header, averages row and data rows all use the same
      // column order.
      String[] statisticNames = rmData.getStatisticNames().toArray(new String[0]);

      // Output order: column headers, the averages row, then the data rows.
      createColumnHeaders(table, statisticNames);
      createRowOfAverages(table, rmData, statisticNames);
      addStatisticData(table, rmData, statisticNames);

      return report;
   }

   /**
    * Create headers for each column in the report.
    * @param table
    * @param statisticNames
    * @return the statistic names
    */
   private String[] createColumnHeaders(ReportTable table, String[] statisticNames)
   {
      ReportRow row = table.addRow();
      row.addCell("Date");

      for(int i = 0; i < statisticNames.length; i++)
      {
         String columnName = statisticNames[i];
         row.addCell(columnName);
      }

      return statisticNames;
   }

   /**
    * Creates a single row to hold the average values for each column. 
    * @param table
    * @param rmData
    * @param statisticNames
    */
   private void createRowOfAverages(ReportTable table, RiskModelData rmData, String[] statisticNames)
   {
      ReportRow row = table.addRow();
      row.addCell("Average");

      for(int i = 0; i < statisticNames.length; i++)
      {
         double average = rmData.getAverage(statisticNames[i]);
         row.addCell(average);
      }
   }

   /**
    * Add data to the output table.
    * @param table
    * @param rmData
    * @param statisticNames
    */
   private void addStatisticData(ReportTable table, RiskModelData rmData, String[] statisticNames)
   {
      // Rows follow the order of the entry iterator; no sorting is done here.
      Iterator<LocalDate> dates = rmData.getEntryIterator();

      while(dates.hasNext())
      {
         LocalDate date = dates.next();
         ReportRow row = table.addRow();
         // The date uses the yyyy-MM-dd pattern regardless of locale.
         row.addCell(date.toString(DATE_FORMAT)); // the date goes in the leftmost cell of the row

         for(int i = 0; i < statisticNames.length; i++)
         {
            row.addCell(rmData.getValueAsString(date, statisticNames[i]));
         }
      }
   }

   private void saveReport(ReportBuffer report) throws IOException
   {
      Map<String, String> siParams = Maps.newHashMapWithExpectedSize(1);
      siParams.put("riskModelName", params.getCustomRiskModelName());

      // For risk model "US4" this gives "US4-diagnostics-all-dates", and ".csv" follows after the
      // optional timestamp.
      String reportFilename = StringInterpolator.resolve(REPORT_FILENAME, siParams);
      if(params.isIncludeTimestampInReportFilename())
      {
         // The literal h, m and s replace colons, which Windows does not allow in file names.
         DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH'h'mm'm'ss's'", Locale.getDefault());
         String dateString = df.format(new Date());
         reportFilename += '.' + dateString;
      }
      reportFilename += ".csv";
      reportFilename = StringHelper.getUTFConvertedFileName(reportFilename);
      // The report path may also contain ${riskModelName}, which is resolved with the same map.
      String resolvedReportLocation = StringInterpolator.resolve(params.getReportPath(), siParams);

      String tmpReportFilePath = resolvedReportLocation + File.separatorChar + reportFilename;
      File dir = new File(resolvedReportLocation);
      // The result of mkdirs is ignored; an existing directory is fine.
      dir.mkdirs();
      report.emitAsCsvFile(tmpReportFilePath, ',');

      // Assigned only after the CSV is written, so a failed write leaves "not_yet_generated" or
      // the previous path.
      reportFilePath = tmpReportFilePath;
   }

   private void processSummaryData(RiskModelData rmData, Collection<PeriodSummaryData> summaryData)
   {
      if(summaryData == null)
      {
         return;
      }

      Iterator<PeriodSummaryData> iter = summaryData.iterator();
      // Cancelling stops the loop early, and loading then returns false, so no report is built
      // from the partial data.
      while(iter.hasNext() && !isCancelled())
      {
         PeriodSummaryData periodSummaryData = iter.next();

         PeriodSummaryDataKey key = periodSummaryData.getKey();
         Map<String, Object> data = periodSummaryData.getSummaryData();

         for(String statName : data.keySet())
         {
            // Each value must be a Double or null; any other type throws ClassCastException, which
            // neither catch in the load path handles.
            rmData.add("PeriodSummaryData", key.getPeriodDate(), statName, (Double)data.get(statName));
         }
      }
   }

   private void processFactorData(final RiskModelData rmData, Collection<PeriodEntityData> factorData)
   {
      if(factorData == null)
      {
         return;
      }

      Iterator<PeriodEntityData> iter = factorData.iterator();
      while(iter.hasNext() && !isCancelled())
      {
         PeriodEntityData periodFactorData = iter.next();

         PeriodEntityDataKey key = periodFactorData.getKey();
         Map<String, Object> data = periodFactorData.getEntityData();

         for(String statName : data.keySet())
         {
            // The entity name prefixes the statistic, so entity "Market" with "beta" becomes
            // column "Market beta" and each entity gets its own columns.
            rmData.add("PeriodEntityData", key.getPeriodDate(), key.getEntityName() + ' ' + statName, (Double)data.get(statName));
         }
      }
   }

   /**
    * We do not do any post-processing.
    */
   @Override
   protected boolean postProcess(RMMCommandContext context)
   {
      return true;
   }

   /**
    * Do not persist any data.
    * 
    * @param context
    * @return always true.
    */
   @Override
   protected boolean persist(RMMCommandContext context)
   {
      return true;
   }

   /**
    * Construct a reader that reads full results.
    */
   protected IPeriodFactorDataReader createPeriodFactorDataReader(String riskModelName, String resultsFilePath) throws IOException
   {
      return new PeriodFactorDataReaderFull(riskModelName, resultsFilePath);
   }

   protected IPeriodSummaryDataReader createPeriodSummaryDataReader(String riskModelName, String resultsFilePath) throws IOException
   {
      return new PeriodSummaryDataReaderFull(riskModelName, resultsFilePath);
   }

   /**
    * Nothing to do for a report.
    */
   @Override
   protected boolean postPersist(RMMCommandContext context)
   {
      return true;
   }
}
