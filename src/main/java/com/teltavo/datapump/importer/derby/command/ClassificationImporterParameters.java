package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * Parameter string to create a ClassificationImporterCommand.
 * 
 */
public class ClassificationImporterParameters extends AbstractTeltavoDataImporterParameters
{
    private List<String> classificationNames;

    /**
     * Returns an instance of ClassificationImporterParameters filled from the given parameter map.
     * 
     * @param map the map of parameters
     * @return the parameters
     */
    public static ClassificationImporterParameters getInstance(Multimap<String, String> map)
    {
        ClassificationImporterParameters params = new ClassificationImporterParameters();
        // The cast throws ClassCastException unless fromStringMultimap returns a
        // ClassificationImporterParameters.
        return (ClassificationImporterParameters) params.fromStringMultimap(map, params);
    }

    public List<String> getClassifications()
    {
        // When no classifications were set, this returns an empty immutable list, never null.
        if (classificationNames == null)
        {
            return Collections.emptyList();
        }
        return classificationNames;
    }

    public void setClassifications(List<String> classifications)
    {
        // Stores the given list itself, so later changes by the caller are seen here.
        this.classificationNames = classifications;
    }
}
