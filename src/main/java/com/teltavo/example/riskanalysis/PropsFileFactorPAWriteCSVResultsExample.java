/*
 * Runs a factor-based performance attribution job whose parameters come from a properties file and
 * whose per-period results go to dated CSV files. main loads the file and reads both the
 * attribution and time-series parameters from it as a multimap. It records a task and a task
 * instance through the data controller, then runs the job with a CSV writer and a printing
 * observer attached. When the job ends, the instance is saved again with a finish time and a
 * SUCCEEDED or FAILED status. Any failure ends the process with exit status 1, so the success line
 * is printed only after a complete run.
 */
package com.teltavo.example.riskanalysis;

import com.teltavo.attribution.factorbased.AbstractFactorPAResultsWriter;
import com.teltavo.attribution.factorbased.FactorPAResults;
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
import com.teltavo.utils.ConfigurationUtils;
import com.google.common.collect.Multimap;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Factor PA Job example which reads parameters from a properties file
 * given at the command line and writes the results to CSV files.
 * 
 */
public final class PropsFileFactorPAWriteCSVResultsExample {
    
    public static void main(String[] args) {
        try {
            // Exactly two arguments are needed, the properties path and the task name; any other
            // count exits with status 1 before anything is loaded.
            if (args.length != 2) {
                System.err.println("Usage: PropsFileFactorPAExample propfile taskname");
                System.exit(1);
            }
            
            /*
             * load configuration and create data controller from file, user provides this file
             */
            Configuration config = PropsFileFactorPAExample.loadConfigurationFromProperties(args[0]);
            // The same configuration serves twice: whole, it builds the data controller, and as a
            // multimap it supplies the job parameters.
            Multimap<String, String> props = ConfigurationUtils.convertToMultimap(config);
            
            // create data controller instance to persist task
            IDataController dataController = getDataController(config);
            
            FactorPAParameters params = getFactorPAParameters(props);
            TSParameters tsParams = getTSParameters(props);
            
            // Create the "metadata" task object
            Task task = new Task(args[1], TaskType.PERFORMANCE_ATTRIBUTION_FACTOR);
            // The task stores every attribution and time-series parameter as strings, so the saved
            // task describes the run that follows.
            task.putAll(params.toStringMultimap());
            task.putAll(tsParams.toStringMultimap());
            // The task is saved before the instance is built from it and saved, so both records
            // exist before the job starts.
            dataController.saveTask(task);
            
            // Create the actual compute "instance" of this task
            TaskInstance taskInstance = new TaskInstance(task, new DateTime());
            dataController.saveTaskInstance(taskInstance);

            // Create the Job and its observer to get job execution updates
            FactorPAJob job = new FactorPAJob("testJob", tsParams, params, dataController, new FBPAResultsCSVWriter(task.getName()+"_Results", true, ".csv"));
            // The CSV writer above takes the task name plus "_Results" as its base file name, with
            // dates appended and a ".csv" extension.
            JobStatusObserver obs = new JobStatusObserver();
            job.addObserver(obs);
            
            // Run the actual job
            try {
                job.execute(new CommandContext<Void>());
                // postExecute is handed the task, which is then saved again so anything the job
                // records on it is kept.
                job.postExecute(task);
                dataController.saveTask(task);
                taskInstance.setFinishDateTime(new DateTime());
                taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
                dataController.saveTaskInstance(taskInstance);
            } catch (Exception e) {
                e.printStackTrace();
                taskInstance.setFinishDateTime(new DateTime());
                taskInstance.setStatus(TaskInstanceStatus.FAILED);
                dataController.saveTaskInstance(taskInstance);
                // Rethrowing after the FAILED status is saved sends the failure to the outer
                // handler, which exits with status 1 and skips the success message.
                throw e;
            }
        } catch (Exception e) {
            // Catches failures from loading, parameter parsing and saving, as well as the rethrown
            // job failure; exiting here keeps the success line from printing.
            e.printStackTrace();
            System.exit(1);
        }
        
        System.out.println("Ran Factor PA Example Successfully!");
    }
    
    private static IDataController getDataController(Configuration config) {
        try {
            return DataControllerFactory.getInstance(config);
        } catch (ValidationException e) {
            // A configuration the factory rejects becomes an unchecked IllegalStateException
            // carrying the ValidationException as its cause, which main's outer handler catches.
            throw new IllegalStateException(e);
        }
    }
    
    private static FactorPAParameters getFactorPAParameters(Multimap<String, String> props) {
        
        return FactorPAParameters.getInstance(props);
        
    }
    
    private static TSParameters getTSParameters(Multimap<String, String> props) {
        
        return TSParameters.getInstance(props);
        
    }
    
    private static class JobStatusObserver implements IEventObserver<Void> {
        
        Set<Event<Void>> events = new HashSet<Event<Void>>();
        
        @Override
        public void receiveEvent(Event<Void> event) {
            // Each event is printed as it arrives; the set keeps one copy per equal event, so a
            // repeated event is printed again but not stored twice.
            events.add(event);
            System.out.println(event.toString());
        }
        
    }
    
    public static Configuration loadConfigurationFromProperties(String propsFilePath) {
        PropertiesConfiguration conf = new PropertiesConfiguration();
        try {
            // A ConfigurationException is only printed and the configuration is still returned, so
            // the caller is not told that the load failed.
            conf.load(propsFilePath);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        
        return conf;
    }
    
    private final static class FBPAResultsCSVWriter extends AbstractFactorPAResultsWriter {
        
        private final String resultsfileName;
        private boolean appendDate = false;
        private String ext = null;
        
        public FBPAResultsCSVWriter(String resultsfileName, boolean appendDate, String ext) {
            
            // The base writer is given a TaskInstance built here, not the one main saved, so this
            // writer keeps no link to the data controller.
            super(new TaskInstance("test", "", TaskType.PERFORMANCE_ATTRIBUTION_FACTOR, new DateTime()));
            this.resultsfileName = resultsfileName;
            this.appendDate=appendDate;
            this.ext=ext;
        }
        
        @Override
        public void writeFactorPAPeriodResults(LocalDate date, FactorPAResults results) {
            try {
                // With a null base name, nothing is written for any period.
                if (resultsfileName != null) {
                    FileWriter f1 = null;

                    if (appendDate) {
                        // With appendDate, the period date is added in yyyyMMdd form before the
                        // extension; for task name myTask and date 2009-06-01, main's writer
                        // creates myTask_Results_20090601.csv, one file per period.
                        f1 = new FileWriter(resultsfileName + "_" + date.toString("yyyyMMdd") + ext);
                    } else {
                        // Without appendDate, the bare base name is used with neither a date nor
                        // an extension added.
                        f1 = new FileWriter(resultsfileName);
                    }

                    try {
                        results.printCSV(f1);
                    } finally {
                        // The finally block closes the file even when printing the CSV fails.
                        f1.close();
                    }
                }

            } catch (IOException ex) {
                // An IOException from opening, writing or closing is passed on unchecked as an
                // IllegalArgumentException carrying it as the cause.
                throw new IllegalArgumentException(ex);
            }
        }
    }
    
}
