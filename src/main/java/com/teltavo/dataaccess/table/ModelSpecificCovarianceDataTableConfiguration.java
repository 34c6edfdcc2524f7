/*
 * Configures the model-specific-covariance table with the model name as suffix, so table names
 * take the form prefix, model name, underscore, index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class ModelSpecificCovarianceDataTableConfiguration extends DataTableConfiguration {

    public ModelSpecificCovarianceDataTableConfiguration(String modelName) {
        super(DataTableType.MODEL_SPECIFIC_COVARIANCE, modelName);
    }
    
}
