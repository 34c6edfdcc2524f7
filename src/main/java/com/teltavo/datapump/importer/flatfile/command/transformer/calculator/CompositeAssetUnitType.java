package com.teltavo.datapump.importer.flatfile.command.transformer.calculator;

/**
 * Units for composite assets.
 * Depending on this value asset value can be calculated using different rules.
 */
public enum CompositeAssetUnitType {

    CURRENCY("CURRENCY"),
    PERCENT("PERCENT"),
    SHARES("SHARES");

    private String name;

    private CompositeAssetUnitType(String name) {
        this.name = name;
    }

    /**
     * The stored name is matched case-insensitively. A null or any other text throws
     * IllegalArgumentException instead of returning null.
     */
    public static CompositeAssetUnitType fromName(String unitName) {
        for (CompositeAssetUnitType assetUnitType : CompositeAssetUnitType.values()) {
            if (assetUnitType.name.equalsIgnoreCase(unitName)) {
                return assetUnitType;
            }
        }
        throw new IllegalArgumentException(String.format("Unsupported CompositeAssetUnitType from %s name", unitName));
    }
}
