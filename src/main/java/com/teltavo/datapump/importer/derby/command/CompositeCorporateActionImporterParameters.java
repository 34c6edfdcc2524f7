package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

public class CompositeCorporateActionImporterParameters extends CompositeImporterParameters
{
    /**
     * Returns an instance of CompositeCorporateActionImporterParameters filled from the given parameter map.
     * 
     * @param map the map of parameters
     * @return the parameters
     */
    public static CompositeCorporateActionImporterParameters getInstance(Multimap<String, String> map)
    {
        CompositeCorporateActionImporterParameters params = new CompositeCorporateActionImporterParameters();
        // The cast throws ClassCastException unless fromStringMultimap returns this parameter
        // type.
        return (CompositeCorporateActionImporterParameters) params.fromStringMultimap(map, params);
    }
}
