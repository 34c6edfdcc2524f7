package com.teltavo.attribution.returnsbased;

import com.teltavo.model.task.TaskInstance;
import com.google.common.base.Preconditions;

/**
 * The base class for writers of RBPA results
 */
public abstract class AbstractReturnsPAResultWriter implements IReturnsPAResultsWriter 
{

    final TaskInstance taskInstance;
    
    /**
     * Constructor
     * 
     * @param taskInstance - The task instance for which the calculations are being performed.
     */
	public AbstractReturnsPAResultWriter(TaskInstance taskInstance)
	{
	    // Fails at construction so the name and getter below never dereference a null task
	    // instance.
	    Preconditions.checkNotNull(taskInstance);
	    this.taskInstance = taskInstance;
	}
    
	@Override
	public String getNewClassificationName() {
		// The start time in milliseconds gives two runs of the same task name different scheme
		// names when their start times differ.
		return "RB-PA.TIR-" + taskInstance.getName() + ":" + taskInstance.getStartDateTime().getMillis() +".AssetClassification";
	}

	@Override
	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

}
