/*
 * Base for per-table data generators: it ties a generator to one table description, takes the
 * table name from it, and offers random-number helpers for building fake values. Lists of factor
 * names, grouped by type in a map, and a list of sector groups are built once in a static block
 * when the class loads, and every subclass shares them. Subclasses declare which report kinds they
 * belong to and build the rows; isStatic and getNumOfRows supply defaults that subclasses may
 * override.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AbstractTableDataGenerator implements TableDataGenerator {

    //Constants
    protected static final String DATE_FORMAT = "yyyy-MM-dd";
    protected static final int ID_NUMBER = 1000000;

    protected static final String START_DATE = "2009-06-01";
    protected static final String GICS_STRING = "GICS";
    protected static final String LEVEL_STRING = "Level ";

    /**
     * Maps each factor type label to its name list, in the order Style, Country, Industry,
     * Currency, Local, Market. The map holds the same list objects as the fields below, so a
     * change made through either one shows up in both.
     */
    protected static Map<String, List<String>> factorTypes;

    /**
     * These static lists are plain ArrayLists that every generator in the JVM shares; adding an
     * entry to one, or removing one, affects all subclasses.
     */
    protected static List<String> styleFactors;
    protected static List<String> countryFactors;
    protected static List<String> industryFactors;
    protected static List<String> currencyFactors;
    protected static List<String> localFactors;
    protected static List<String> marketFactors;
    protected static List<String> sectorGroups;

    //Object fields
    private final Random rnd = new Random();
    /**
     * The table this generator fills; only its name is read in this class.
     */
    private final DatabaseTableDescription dbTable;

    //Constructor
    public AbstractTableDataGenerator(DatabaseTableDescription dbTable) {
        super();
        this.dbTable = dbTable;
    }

    //Methods
    @Override
    public String getTableName() {
        return dbTable.getName();
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    /**
     * Each instance has its own unseeded Random, so values differ from run to run and cannot be
     * reproduced. This helper yields a value in [0, 10).
     */
    public double getRandomDoubleValue() {
        return rnd.nextDouble() * 10.0;
    }

    /**
     * Yields a value in [0, 1).
     */
    public double getRandomPct() {
        return rnd.nextDouble();
    }

    /**
     * Returns a value from minValue inclusive to maxValue exclusive. For (3, 7), nextInt(4) gives
     * 0 to 3, and adding 3 gives 3 to 6. maxValue must be greater than minValue; an equal or
     * smaller maxValue, or a difference that overflows int, makes nextInt throw
     * IllegalArgumentException.
     */
    public int getRandomInt(int minValue, int maxValue) {
        return rnd.nextInt(maxValue - minValue) + minValue;
    }

    /**
     * Default row count of zero for subclasses that do not override it.
     */
    public int getNumOfRows() {
        return 0;
    }

    //Static initialization blocks
    static {
        // The list builders must run before createFactorTypes, because it stores the current list
        // references; calling it first would put nulls into the map.
        createStyleFactors();
        createCountryFactors();
        createIndustryFactors();
        createCurrencyFactors();
        createLocalFactors();
        createMarketFactors();
        createFactorTypes();

        // Sector groups are not part of factorTypes, so this call does not depend on the ones
        // above.
        createSectorGroups();
    }

    //Helper methods
    private static void createFactorTypes() {
        // A LinkedHashMap keeps insertion order, so iterating over factor types always gives the
        // same sequence.
        factorTypes = new LinkedHashMap<>();

        factorTypes.put("Style", styleFactors);
        factorTypes.put("Country", countryFactors);
        factorTypes.put("Industry", industryFactors);
        factorTypes.put("Currency", currencyFactors);
        factorTypes.put("Local", localFactors);
        factorTypes.put("Market", marketFactors);
    }

    private static void createStyleFactors() {
        styleFactors = new ArrayList<String>();

        styleFactors.add("Exchange Rate Sensitivity");
        styleFactors.add("Growth");
        styleFactors.add("Leverage");
        styleFactors.add("Liquidity");
        styleFactors.add("Market Sensitivity");
        styleFactors.add("Medium-Term Momentum");
        styleFactors.add("Short-Term Momentum");
        styleFactors.add("Size");
        styleFactors.add("Value");
        styleFactors.add("Volatility");
    }

    private static void createIndustryFactors() {
        industryFactors = new ArrayList<String>();

        industryFactors.add("Aerospace & Defense");
        industryFactors.add("Air Freight & Logistics");
        industryFactors.add("Airlines");
        industryFactors.add("Auto Components");
        industryFactors.add("Automobiles");
        industryFactors.add("Beverages");
        industryFactors.add("Biotechnology");
        industryFactors.add("Building Products");
        industryFactors.add("Capital Markets");
        industryFactors.add("Chemicals");
    }

    private static void createCountryFactors() {
        countryFactors = new ArrayList<String>();

        countryFactors.add("Argentina");
        countryFactors.add("Austria");
        countryFactors.add("Australia");
        countryFactors.add("Bahrain");
        countryFactors.add("Bangladesh");
        countryFactors.add("Belgium");
        countryFactors.add("Botswana");
        countryFactors.add("Brazil");
        countryFactors.add("Bulgaria");
    }

    private static void createCurrencyFactors() {
        currencyFactors = new ArrayList<String>();

        currencyFactors.add("AED");
        currencyFactors.add("ARS");
        currencyFactors.add("AUD");
        currencyFactors.add("BDT");
        currencyFactors.add("BGN");
        currencyFactors.add("BHD");
        currencyFactors.add("BRL");
        currencyFactors.add("BWP");
        currencyFactors.add("CAD");
        currencyFactors.add("CHF");
    }

    private static void createLocalFactors() {
        localFactors = new ArrayList<String>();

        localFactors.add("Domestic China");
    }

    private static void createMarketFactors() {
        marketFactors = new ArrayList<String>();

        marketFactors.add("Global Market");
    }

    /**
     * Each entry joins the MARKET prefix, the GICS label and a sector name with dots; there are
     * ten entries.
     */
    private static void createSectorGroups() {
        sectorGroups = new ArrayList<String>();

        sectorGroups.add("MARKET.GICS.Consumer Discretionary");
        sectorGroups.add("MARKET.GICS.Industrials");
        sectorGroups.add("MARKET.GICS.Financials");
        sectorGroups.add("MARKET.GICS.HealthCare");
        sectorGroups.add("MARKET.GICS.Information Technology");
        sectorGroups.add("MARKET.GICS.Energy");
        sectorGroups.add("MARKET.GICS.Consumer Staples");
        sectorGroups.add("MARKET.GICS.Materials");
        sectorGroups.add("MARKET.GICS.Utilities");
        sectorGroups.add("MARKET.GICS.Telecommunication Services");
    }
}
