/*
 * Runs a returns-based performance attribution job from a properties file named on the command
 * line, recording a task and task instance and storing results through the data controller. main
 * reads the file into a configuration, builds the data controller from it and parses the returns
 * and time-series parameters from its multimap form. After the job runs, the instance is saved
 * with a finish time and a SUCCEEDED or FAILED status. A bad argument count or a rejected
 * configuration exits with status 1. Failures in later steps are only printed, and main then
 * returns without an error status or a success message.
 */
package com.teltavo.example.riskanalysis;

import com.teltavo.attribution.jobs.ReturnsPAJob;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.attribution.returnsbased.ReturnsPAResultsWriter;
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
 * Returns PA Job example which reads parameters from a properties file
 * given at the command line.
 * 
 */
public final class PropsFileReturnsPAExample {
    
    public static void main(String[] args) {
        try {
            // Two arguments are needed, the properties path and the task name; otherwise the
            // process exits with status 1.
            if (args.length != 2) {
                System.err.println("Usage: PropsFileReturnsPAExample propfile taskname");
                System.exit(1);
            }
            
            // load configuration and create data controller from file, user provides this file
            Configuration config = loadConfigurationFromProperties(args[0]);
            // The configuration builds the data controller, and its multimap form is what both
            // parameter objects are parsed from.
            Multimap<String, String> props = ConfigurationUtils.convertToMultimap(config);
            
            // create data controller instance to persist task
            IDataController dataController = getDataController(config);
            // getDataController returns null when the factory rejects the configuration, so a null
            // here stops the process with status 1 before any task is saved.
            if (dataController == null) {
                System.exit(1);
            }
            
            ReturnsPAParameters params = getReturnsPAParameters(props);
            TSParameters tsParams = getTSParameters(props);
            
            // Create the "metadata" task object
            Task task = new Task(args[1], TaskType.PERFORMANCE_ATTRIBUTION_RETURNS);
            // The task stores every returns and time-series parameter as strings, describing the
            // run before it starts.
            task.putAll(params.toStringMultimap());
            task.putAll(tsParams.toStringMultimap());
            dataController.saveTask(task);
            
            // Create the actual compute "instance" of this task
            TaskInstance taskInstance = new TaskInstance(task, new DateTime());
            // The instance is built from the already saved task and saved before the job runs.
            dataController.saveTaskInstance(taskInstance);

            // Create the Job and its observer to get job execution updates
            ReturnsPAJob job = new ReturnsPAJob("SimpleReturnsPAExample", tsParams, params, dataController, new ReturnsPAResultsWriter(taskInstance, dataController));
            JobStatusObserver obs = new JobStatusObserver();
            job.addObserver(obs);
            
            // Run the actual job
            try {
                job.execute(new CommandContext<Void>());
                // postExecute is handed the task, which is saved again so anything the job records
                // on it is persisted.
                job.postExecute(task);
                dataController.saveTask(task);
                taskInstance.setFinishDateTime(new DateTime());
                taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
                dataController.saveTaskInstance(taskInstance);
            } catch (Exception e) {
                // A job failure is printed and the instance is marked FAILED with a finish time;
                // the exception is not rethrown, so main then returns normally.
                e.printStackTrace();
                taskInstance.setFinishDateTime(new DateTime());
                taskInstance.setStatus(TaskInstanceStatus.FAILED);
                dataController.saveTaskInstance(taskInstance);
            }
        } catch (Exception e) {
            // Failures before the job runs, such as in parameter parsing or saving, are only
            // printed here.
            e.printStackTrace();
        }
    }
    
    private static IDataController getDataController(Configuration config) {
        try {
            return DataControllerFactory.getInstance(config);
        } catch (ValidationException e) {
            // The validation failure is printed and null is returned, which main treats as a
            // reason to exit.
            e.printStackTrace();
        }
        return null;
    }
    
    private static ReturnsPAParameters getReturnsPAParameters(Multimap<String, String> props) {
        
        return ReturnsPAParameters.getInstance(props);
        
    }
    
    private static TSParameters getTSParameters(Multimap<String, String> props) {
        
        return TSParameters.getInstance(props);
        
    }
    
    private static class JobStatusObserver implements IEventObserver<Void> {
        
        Set<Event<Void>> events = new HashSet<Event<Void>>();
        
        @Override
        public void receiveEvent(Event<Void> event) {
            // Each event is printed as it arrives; the set drops repeats of an equal event but the
            // print still happens.
            events.add(event);
            System.out.println(event.toString());
        }
        
    }
    
    public static Configuration loadConfigurationFromProperties(String propsFilePath) {
        PropertiesConfiguration conf = new PropertiesConfiguration();
        try {
            // A load failure is only printed and the configuration is still returned, so main goes
            // on with it.
            conf.load(propsFilePath);
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        
        return conf;
    }
    
}
