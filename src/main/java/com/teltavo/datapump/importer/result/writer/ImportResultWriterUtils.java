package com.teltavo.datapump.importer.result.writer;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Utility functions for setting up an import results writer.
 */
public final class ImportResultWriterUtils
{	 
	 /**
	  * The stamp has one-second precision, so two calls within the same second produce the same
	  * stamp.
	  */
	 private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";

     private ImportResultWriterUtils(){}
     
     /**
      * Sets up an import results writer object
      * 
      * @param dataController Data Controller to use for storing results
      * @param taskName Name to use to tag results
      * @return The ImportResultsWriter object
      */
     public static IImportResultsWriter setUpImportResultWriterUtils(IDataController dataController, 
    		 																 String taskName)
     {
    	 String description;
    	 // This one timestamp is used for both the description and the task instance.
    	 DateTime date = new DateTime();
    	 
	 	//Create a detailed task description
	 	description = taskName + " " + new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date.toDate());
	 	Task task = new Task(taskName, description, TaskType.IMPORT_ATTRIBUTE_DATA);
	 	TaskInstance taskInstance = new TaskInstance(taskName, description, TaskType.IMPORT_ATTRIBUTE_DATA, date);
		// The task is saved before its instance, and both use the same name and description.
		dataController.saveTask(task);
		dataController.saveTaskInstance(taskInstance);
	  	
	  	//Set up & return writer
        return new ImportResultWriter(taskInstance, dataController);
   }
     
     /**
      * Sets up an import results writer object.  The task name used to tag results
      * will be suffixed with the current date, formatted in the default time zone.
      * 
      * @param dataController Data Controller to use for storing results
      * @param taskName Name to use to tag results
      * @return The ImportResultsWriter object
      */
     public static IImportResultsWriter setUpImportResultWriterUtilsWithUniqueId(IDataController dataController, 
    		 													   					 String taskName)
     {
    	 //create unique names by appending the date
    	 String newtaskName = taskName + new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date()); 

         // The stamp is joined to the name with no separator. The description built from it then
         // gets a second stamp after a space.
         return setUpImportResultWriterUtils(dataController, newtaskName);
    }

}
