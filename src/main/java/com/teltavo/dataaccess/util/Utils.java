package com.teltavo.dataaccess.util;

/**
 * Common DAO-related utils.
 */
public final class Utils {
	/** Non-Instantiable */
	private Utils() {}
	
    /**
     * Converts any NaN or Infinite value to null.
     *   
     * returns null if value is null.
     * @param value the value to check
     * @return null if the value is null, NaN or infinite, otherwise the value
     */
    public static Double toNullIfNaN(Double value) {
        // Same as toNullIfNanOrInfinite, so infinities also become null.
        return toNullIfNanOrInfinite(value);
    }
    
    /**
     * Converts any Infinite or NaN value to null.
     *   
     * returns null if value is null.
     * @param value the value to check
     * @return null if the value is null, NaN or infinite, otherwise the value
     */
    public static Double toNullIfInfinite(Double value) {
        // Same as toNullIfNanOrInfinite, so NaN also becomes null.
        return toNullIfNanOrInfinite(value);
    }
    
    /**
     * Converts any Infinite Values or NaN to null. 
     * 
     * Returns Null if value is Null.
     * @param value the value to check
     * @return null if the value is null, NaN or infinite, otherwise the value
     */
    public static Double toNullIfNanOrInfinite(Double value) {
        // For example, 1.0/0 gives null, 2.5 is returned unchanged, and null stays null.
        if (value != null && (Double.isNaN(value) || Double.isInfinite(value))) {
            return null;
        }
        return value;
    }
}
