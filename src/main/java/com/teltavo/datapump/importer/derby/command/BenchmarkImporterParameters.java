package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * Parameter string to create a BenchmarkImporterCommand.
 * 
 */
public class BenchmarkImporterParameters extends AbstractTeltavoDataImporterParameters
{
    private List<String> benchmarkFamilies;

    /**
     * Returns an instance of BenchmarkImporterParameters filled from the given parameter map.
     * 
     * @param map the map of parameters
     * @return the parameters
     */
    public static BenchmarkImporterParameters getInstance(Multimap<String, String> map)
    {
        BenchmarkImporterParameters params = new BenchmarkImporterParameters();
        // The cast throws ClassCastException unless fromStringMultimap returns a
        // BenchmarkImporterParameters.
        return (BenchmarkImporterParameters) params.fromStringMultimap(map, params);
    }

    public List<String> getBenchmarkFamilies()
    {
        // When no families were set, this returns an empty immutable list, never null.
        if (benchmarkFamilies == null)
        {
            return Collections.emptyList();
        }
        return benchmarkFamilies;
    }

    public void setBenchmarkFamilies(List<String> families)
    {
        // Stores the given list itself, so later changes by the caller are seen here.
        this.benchmarkFamilies = families;
    }
}
