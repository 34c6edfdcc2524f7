package com.teltavo.resolver.asset;

/**
 * Define valid search-directions (for use with the method
 * {@link AssetResolver#resolveIDs(String, SearchDirection)}
 * 
 * The FORWARD direction indicates that the system should skip ahead to the next available pair of dates and perform a search
 * there; and if not found, continue until the end of the range has been reached.
 * 
 * The BACKWARDS indicates that the system should seek backwards until the beginning of the date range is reached.
 * 
 * The BOTH direction tells the system to search both forwards and backwards.
 */
public enum SearchDirection {
    /** The indicating that the search should begin backwards */
    BACKWARD,
    /** The indicating that the search should begin forward */
    FORWARD,
    /** The indicating a search in both directions */
    BOTH;
}
