package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

/**
 *  Parameter object for Importer commands that import master corporate action data.
 *
 */
public class MasterCorporateActionImporterParameters extends MasterImporterParameters
{
    /**
     *  Retrieves the parameter object used by the master corporate action importer commands.
     *
     * @param map the value strings for the parameters of the command
     * @return a parameter object for customizing execution of the commands
     */
    public static MasterCorporateActionImporterParameters getInstance(Multimap<String, String> map)
    {
        // A fresh instance is created on every call and filled from the map by the inherited
        // fromStringMultimap, so calls never share state.
        MasterCorporateActionImporterParameters params = new MasterCorporateActionImporterParameters();
        return (MasterCorporateActionImporterParameters) params.fromStringMultimap(map, params);
    }
}
