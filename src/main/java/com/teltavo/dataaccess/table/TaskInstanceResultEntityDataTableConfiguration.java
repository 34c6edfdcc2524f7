package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

/**
 * Configuration for the TASK_INSTANCE_RESULT_ENTITY data table
 */
public class TaskInstanceResultEntityDataTableConfiguration extends DataTableConfiguration {
    /**
     * Constructor
     *
     * @param taskInstanceShortName the short name of the task instance
     * @param typeOfData the type of data
     */
    public TaskInstanceResultEntityDataTableConfiguration(String taskInstanceShortName, String typeOfData) {
        // Joined with "_", so ("t1", "px") gives suffix "t1_px" and table name prefix + "t1_px_" +
        // index. A null argument becomes the text "null".
        super(DataTableType.TASK_INSTANCE_RESULT_ENTITY, taskInstanceShortName + "_" + typeOfData);
    }

    /**
     * Constructor
     *
     * @param taskInstanceShortName the short name of the task instance
     */
    public TaskInstanceResultEntityDataTableConfiguration(String taskInstanceShortName) {
        // Here the short name alone is the suffix.
        super(DataTableType.TASK_INSTANCE_RESULT_ENTITY, taskInstanceShortName);
    }
}
