/*
 * Configures the classification-asset table with no suffix, so its table names are the prefix plus
 * the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class ClassificationAssetDataTableConfiguration extends DataTableConfiguration {

    public ClassificationAssetDataTableConfiguration() {
        super(DataTableType.CLASSIFICATION_ASSET, null);
    }
    
}
