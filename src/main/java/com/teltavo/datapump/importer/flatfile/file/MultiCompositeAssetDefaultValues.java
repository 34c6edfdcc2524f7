/*
 * Fallback constants for chunk header fields; the factory reads the scale value and adjustment
 * type defaults when those rows are absent.
 */
package com.teltavo.datapump.importer.flatfile.file;

public final class MultiCompositeAssetDefaultValues {
    public static final String COMPOSITION_ATTRIBUTE_UNIT_DEFAULT = "SHARES";
    public static final Double COMPOSITE_ASSET_SCALE_VALUE_DEFAULT = 1.0;
    public static final String COMPOSITE_ASSET_ADJUSTMENT_TYPE_DEFAULT = "SCALE_BY";

    private MultiCompositeAssetDefaultValues() {
        // no-op :  Not allow to instantiate this class
    }
}
