/*
 * Configures the task-instance-result-asset table with the task instance short name as suffix, so
 * each task instance gets its own set of numbered tables.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class TaskInstanceResultAssetDataTableConfiguration extends DataTableConfiguration {

    public TaskInstanceResultAssetDataTableConfiguration(String taskInstanceShortName) {
        super(DataTableType.TASK_INSTANCE_RESULT_ASSET, taskInstanceShortName);
    }
    
}
