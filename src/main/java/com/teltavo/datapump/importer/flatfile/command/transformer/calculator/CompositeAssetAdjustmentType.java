/*
 * Maps an adjustment name from input text to an adjustment kind by matching it, ignoring case,
 * against each constant's accepted spellings; names that match none are rejected.
 */
package com.teltavo.datapump.importer.flatfile.command.transformer.calculator;

/**
 * Types of adjustments which can be used in Composite Asset Fields from Multi Composition Attribute Files.
 */
public enum CompositeAssetAdjustmentType {

    SCALE_BY(new String[]{"SCALE_BY"}),
    /**
     * SUM_TO accepts both "SUM_TO" and "SUM", so either spelling in a file selects it.
     */
    SUM_TO(new String[]{"SUM_TO", "SUM"});


    private String[] synonyms;

    private CompositeAssetAdjustmentType(String[] synonyms) {
        this.synonyms = synonyms;
    }

    public static CompositeAssetAdjustmentType fromName(String adjustmentName) {
        for (CompositeAssetAdjustmentType compositeAssetUnitType : CompositeAssetAdjustmentType.values()) {
            for (String synonym : compositeAssetUnitType.synonyms) {
                if (synonym.equalsIgnoreCase(adjustmentName)) {
                    return compositeAssetUnitType;
                }
            }
        }
        // Reached for any unmatched name, and also for null, because equalsIgnoreCase returns
        // false for a null argument.
        throw new IllegalArgumentException(String.format("Unsupported CompositeAssetAdjustmentType from %s name", adjustmentName));
    }


}
