package com.teltavo.datapump.importer.flatfile.command;

/**
 * Class containing constants used by the flat file importer command classes.
 * <br> This class is not instantiated nor can it be inherited.
 *
 */
public final class FlatFileImporterConstants {
	/**
	 * Keys for entries in the importer command context. The string values are what readers and
	 * writers must agree on.
	 */
	public static final String CONTEXT_ATTRIBUTES_LIST = "ATTRIBUTES_LIST";
    public static final String CONTEXT_PORTFOLIOS_LIST = "PORTFOLIOS_LIST";
	public static final String CONTEXT_MULTICOMPOSITE_LIST = "CONTEXT_MULTICOMPOSITE_LIST";
	public static final String CONTEXT_REFERENCE_VALUE_MAP = "REFERENCE_VALUE_MAP";
	public static final String CONTEXT_REFERENCE_VALUE_FILE_PATH = "REFERENCE_VALUE_FILE_PATH";
	public static final String CONTEXT_COMPOSITE_ASSET_PAIR_LIST = "COMPOSITE_ASSET_PAIR_LIST";
	public static final String CONTEXT_COMPOSITE_ASSET_PRICE_VALUES = "CONTEXT_COMPOSITE_ASSET_PRICE_VALUES";
	public static final String CONTEXT_COMPOSITE_ASSET_DATE = "CONTEXT_COMPOSITE_ASSET_DATE";
	public static final String CONTEXT_COMPOSITE_INVALID = "CONTEXT_COMPOSITE_INVALID";
	public static final String CONTEXT_FILENAME = "CONTEXT_FILENAME";
    
    /**
     * A private constructor means the class is never instantiated.
     */
    private FlatFileImporterConstants() {
    	;
    }

}
