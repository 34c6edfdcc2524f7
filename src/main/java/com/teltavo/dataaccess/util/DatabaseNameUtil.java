package com.teltavo.dataaccess.util;

/**
 * A collection of static utility methods used for naming databases.
 */
public final class DatabaseNameUtil {
    
    /** Not instantiable. */
    private DatabaseNameUtil() {}
    
    /**
     * This method guarantees to return a valid database name
     * @param name The desired database name, must not be null
     * @return String A valid database name based on the desired database name
     */
	public static String getValidDbName(String name) {
        
		// Null input throws. The result is lower case, starts with a letter, holds only [a-z0-9_]
		// and has at most 24 characters.
		String result = name.trim().toLowerCase();
        
        if(result.isEmpty() || !(result.substring(0, 1).matches("[a-zA-Z]"))) {
        	// Empty input gives "a_". " 9Lives! " becomes "a_9lives!" here.
        	result = "a_" + result;
		}
        if(!result.matches("[a-zA-Z_0-9]*")) {
        	// Every non-word character becomes "_", so "a_9lives!" becomes "a_9lives_".
        	result = result.replaceAll("\\W", "_");
		}
		if (result.length() > 24) {
			// The cap is applied last, so the "a_" prefix counts toward the 24 characters.
			result = result.substring(0, 24);
		}
		       
        return result;
	}
}
