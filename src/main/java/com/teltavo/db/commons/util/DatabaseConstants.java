/*
 * Holds shared string constants: connection property keys, named parameter names for SQL
 * statements, and two lookup maps filled once in a static initializer. VENDOR_DRIVER_MAP turns a
 * vendor name into a JDBC driver class, and DRIVER_CLASS_MAP turns that driver class into a
 * connection URL pattern. The ${...} placeholders in those patterns reuse the dbHost, dbPort and
 * dbName keys. Both maps are public, mutable HashMaps, so any code that reads them can also change
 * them.
 */
package com.teltavo.db.commons.util;

import com.google.common.collect.Maps;

import java.util.Map;

public final class DatabaseConstants {

    /**
     * The private constructor, together with the final class, keeps this a holder of static
     * members that is never instantiated.
     */
    private DatabaseConstants() {
    };

    // -- General AppReferences
    public static final String DBURL = "dbUrl";

    public static final String DBDRIVER = "dbDriver";

    public static final String DBVENDOR = "dbVendor";

    public static final String DBUSER = "dbUser";

    public static final String DBPASS = "dbPass";

    /**
     * DBHOST, DBPORT and DBNAME also serve as the placeholder names inside the URL patterns below,
     * so changing one of these values changes the matching ${...} placeholder too.
     */
    public static final String DBHOST = "dbHost";

    public static final String DBPORT = "dbPort";

    public static final String DBNAME = "dbName";

    // -- Suppress Warnings
    public static final String UNCHECKED = "unchecked";

    // -- Special Primary Maps

    public static final String DEFAULT_PRIMARY_MAP = "AXIOMAID";

    // -- Reusable prepared statement parameter names (AKA: SQL Parameter Names)

    public static final String DATE = "date";

    public static final String DT = "dt";

    public static final String PRIMARY_SYMBOL = "primarySymbol";

    public static final String ASSET_TYPE = "assetType";

    public static final String ISO_CODE = "isoCode";

    public static final String COLUMN_NAME = "columnName";

    public static final String SPARSE_CLAUSE = "sparseClause";

    public static final String COLUMN_DISPLAY_NAME = "columnDisplayName";

    public static final String CURRENCY_COLUMN_SUFFIX = "_crnc";

    public static final String CURRENCY_COLUMN_NAME = "currencyColumnName";

    public static final String CURRENCY_VALUE = "currencyValue";

    public static final String FACTOR_COLUMN_NAME = "factorColumnName";

    public static final String FACTOR_COLUMN_DISPLAY_NAME = "factorColumnDisplayName";

    public static final String ENTITY_COLUMN_DISPLAY_NAME = "entityColumnDisplayName";

    public static final String FACTOR_NAME = "factorName";

    public static final String ENTITY_NAME = "entityName";

    public static final String MODEL_NAME = "modelName";

    public static final String TABLE_NAME = "tableName";

    public static final String TABLE_DISPLAY_NAME = "tableDisplayName";

    public static final String DATA_TABLE_NAME = "dataTableName";
    
    public static final String TASK_INSTANCE_ID = "taskInstanceId";  

    public static final String COLUMN_NAME_LIST = "columnNameList";

    public static final String COLUMN_NAME_VALUE_PAIR_LIST = "columnNameValuePairList";

    public static final String VALUE = "value";

    public static final String START_DATE = "startDate";

    public static final String END_DATE = "endDate";

    public static final String COUNTRY_ISO_CODE_2 = "isoCountryCode2";

    public static final String TABLE_SUFFIX = "suffix";

    public static final String TABLE_TYPE_NAME = "tableTypeName";

    public static final String LIMIT_VALUE = "limitValue";

    public static final String DATE_LIMIT = "dateLimit";

    public static final String TABLE_NAME_LIST = "tableNameList";

    public static final String MARKET = "market";

    public static final String COUNTRY = "country";

    // -- DBPLUGIN_MARKETS AppReferences
    public static final String ATTRIBUTE_PREFIX_DELIMITER = ".";

    /**
     * Built from the delimiter, so it evaluates to "market."; changing ATTRIBUTE_PREFIX_DELIMITER
     * changes this prefix as well.
     */
    public static final String MARKET_ATTRIBUTE_PREFIX = "market" + ATTRIBUTE_PREFIX_DELIMITER;

    /**
     * Map of supported drivers to connection strings
     * Key: Supported Driver Class
     * Value: Default connection string pattern
     */
    public static final Map<String, String> DRIVER_CLASS_MAP = Maps.newHashMap();

    /**
     * Map of supported vendors to driver classes
     * Key: Registered Vendor
     * Value: Driver class
     */
    public static final Map<String, String> VENDOR_DRIVER_MAP = Maps.newHashMap();

    public static final String SQL_SERVER_DB_URL_PATTERN = "jdbc:sqlserver://${" + DBHOST + "}:${" + DBPORT + "};database=${" + DBNAME + "}";

    public static final String POSTGRESQL_URL_PATTERN = "jdbc:postgresql://${" + DBHOST + "}:${" + DBPORT + "}/${" + DBNAME + "}";

    /**
     * These are fully qualified JDBC driver class names: they are the keys of DRIVER_CLASS_MAP and
     * the values of VENDOR_DRIVER_MAP, so both maps must use the same string.
     */
    public static final String DRIVER_SQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    public static final String VENDOR_SQLSERVER = "sqlserver";

    public static final String DRIVER_POSTGRES = "org.postgresql.Driver";

    public static final String VENDOR_POSTGRES = "postgresql";

    static {
        // Register knowns drivers
        DRIVER_CLASS_MAP.put(DRIVER_SQLSERVER, SQL_SERVER_DB_URL_PATTERN);
        // Relies on the map fields above already being set, since static initializers run in
        // textual order.
        DRIVER_CLASS_MAP.put(DRIVER_POSTGRES, POSTGRESQL_URL_PATTERN);

        // Lookups chain: postgresql maps to org.postgresql.Driver, which DRIVER_CLASS_MAP maps to
        // POSTGRESQL_URL_PATTERN. A vendor not put here yields null from get.
        VENDOR_DRIVER_MAP.put(VENDOR_POSTGRES, DRIVER_POSTGRES);
        VENDOR_DRIVER_MAP.put(VENDOR_SQLSERVER, DRIVER_SQLSERVER);
    }

}
