/*
 * Configures the market-country table without a suffix, so its names are the prefix followed by
 * the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class MarketCountryDataTableConfiguration extends DataTableConfiguration {

    public MarketCountryDataTableConfiguration() {
        super(DataTableType.MARKET_COUNTRY, null);
    }
    
}
