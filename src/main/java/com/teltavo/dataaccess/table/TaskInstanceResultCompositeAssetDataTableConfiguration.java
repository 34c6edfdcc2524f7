/*
 * Configures the task-instance-result-composite-asset table with the task instance short name as
 * suffix; table names are the prefix, the short name, an underscore, then the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class TaskInstanceResultCompositeAssetDataTableConfiguration extends DataTableConfiguration {

    public TaskInstanceResultCompositeAssetDataTableConfiguration(String taskInstanceShortName) {
        super(DataTableType.TASK_INSTANCE_RESULT_COMPOSITE_ASSET, taskInstanceShortName);
    }
    
}
