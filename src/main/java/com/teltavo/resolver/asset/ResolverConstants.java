package com.teltavo.resolver.asset;

/**
 * Common constants that are shared across other asset resolver implementations. <br/>
 * A set of commonly used constants required by {@link AssetResolver} and {@link AssetResolverFactory} implementations. <br/>
 * The constants capture attributes and strings that can be used for identifying, matching, filtering and comparing various
 * data elements.
 */
public final class ResolverConstants
{
    /**
     * Identifier used internally to match identify common separators across asset attributes such as company names, industry
     * etc.
     */
    public static final String REGEX_MATCH_ON_COMMON_SEPARATORS = "\\.|\\-|\\/";

    /** The EMPTY constant. */
    public static final String EMPTY = "";

    /** URI prefix for market specific identifiers */
    public static final String MARKET_ID_PREFIX = "market.";

    /** Attribute to match Ticker value */
    public static final String ATTR_TICKER = MARKET_ID_PREFIX + "Ticker";

    /** Attribute to match normalized Ticker value */
    public static final String ATTR_TICKER_NORMALIZED = "normalized" + ".Ticker";

    /** Attribute to match Country name */
    public static final String ATTR_COUNTRY = MARKET_ID_PREFIX + "Country";

    /** Attribute to match Description value */
    public static final String ATTR_DESCRIPTION = MARKET_ID_PREFIX + "Description";

    /** Teltavo ID */
    public static final String ID = "id";

    /** Attribute to match currency */
    public static final String ATTR_CURRENCY = MARKET_ID_PREFIX + "Currency";
    
    /** Primary Symbol */
    public static final String PRIMARY_SYMBOL = "primary_symbol";

    /** The teltavo id label. */
    public static final String TELTAVO_ID = "teltavo id";

    /**
     * Private so the class is never instantiated. It only holds static constants, and because the
     * class is also final it cannot be subclassed.
     */
    private ResolverConstants() {
    };
}
