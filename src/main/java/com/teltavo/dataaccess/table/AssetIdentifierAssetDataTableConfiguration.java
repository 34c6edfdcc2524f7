/*
 * Configures the identifier-asset table with no suffix, so its names are just the prefix plus the
 * index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class AssetIdentifierAssetDataTableConfiguration extends DataTableConfiguration {

    public AssetIdentifierAssetDataTableConfiguration() {
        super(DataTableType.IDENTIFIER_ASSET, null);
    }
    
}
