/*
 * Lists the ways a return can be scaled, either cumulative or annualized geometrically or
 * linearly, each with a display label used for lookup and listing.
 */
package com.teltavo.analytics;

public enum ReturnScalingType {
    CUMULATIVE("Cumulative"), GEOMETRIC("Annualized (Geometric)"), LINEAR("Annualized (Linear)");
    
    private static String[] namesArray = null;
    private final String name;
    
    private ReturnScalingType(String name) {
        this.name = name;
    }
    
    /**
     * Accepts the label or the constant name in any case, so "annualized (linear)" and "linear"
     * both give LINEAR.
     */
    public static ReturnScalingType fromName(String nameKey) {
        for(ReturnScalingType rst : values()) {
            if(rst.name.equalsIgnoreCase(nameKey) || rst.toString().equalsIgnoreCase(nameKey)) return rst;
        }
        throw new IllegalArgumentException(nameKey + " not allowed for return scaling");
    }
    
    public static String[] names() {
        // The lock lets a single caller fill the cached label array; later calls reuse it.
        synchronized(ReturnScalingType.class) {
            if(namesArray == null) {
                namesArray = new String[values().length];
                int i = 0;
                for(ReturnScalingType rt : values()) {
                    namesArray[i++] = rt.name;
                }
            }
        }
        return namesArray;
    }
    
    public String toName() {
        return name;
    }
}
