/*
 * Holds the model names for the master importer on top of the shared importer parameters.
 * getInstance builds an instance from a string multimap, and getModels returns the stored list
 * itself, so the command's in-place sorting reorders the caller's list.
 */
package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * Container class to identify all of the parameters needed for the MasterImporterCommand
 */
public class MasterImporterParameters extends AbstractTeltavoDataImporterParameters
{
    private List<String> modelNames;
    
    public static MasterImporterParameters getInstance(Multimap<String, String> map)
    {
        MasterImporterParameters params = new MasterImporterParameters();
        // fromStringMultimap fills the given instance from the map, and its result is cast back to
        // this type.
        return (MasterImporterParameters)params.fromStringMultimap(map, params);
    }

    public List<String> getModels()
    {
        // When no models were set, an empty list is returned, so callers can iterate without a
        // null check.
        if (modelNames == null)
            return Collections.emptyList();
        return modelNames;
    }

    public void setModels(List<String> modelNames)
    {
        this.modelNames = modelNames;
    }
}
