/*
 * Configures the future-asset table with no suffix, so its names are the type prefix followed by
 * the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class FutureAssetDataTableConfiguration extends DataTableConfiguration {

    public FutureAssetDataTableConfiguration() {
        super(DataTableType.FUTURE_ASSET, null);
    }
    
}
