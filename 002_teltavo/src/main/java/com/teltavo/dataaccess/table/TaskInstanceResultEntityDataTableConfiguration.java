/*
 * Configures the task-instance-result-entity table, using the task instance short name as the
 * suffix, optionally joined to a data type.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class TaskInstanceResultEntityDataTableConfiguration extends DataTableConfiguration {

    public TaskInstanceResultEntityDataTableConfiguration(String taskInstanceShortName, String typeOfData) {
        // Example: short name "t1" with data type "x" gives suffix "t1_x", so index 2 yields the
        // type prefix plus "t1_x_2".
        super(DataTableType.TASK_INSTANCE_RESULT_ENTITY, taskInstanceShortName + "_" + typeOfData);
    }
    
    public TaskInstanceResultEntityDataTableConfiguration(String taskInstanceShortName) {
        super(DataTableType.TASK_INSTANCE_RESULT_ENTITY, taskInstanceShortName);
    }

}
