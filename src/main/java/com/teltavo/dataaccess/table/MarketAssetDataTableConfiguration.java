/*
 * Configures the market-asset table with no suffix, so its names are the prefix followed directly
 * by the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class MarketAssetDataTableConfiguration extends DataTableConfiguration {

    public MarketAssetDataTableConfiguration() {
        super(DataTableType.MARKET_ASSET, null);
    }
    
}
