/*
 * Shared base for factor PA result writers. It keeps the task instance and derives classification
 * scheme names from the task's name and its start time in milliseconds; for a task named T1
 * started at millis 1000, the industry scheme becomes
 * "FB-PA.TIR-T1:1000.IndustryFactorClassificationScheme".
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.model.task.TaskInstance;
import com.google.common.base.Preconditions;

public abstract class AbstractFactorPAResultsWriter implements IFactorPAResultsWriter {

    final TaskInstance taskInstance;

    public AbstractFactorPAResultsWriter(TaskInstance taskInstance) {
        // Rejects a null task instance up front with a NullPointerException, because every name
        // getter dereferences it.
        Preconditions.checkNotNull(taskInstance);
        this.taskInstance = taskInstance;
    }

    @Override
    public String getIndustryFactorClassificationSchemeName() {
        return "FB-PA.TIR-" + taskInstance.getName() + ":" + taskInstance.getStartDateTime().getMillis() + ".IndustryFactorClassificationScheme";
    }

    @Override
    public String getAllFactorsClassificationSchemeName() {
        return "FB-PA.TIR-" + taskInstance.getName() + ":" + taskInstance.getStartDateTime().getMillis() + ".VarianceDecompositionScheme";
    }

    @Override
    public TaskInstance getTaskInstance() {
        return taskInstance;
    }
}
