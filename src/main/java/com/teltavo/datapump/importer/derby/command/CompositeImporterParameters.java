/*
 * Adds the list of composite regions to the common import parameters; getInstance fills both from
 * a string multimap through fromStringMultimap.
 */
package com.teltavo.datapump.importer.derby.command;

import com.google.common.collect.Multimap;

import java.util.List;

/**
 * Command parameters for the {@link com.teltavo.datapump.importer.derby.command.CompositeImporterCommand}.
 *
 */
public class CompositeImporterParameters extends AbstractTeltavoDataImporterParameters {
    /**
     * CompositeImporterCommand sorts this list in place, so it must be modifiable; null means no
     * regions.
     */
    private List<String> compositeRegions;
    
    public static CompositeImporterParameters getInstance(Multimap<String, String> map) {
        CompositeImporterParameters params = new CompositeImporterParameters();
        return (CompositeImporterParameters) params.fromStringMultimap(map, params);
    }
    
    public void setCompositeRegions(List<String> compositeRegions) {
        this.compositeRegions = compositeRegions;
    }

    public List<String> getCompositeRegions() {
        return compositeRegions;
    }
}
