/*
 * Configures the composite-constituents-asset table without a suffix, so its names are the prefix
 * plus the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class CompositeConstituentsAssetDataTableConfiguration extends DataTableConfiguration {

    public CompositeConstituentsAssetDataTableConfiguration() {
        super(DataTableType.COMPOSITE_CONST_ASSET, null);
    }
    
}
