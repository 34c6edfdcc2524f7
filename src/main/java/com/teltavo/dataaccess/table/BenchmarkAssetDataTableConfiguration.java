/*
 * Configures the benchmark-asset table with no suffix, so its names are the prefix followed by the
 * index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class BenchmarkAssetDataTableConfiguration extends DataTableConfiguration {

    public BenchmarkAssetDataTableConfiguration() {
        super(DataTableType.BENCHMARK_ASSET, null);
    }
    
}
