/*
 * Shared constants for the data pump: an identifier key, a divisor for turning milliseconds into
 * seconds, the risk-model lookback window, format strings for asset resolution log messages, and
 * labels for match outcomes.
 */
package com.teltavo.datapump.util;

/**
 * Data pump constant definitions.
 */
public final class Constants {
    public static final String AXIOMAID = "AXIOMAID";
    /**
     * millisToString divides by this, so 2500 ms becomes "2 sec".
     */
    public static final int ONE_THOUSAND = 1000;
    /**
     * getNearestRiskModelDataDate searches from the date minus 8 days up to the date itself.
     */
    public static final int RISK_MODEL_DATA_LOOKBACK_DAYS = 8;

    // Messages
    public static final String UNABLE_TO_RESOLVE_ASSET = "Unable to resolve asset '%s' on line %d in file:%s.";
    /**
     * Arguments in order: the input asset, the resolved symbol, the line number, the file.
     */
    public static final String RESOLVED_ASSET_TO_PRIMARY_SYMBOL = "Accepted Asset '%s' to '%s' on line %d in file:%s.";
    public static final String REJECTED_ASSET_MULTIPLE_MATCHES = "Rejected Asset '%s' on line %d in file: %s. Multiple matches found:%s.";
    public static final String REJECTED_ASSET_PARTIAL_MATCH = "Rejected Asset '%s' on line %d in file: %s. Partial match found:%s.";
    public static final String REJECTED_ASSET_PARTIAL_MATCH_WITH_CURRENCY_OR_COUNTRY = "Rejected Asset '%s' on line %d in file: %s. Partial match found. Make sure the correct currency or country (%s) is being used. %s.";
    /**
     * Unlike the other rejection messages, the date comes between the line number and the file
     * name, so arguments must follow that order.
     */
    public static final String REJECTED_ASSET_NO_MATCH = "Rejected Asset '%s' on line %d (for date %s) in file: %s. No match found.";
    public static final String REJECTED_ASSET_NO_MARKET_ALIVE = "Rejected Asset '%s' on line %d (for date %s) in file: %s. Asset is not market alive.";

    public static final String NO_MATCH_FOUND = "No Match Found";
    public static final String EXACT_MATCH = "Exact Match";
    public static final String PARTIAL_MATCH = "Partial Match";
    public static final String NON_UNIQUE_MATCH = "Non-Unique Match";
    public static final String SEARCH_DAYS_RULE_MATCH = "Search Days Rule Match";
    public static final String NOT_MARKET_ALIVE = "Asset is not market alive";

    private Constants() {
    }
}
