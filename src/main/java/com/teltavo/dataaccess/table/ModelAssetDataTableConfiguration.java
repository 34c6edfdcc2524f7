/*
 * Configures the model-asset table with the model name as suffix, so each model gets its own set
 * of numbered tables.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class ModelAssetDataTableConfiguration extends DataTableConfiguration {
    
    public ModelAssetDataTableConfiguration(String modelName) {
        super(DataTableType.MODEL_ASSET, modelName);
    }
    
}
