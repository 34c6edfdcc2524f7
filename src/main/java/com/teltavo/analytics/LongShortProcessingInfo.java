/*
 * Lists how long and short positions are processed, each with a display label; fromName maps a
 * label or constant name back to a value, and names lists the labels.
 */
package com.teltavo.analytics;

public enum LongShortProcessingInfo {
    LONG_ONLY("Long Only"), SHORT_ONLY("Short Only"), LONG_AND_SHORT("Long and Short");
    
    private static String[] namesArray = null;
    private final String name;
    
    private LongShortProcessingInfo(String name) {
        this.name = name;
    }
    
    public static LongShortProcessingInfo fromName(String nameKey) {
        for(LongShortProcessingInfo tde : values()) {
            // Matching ignores case and accepts the label or the constant name, so "long only" and
            // "LONG_ONLY" both give LONG_ONLY.
            if(tde.name.equalsIgnoreCase(nameKey) || tde.toString().equalsIgnoreCase(nameKey)) return tde;
        }
        throw new IllegalArgumentException(nameKey + " not allowed for LongShortProcessingInfo");
    }
    
    public static String[] names() {
        synchronized(LongShortProcessingInfo.class) {
            if(namesArray == null) {
                namesArray = new String[values().length];
                int i = 0;
                for(LongShortProcessingInfo tde : values()) {
                    namesArray[i++] = tde.name;
                }
            }
        }
        // The cached array is returned as it is, so every caller shares one array.
        return namesArray;
    }
    
    public String toName() {
        return name;
    }
}
