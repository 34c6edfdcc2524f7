package com.teltavo.datacontroller;

/**
 * Miscellaneous constants for the DataController interface.
 * 
 */
public final class DataControllerConstants {

    //
    // Constructor
    //
    private DataControllerConstants() {
        // Suppress implicit constructor
    }

    //
    // Public
    // 
    
    /** Columns names */
    public static final String UNIVERSEID = "Description";

    /** Columns names */
    public static final String MARKET = "market";

    /** Columns names */
    public static final String COUNTRY = "country";
    
    /** Static attribute prefix-related constants */
    public static final String ATTRIBUTE_PREFIX_DELIMITER = ".";
    /**
     * Derived from the two constants above, so "market" plus "." gives "market.". Changing MARKET
     * or the delimiter changes this prefix with it.
     */
    public static final String MARKET_ATTRIBUTE_PREFIX = MARKET + ATTRIBUTE_PREFIX_DELIMITER;
}
