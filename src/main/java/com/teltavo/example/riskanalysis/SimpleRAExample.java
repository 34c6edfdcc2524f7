/*
 * Runs a risk analysis job on fixed example parameters over a fixed date range. With no arguments,
 * the task and its instance are saved, and ResultsWriter prints each period's statistics and
 * stores them through the data controller. With a file path argument, the statistics go to that
 * file and nothing is saved. Both parameter objects are first created from empty multimaps and
 * then filled in by setters. No event observer is attached here. Any failure is printed, and main
 * returns normally.
 */
package com.teltavo.example.riskanalysis;

import com.teltavo.attribution.jobs.RAJob;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.attribution.riskanalysis.AbstractRiskAnalysisResultWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysisResultsFileWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysisResultsWriter;
import com.teltavo.attribution.riskanalysis.StatisticType;
import com.teltavo.command.CommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.teltavo.timeseries.returns.AssetReturnStrategy;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Risk Analysis Job example using example data.
 * Results are optionally stored in the database (no command-line arguments) or to file (provide filename and path as command-line argument).
 * 
 */
public final class SimpleRAExample {
    
    public static void main(String[] args) {
        try {
            
            // The data controller is built in both modes because the job takes it either way.
            IDataController dataController = getDataController();
            RAParameters raParams = getRAParameters();
            TSParameters tsParams = getTSParameters();
            
            // Create the "metadata" task object
            Task task = new Task("RiskAnalysisTask", TaskType.RISK_ANALYSIS);
            // The task stores all risk analysis and time-series parameters as strings before any
            // record is saved.
            task.putAll(raParams.toStringMultimap());
            task.putAll(tsParams.toStringMultimap());
            
            // Create the actual compute "instance" of this task
            TaskInstance taskInstance = new TaskInstance(task, new DateTime());
            
            // Create the Job
            RAJob job = null;
            // Zero arguments selects database storage; otherwise args[0] names the output file and
            // any further arguments are ignored.
            if (args.length == 0) {
                // Save the task and task instance to the database
                dataController.saveTask(task);
                dataController.saveTaskInstance(taskInstance);
                // ResultsWriter gets the saved task instance, so printed periods are also stored
                // against it.
                job = new RAJob("SimpleRAJob", tsParams, raParams, dataController, new ResultsWriter(taskInstance, dataController));
            } else {
                // Save the Risk Statistics results to the given file
                System.out.println("Save RA Example results to "+args[0]+"...");
                // In file mode the instance is never saved and only the file writer receives it.
                job = new RAJob("SimpleRAJob", tsParams, raParams, dataController, new RiskAnalysisResultsFileWriter(taskInstance, args[0]));
            }
            try {
                job.execute(new CommandContext<Void>());
                // Only database mode runs postExecute and records the finish time and SUCCEEDED
                // status, because file mode has no saved records to update.
                if (args.length == 0) {
                    job.postExecute(task);
                    dataController.saveTask(task);
                    taskInstance.setFinishDateTime(new DateTime());
                    taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
                    dataController.saveTaskInstance(taskInstance);
                }
                System.out.println("Ran RA Example Successfully!");
            } catch (Exception e) {
                // A job failure is only printed; a saved instance is not marked FAILED.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Prints each period's statistics to standard output and passes them on to a
     * RiskAnalysisResultsWriter, which stores them in the database.
     */
    private final static class ResultsWriter extends AbstractRiskAnalysisResultWriter {
        
        /**
         * Database writer for the same task instance; every period this writer receives is
         * forwarded to it after printing.
         */
        private final RiskAnalysisResultsWriter dbWriter;
        
        public ResultsWriter(TaskInstance taskInstance, IDataController dc) {
            super(taskInstance);
            this.dbWriter = new RiskAnalysisResultsWriter(taskInstance, dc);
        }
        
        @Override
        public void writePeriodStatistics(LocalDate date, Map<StatisticType, Map<String, Double>> data) {
            
            // Each period prints a Date line, then for each statistic type its name followed by
            // one "name: value" line per entry; a type with two entries gives three lines, in the
            // maps' iteration order.
            System.out.println("Date: " + date.toString());
            
            for (Map.Entry<StatisticType, Map<String, Double>> e : data.entrySet()) {
                System.out.println(e.getKey().name());
                for (Map.Entry<String, Double> e2 : e.getValue().entrySet())
                    System.out.println(e2.getKey() + ": " + e2.getValue());
            }
            // Forwarding happens after printing, so the console shows a period even if storing it
            // then fails.
            dbWriter.writePeriodStatistics(date, data);
        }
        
        @Override
        public void writeMergedClassificationScheme(LocalDate prevDate, LocalDate curDate, ClassificationScheme scheme) {
        }
    }
    
    private static IDataController getDataController() {
        // Connection settings are written into an empty in-memory configuration rather than read
        // from a file.
        Configuration config = new PropertiesConfiguration();
        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        config.addProperty("dbDriver", "org.postgresql.Driver");
        config.addProperty("dbUser", "teltavo");
        config.addProperty("dbPass", "<db-password>");
        
        try {
            return DataControllerFactory.getInstance(config);
        } catch (ValidationException e) {
            // A rejected configuration becomes an IllegalStateException carrying the cause, caught
            // by main's outer handler.
            throw new IllegalStateException("Could not create the data controller", e);
        }
    }
    
    private static RAParameters getRAParameters() {
        
        // The empty LinkedListMultimap gives getInstance nothing to parse, so the values used here
        // come from the setters below; anything not set keeps whatever getInstance gives it.
        Multimap<String, String> propsMap = LinkedListMultimap.create();
        RAParameters params = RAParameters.getInstance(propsMap);
        
        params.setPortfolioName("Portfolio Example");
        params.setBenchmarkName("market.Sample Benchmark");
        params.setRiskModelName("US2TeltavoMH");
        params.setPriceAttributeName("market.Price");
        params.setReturnsAttributeName("market.Cumulative Return");
        // The return strategy is fixed to LEGACY_TOTAL_RETURN rather than left to the default from
        // the empty multimap.
        params.setReturnsStrategy(AssetReturnStrategy.LEGACY_TOTAL_RETURN);
        params.setBaseCurrencyCode("USD");
        params.setMainFactorClassificationSchemeName("US2TeltavoMH.Common Factors");
        params.setLongTermMarketReturn(0.0);
        
        return params;
    }
    
    private static TSParameters getTSParameters() {
        Multimap<String, String> propsMap = LinkedListMultimap.create();
        // As with the risk parameters, the empty multimap means the setters below supply every
        // value used.
        TSParameters params = TSParameters.getInstance(propsMap);
        
        // The trading-day element is the same risk model the analysis uses, typed as a factor risk
        // model.
        params.setTradingDayElementId("US2TeltavoMH");
        params.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        
        // The run covers 2009-05-29 to 2009-06-30, sampled daily.
        params.setStartDate(new LocalDate("2009-05-29"));
        params.setEndDate(new LocalDate("2009-06-30"));
        
        params.setSamplingFrequency(Frequency.DAILY);
        
        return params;
    }
    
}
