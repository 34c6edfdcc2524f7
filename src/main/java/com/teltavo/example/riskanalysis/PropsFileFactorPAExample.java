package com.teltavo.example.riskanalysis;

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
import com.teltavo.utils.ConfigurationUtils;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTime;

/**
 * Factor PA Job example which reads parameters from a properties file
 * given at the command line.
 * 
 */
public final class PropsFileFactorPAExample {
    
    public static void main(String[] args) {
        try {
            // Exactly two arguments are expected: the properties file path and the task name. Any
            // other count exits with status 1 before anything is loaded.
            if (args.length != 2) {
                System.err.println("Usage: PropsFileFactorPAExample propfile taskname");
                System.exit(1);
            }
            
            // load configuration and create data controller from file, user provides this file
            Configuration config = loadConfigurationFromProperties(args[0]);
            // One file feeds the data controller, the factor PA parameters and the time-series
            // parameters, so it must hold database settings and job settings together.
            Multimap<String, String> props = ConfigurationUtils.convertToMultimap(config);
            
            // create data controller instance to persist task
            IDataController dataController = getDataController(config);
            
            FactorPAParameters params = getFactorPAParameters(props);
            TSParameters tsParams = getTSParameters(props);
            
            // Create the "metadata" task object
            Task task = new Task(args[1], TaskType.PERFORMANCE_ATTRIBUTION_FACTOR);
            // Both parameter sets are copied into the task, so the saved task records the inputs
            // the job runs with.
            task.putAll(params.toStringMultimap());
            task.putAll(tsParams.toStringMultimap());
            // The task is saved before the instance is built from it and saved.
            dataController.saveTask(task);
            
            // Create the actual compute "instance" of this task
            TaskInstance taskInstance = new TaskInstance(task, new DateTime());
            dataController.saveTaskInstance(taskInstance);

            // Create the Job and its observer to get job execution updates
            FactorPAJob job = new FactorPAJob(args[1], tsParams, params, dataController, new FactorPAResultsWriter(taskInstance, dataController));
            JobStatusObserver obs = new JobStatusObserver();
            job.addObserver(obs);
            
            // Run the actual job
            try {
                job.execute(new CommandContext<Void>());
                // postExecute may update the task, so the task is saved again afterwards. The
                // instance is marked SUCCEEDED only if execute and postExecute both return without
                // throwing.
                job.postExecute(task);
                dataController.saveTask(task);
                taskInstance.setFinishDateTime(new DateTime());
                taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
                dataController.saveTaskInstance(taskInstance);
            } catch (Exception e) {
                // A job failure is printed, the saved instance is marked FAILED with a finish
                // time, and the failure is passed on so no success is reported.
                e.printStackTrace();
                taskInstance.setFinishDateTime(new DateTime());
                taskInstance.setStatus(TaskInstanceStatus.FAILED);
                dataController.saveTaskInstance(taskInstance);
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        
        System.out.println("Ran Factor PA Example Successfully!");
    }
    
    /**
     * Throws an IllegalStateException wrapping the cause when the factory rejects the configuration
     * with ValidationException.
     */
    private static IDataController getDataController(Configuration config) {
        try {
            return DataControllerFactory.getInstance(config);
        } catch (ValidationException e) {
            throw new IllegalStateException(e);
        }
    }
    
    private static FactorPAParameters getFactorPAParameters(Multimap<String, String> props) {
        
        return FactorPAParameters.getInstance(props);
        
    }
    
    private static TSParameters getTSParameters(Multimap<String, String> props) {
        
        return TSParameters.getInstance(props);
        
    }
    
    /**
     * Prints every job event and keeps it in a set, so events that are equal are stored once.
     */
    private static class JobStatusObserver implements IEventObserver<Void> {
        
        Set<Event<Void>> events = new HashSet<Event<Void>>();
        
        @Override
        public void receiveEvent(Event<Void> event) {
            events.add(event);
            System.out.println(event.toString());
        }
        
    }
    
    /**
     * A load failure is printed, not thrown, so the caller may get an empty configuration.
     */
    public static Configuration loadConfigurationFromProperties(String propsFilePath) {
        PropertiesConfiguration conf = new PropertiesConfiguration();
        try {
            conf.load(propsFilePath);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        
        return conf;
    }
    
}
