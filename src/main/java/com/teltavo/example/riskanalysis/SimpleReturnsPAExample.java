/*
 * Runs one returns-based performance attribution from the command line. main builds a data
 * controller and two parameter sets, copies both into a Task as string multimaps, and wraps the
 * Task in a TaskInstance stamped with the current time. With no arguments, the task and instance
 * are saved before the run, and saved again after a successful run with a finish time and
 * SUCCEEDED status. With a first argument, results go to a file writer at that path and nothing is
 * saved. Two observers print each job event, then execute and postExecute run in that order.
 */
package com.teltavo.example.riskanalysis;

import com.teltavo.attribution.jobs.ReturnsPAJob;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.attribution.returnsbased.ReturnsPAResultsFileWriter;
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
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class SimpleReturnsPAExample
{
  public static void main(String[] args)
  {
    try
    {
      IDataController dataController = getDataController();
      
      ReturnsPAParameters params = getReturnsPAParameters();
      TSParameters tsParams = getTSParameters();
      
      Task task = new Task("SimpleReturnsPA Task", TaskType.PERFORMANCE_ATTRIBUTION_RETURNS);

      // Both parameter sets are flattened to strings in the task, so a saved task carries every
      // setting the job was built with.
      task.putAll(params.toStringMultimap());
      task.putAll(tsParams.toStringMultimap());

      TaskInstance taskInstance = new TaskInstance(task, new DateTime());

      ReturnsPAJob job = null;

      // Database mode: the task and instance are stored before the job exists, and the results
      // writer is given that same instance and controller.
      if (args.length == 0)
      {
        dataController.saveTask(task);
        dataController.saveTaskInstance(taskInstance);
        
        job = new ReturnsPAJob("SimpleReturnsPAExample", tsParams, params, dataController, new ReturnsPAResultsWriter(taskInstance, dataController));
      }
      else
      {
        // Only the first argument is read as the output path; any later arguments are ignored.
        System.out.println("Save Return-based PA Example results to " + args[0] + "...");
        
        job = new ReturnsPAJob("SimpleReturnsPAExample", tsParams, params, dataController, new ReturnsPAResultsFileWriter(taskInstance, args[0]));
      }

      // JobStatusObserver keeps the events it receives as well as printing them, and the anonymous
      // observer below prints them too.
      final JobStatusObserver obs = new JobStatusObserver();
      job.addObserver(obs);
      
      job.addObserver(new IEventObserver<Void>()
      {
        @Override
        public void receiveEvent(Event<Void> e)
        {
          System.out.println(e.toString());
        }
      });

      try
      {
        // postExecute gets the task only after execute returns. An exception from either jumps to
        // the inner catch, so the task is not saved again and the stored instance never gets a
        // finish time or status.
        job.execute(new CommandContext<>());
        job.postExecute(task);
        
        if (args.length == 0)
        {
          dataController.saveTask(task);
        
          // The finish time is taken after postExecute, so it covers the whole job.
          taskInstance.setFinishDateTime(new DateTime());
          taskInstance.setStatus(TaskInstanceStatus.SUCCEEDED);
          dataController.saveTaskInstance(taskInstance);
        }
        
        System.out.println("Ran Return-based PA Example Successfully!");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      // The outer catch covers setup failures, such as the IllegalStateException from
      // getDataController. In every failure case the program prints the trace and returns
      // normally.
      e.printStackTrace();
    }
  }

  /**
   * Builds the connection settings in memory instead of reading a properties file, then lets the
   * factory create the controller from them.
   */
  private static IDataController getDataController()
  {
    @SuppressWarnings("deprecation")
    Configuration config = new PropertiesConfiguration();
    config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
    config.addProperty("dbDriver", "org.postgresql.Driver");
    config.addProperty("dbUser", "demo_user");
    config.addProperty("dbPass", "<db-password>");
    try
    {
      // On a ValidationException the stack trace is printed and the run is stopped with an exception.
      return DataControllerFactory.getInstance(config);
    }
    catch (ValidationException e)
    {
      e.printStackTrace();
      throw new IllegalStateException("Could not create the data controller", e);
    }
  }
  
  private static ReturnsPAParameters getReturnsPAParameters()
  {
    ReturnsPAParameters params = new ReturnsPAParameters();
    
    params.setPortfolioName("Portfolio Example");
    // The benchmark, price and returns names carry the market. prefix. The price and returns names
    // equal Constants.ASSET_PRICES and Constants.CUMULATIVE_ASSET_RETURN.
    params.setBenchmarkName("market.Sample Benchmark");
    
    params.setPriceAttributeName("market.Price");
    params.setReturnsAttributeName("market.Cumulative Return");
    
    params.setBaseCurrencyCode("USD");
    params.setMainAssetClassificationName("GICS");

    List<String> list = new ArrayList<>();
    list.add("Sectors");
    list.add("Industry Groups");
    list.add("Industries");
    // The levels are handed over as one list, in the order they were added.
    params.setClassificationLevels(list );
    
    params.setSeparateLongShort(true);
    
    params.setIncludeInteractionEffect(true);
    params.setReportCurrencyEffect(true);

    return params;
  }
  
  /**
   * The trading-day calendar comes from the element with this id and type; the run covers the
   * start to end dates at daily sampling.
   */
  private static TSParameters getTSParameters()
  {
    TSParameters params = new TSParameters();

    params.setTradingDayElementId("US2TeltavoMH");
    params.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);

    params.setStartDate(new LocalDate("2009-05-29"));
    params.setEndDate(new LocalDate("2009-06-30"));
    
    params.setSamplingFrequency(Frequency.DAILY);
    
    return params;
  }

  /**
   * Events are kept in a HashSet, so repeats are dropped according to Event's equals and hashCode.
   */
  private static class JobStatusObserver implements IEventObserver<Void>
  {
    Set<Event<Void>> events = new HashSet<>();
    
    @Override
    public void receiveEvent(Event<Void> event)
    {
      events.add(event);
      System.out.println(event.toString());
    }
  }
}
