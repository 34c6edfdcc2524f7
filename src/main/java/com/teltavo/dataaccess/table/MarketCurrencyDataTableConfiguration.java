/*
 * Configures the market-currency table without a suffix, so its names are the prefix followed by
 * the index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class MarketCurrencyDataTableConfiguration extends DataTableConfiguration {

    public MarketCurrencyDataTableConfiguration() {
        super(DataTableType.MARKET_CURRENCY, null);
    }

}
