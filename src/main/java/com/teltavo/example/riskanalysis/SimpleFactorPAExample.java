/*
 * Runs a factor-based performance attribution job on fixed example parameters and a fixed date
 * range, with no properties file. With no arguments, the task and its instance are saved through
 * the data controller and results are stored there. With a file path as the first argument,
 * results go to that file through a file writer, and neither the task nor the instance is saved.
 * In both modes the data controller is built from connection settings written in code and passed
 * to the job. Any failure is only printed, and the success line appears only when execute
 * completes, along with the final saves in database mode.
 */
package com.teltavo.example.riskanalysis;

import com.teltavo.attribution.factorbased.FactorPAResultsFileWriter;
import com.teltavo.attribution.factorbased.FactorPAResultsWriter;
import com.teltavo.attribution.jobs.FactorPAJob;
import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.command.CommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.event.Event;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Factor PA Job example using example data.
 * Results are optionally stored in the database (no command-line arguments) or to file (provide filename and path as command-line argument).
 * 
 */
public final class SimpleFactorPAExample {
    
    public static void main(String[] args) {
        try {
            
            // The data controller is created even in file mode, since the job takes it in either
            // case.
            IDataController dataController = getDataController();
            FactorPAParameters params = getFactorPAParameters();
            TSParameters tsParams = getTSParameters();
            
            // Create the "metadata" task object
            Task task = new Task("SimpleFactorPA Task", TaskType.PERFORMANCE_ATTRIBUTION_FACTOR);
            // The task stores every attribution and time-series parameter as strings, so it
            // describes the run whether or not it is saved.
            task.putAll(params.toStringMultimap());
            task.putAll(tsParams.toStringMultimap());
            
            // Create the actual compute "instance" of this task
            TaskInstance taskInstance = new TaskInstance(task, new DateTime());
            
            // Create the Job and its observer to get job execution updates
            FactorPAJob job = null;
            // The argument count picks the mode: zero means database storage; one or more uses
            // args[0] as the output file and ignores any further arguments.
            if (args.length == 0) {
                // Save the task and task instance to the database
                dataController.saveTask(task);
                dataController.saveTaskInstance(taskInstance);
                // The database writer gets the saved task instance, so the stored results belong
                // to that instance.
                job = new FactorPAJob("testJob", tsParams, params, dataController, new FactorPAResultsWriter(taskInstance, dataController));
            } else {
                // Save the Factor-based PA results to the given file
                System.out.println("Save Factor -based PA Example results to "+args[0]+"...");
                // In file mode the task instance stays in memory only and is handed to the file
                // writer.
                job = new FactorPAJob("testJob", tsParams, params, dataController, new FactorPAResultsFileWriter(taskInstance, args[0]));
            }
            JobStatusObserver obs = new JobStatusObserver();
            job.addObserver(obs);
            
            // Run the actual job
            try {
                job.execute(new CommandContext<Void>());
                // Only database mode runs postExecute and saves a finish time and SUCCEEDED
                // status, since in file mode there are no saved records to update.
                if (args.length == 0) {
                    
                    job.postExecute(task);
                    dataController.saveTask(task);
                    taskInstance.setFinishDateTime(new DateTime());
                    taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
                    dataController.saveTaskInstance(taskInstance);
                }
                // Reached only when execute and, in database mode, the saves above threw nothing.
                System.out.println("Ran Factor PA Example Successfully!");
            } catch (Exception e) {
                // A job failure is only printed; the instance is not marked FAILED, so in database
                // mode the saved instance keeps the status it was first saved with.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Connection settings are fixed in code. Throws an IllegalStateException carrying the cause if
     * the factory rejects them.
     */
    private static IDataController getDataController() {
        // Settings go into an empty in-memory configuration under the keys dbUrl, dbDriver, dbUser
        // and dbPass, instead of being read from a file.
        Configuration config = new PropertiesConfiguration();
        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        config.addProperty("dbDriver", "org.postgresql.Driver");
        config.addProperty("dbUser", "teltavo");
        config.addProperty("dbPass", "<db-password>");
        
        try {
            return DataControllerFactory.getInstance(config);
        } catch (ValidationException e) {
            // A rejected configuration becomes an IllegalStateException, which main's outer
            // handler prints.
            throw new IllegalStateException("Could not create the data controller", e);
        }
    }
    
    private static FactorPAParameters getFactorPAParameters() {
        
        // Every value the job uses here is set directly by the setters below rather than parsed
        // from properties.
        FactorPAParameters params = new FactorPAParameters();
        
        params.setPortfolioName("Portfolio Example");
        params.setBenchmarkName("market.Sample Benchmark");
        params.setMarketPortfolioName("market.Sample Benchmark");
        params.setReturnsAttributeName("market.Cumulative Return");
        params.setPriceAttributeName("market.Price");
        params.setBaseCurrencyCode("USD");
        params.setRiskModelName("US2TeltavoMH");
        params.setFactorClassificationType("US2TeltavoMH.Industry Classification");
        params.setFactorClassificationLevel("Sectors");
        params.setMainFactorClassificationSchemeName("US2TeltavoMH.Common Factors");
        params.setNumberOfDataRollForwardDays(0);
        params.setComputeMarketTiming(true);
        params.setLongTermMarketReturn(0.0);
        
        return params;
    }
    
    private static TSParameters getTSParameters() {
        TSParameters params = new TSParameters();
        
        // The trading-day element is the same risk model named in the attribution parameters,
        // typed as a factor risk model.
        params.setTradingDayElementId("US2TeltavoMH");
        params.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        
        // The run covers 2009-05-29 to 2009-06-30, sampled daily.
        params.setStartDate(new LocalDate("2009-05-29"));
        params.setEndDate(new LocalDate("2009-06-30"));
        
        params.setSamplingFrequency(Frequency.DAILY);
        
        return params;
    }
    
    private static class JobStatusObserver implements IEventObserver<Void> {
        
        Set<Event<Void>> events = new HashSet<Event<Void>>();
        
        @Override
        public void receiveEvent(Event<Void> event) {
            // Each event is printed as it arrives; the set keeps one copy per equal event.
            events.add(event);
            System.out.println(event.toString());
        }
        
    }
    
}
