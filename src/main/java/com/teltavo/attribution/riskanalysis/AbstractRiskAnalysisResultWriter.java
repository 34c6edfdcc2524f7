/*
 * Holds the task instance passed at construction and derives the merged classification scheme name
 * from it: the task name and start time in milliseconds between a fixed prefix and suffix, or null
 * when no task is set.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.model.task.TaskInstance;

public abstract class AbstractRiskAnalysisResultWriter implements IRiskAnalysisResultsWriter{

  final TaskInstance taskInstance;

  public AbstractRiskAnalysisResultWriter(TaskInstance taskInstance)
  {
    this.taskInstance = taskInstance;
  }

  @Override
  public String getMergedClassificationSchemeName()
  {
    if(taskInstance != null)
      return "RA.TIR-" + taskInstance.getName() + ":" + taskInstance.getStartDateTime().getMillis() + ".MergedFactorClassificationScheme"; 
    else
      return null;
  }

  @Override
  public TaskInstance getTaskInstance()
  {
    return taskInstance;
  }
  
}
