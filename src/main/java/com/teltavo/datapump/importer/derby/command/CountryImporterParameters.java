package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

/**
 * Parameters used to import country data during an import task.
 */
public class CountryImporterParameters extends AbstractTeltavoDataImporterParameters {
    // Add parameters here as needed

    public static CountryImporterParameters getInstance(Multimap<String, String> map) {
        // No extra fields are defined here; every value comes from the base class conversion.
        CountryImporterParameters params = new CountryImporterParameters();
        return (CountryImporterParameters) params.fromStringMultimap(map, params);
    }
}
