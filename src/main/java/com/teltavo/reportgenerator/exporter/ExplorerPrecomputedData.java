package com.teltavo.reportgenerator.exporter;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The precomputed data are general purpose data needed for the creation of explorer reports.
 * The data can be pretty much anything and it is up to every individual module to know their own data. 
 * It is only a way to avoid recomputing the same data multiple times by different modules.
 */
public class ExplorerPrecomputedData {
    
    // Predefined Data
    
    public static final String TOTAL_PORTFOLIO_RISK = "Total Portfolio Risk";
    
    public static final String BENCHMARK_RISK = "Benchmark Risk";
    
    // Data content
    private final Map<String, Object> data = Maps.newHashMap();
    
    /**
     * Puts a value in the precomputed data. The key must not be present yet.
     * 
     * @param key Key for that data.
     * @param val Object to store with that key.
     */
    public void put(String key, Object val) {
        // A duplicate key fails with IllegalArgumentException, so each value is stored once. A
        // stored null still counts as present.
        Preconditions.checkArgument(!data.containsKey(key));
        data.put(key, val);
    }
    
    /**
     * Returns the object stored for the given key. The key must be present.
     * 
     * @param key Key of the data to retrieve.
     * @return The data with the key given.
     */
    public Object get(String key) {
        // A missing key throws IllegalArgumentException rather than returning null, so a value
        // must be put before it is read.
        Preconditions.checkArgument(data.containsKey(key));
        return data.get(key);
    }

}
