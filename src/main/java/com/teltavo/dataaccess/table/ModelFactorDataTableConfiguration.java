/*
 * Configures the model-factor table with the model name as suffix, which separates the numbered
 * tables for each model.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class ModelFactorDataTableConfiguration extends DataTableConfiguration {
    
    public ModelFactorDataTableConfiguration(String modelName) {
        super(DataTableType.MODEL_FACTOR, modelName);
    }
    
}
