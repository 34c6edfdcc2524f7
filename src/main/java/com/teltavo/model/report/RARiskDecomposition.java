/*
 * Holds a single root RARiskDecompositionEntry; without overrides, equals and hashCode use object
 * identity.
 */
package com.teltavo.model.report;

public class RARiskDecomposition {
    private RARiskDecompositionEntry rootEntry;

    public RARiskDecompositionEntry getRootEntry() {
        return rootEntry;
    }

    public void setRootEntry(RARiskDecompositionEntry rootEntry) {
        this.rootEntry = rootEntry;
    }

}
