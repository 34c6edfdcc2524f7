/*
 * Loads per-asset market and fundamental figures from the ASSET table into Attribute objects, one
 * attribute per mapped column. A static map turns source column names into display names, and the
 * second static block gives each display name a unit type, tags and a description. processTable
 * first builds fresh attributes for the given date. It then scans every row and keeps rows whose
 * first column is a key of the supplied universe. For each kept row it stores every non-null
 * mapped value, scaling percent-tagged values and pairing currency-unit values with a currency.
 * Results build up in attributes and myUniverse, which callers read through the getters.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.utils.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

class AssetDataHelper {

  /**
   * These display names also serve as keys in unitTypes and attributeDescriptions and, after the
   * optional prefix, as keys of the attributes map; each _DESC string becomes that attribute's
   * description.
   */
  static final String PRICE_TO_BOOK = "Price to Book";
  static final String PRICE_TO_BOOK_DESC = "Closing Price divided by Book Value";

  static final String PRICE_TO_EARNINGS = "Price to Earnings";
  static final String PRICE_TO_EARNINGS_DESC = "Closing Price divided by 12 month earning per share";

  static final String ONE_YEAR_INCOME_GROWTH = "1-Year Income Growth";
  static final String ONE_YEAR_INCOME_GROWTH_DESC = "Percentage Change in Net Income in most recent year";

  static final String ONE_YEAR_EARNINGS_GROWTH = "1-Year Earnings Growth";
  static final String ONE_YEAR_EARNINGS_GROWTH_DESC = "Percentage Change in Earnings per Share in most recent year";

  static final String EBITDA = "EBITDA";
  static final String EBITDA_DESC = "Earnings Before Interest, Taxes, Depreciation and Amortization";

  static final String DIVIDEND_YIELD = "Dividend Yield";
  static final String DIVIDEND_YIELD_DESC = "Dividends per Share divided by Closing Price";

  static final String DEBT_TO_EQUITY = "Debt to Equity";
  static final String DEBT_TO_EQUITY_DESC = "Debt in Current Equities plus Long Term Debt divided by Common Equity";

  static final String PRICE_TO_SALES = "Price to Sales";
  static final String PRICE_TO_SALES_DESC = "Closing Price divided by most recent Annual Sales";

  private static final String MARKET_CAP = "Market Cap";
  private static final String MARKET_CAP_DESC = "Closing Price times Total Shares Outstanding";

  private static final String TWENTY_DAY_ADV = "20-Day ADV";
  private static final String TWENTY_DAY_ADV_DESC = "Average daily dollar volume over the last 20 trading days";

  private static final String FIVE_DAY_ADV = "5-Day ADV";
  private static final String FIVE_DAY_ADV_DESC = "Average daily dollar volume over the last 5 trading days";

  private static final String PRICE = "Price";
  private static final String PRICE_DESC = "Unadjusted Closing Price";

  private static final String ONE_DAY_RETURN = "1-Day Return";
  private static final String ONE_DAY_RETURN_DESC = "Total return for the day";

  private static final String FIVE_DAY_RETURN = "5-Day Return";
  private static final String FIVE_DAY_RETURN_DESC = "Cumulative return over the last 5 trading days";

  private static final String TWENTY_DAY_RETURN = "20-Day Return";
  private static final String TWENTY_DAY_RETURN_DESC = "Cumulative return over the last 20 trading days";

  private static final String SIXTY_DAY_RETURN = "60-Day Return";
  private static final String SIXTY_DAY_RETURN_DESC = "Cumulative return over the last 60 trading days";

  private static final String CUMULATIVE_RETURN = "Cumulative Return";
  private static final String CUMULATIVE_RETURN_DESC = "Cumulative Return";

  /**
   * Maps ASSET column names to display names; columns missing from this map are skipped on import,
   * and its values decide which attributes createAttributes builds.
   */
  private static Map<String, String> namesToUse = new HashMap<String, String>();

  static {
    namesToUse.put("ADV_5D", FIVE_DAY_ADV);
    namesToUse.put("ADV_20D", TWENTY_DAY_ADV);
    namesToUse.put("DEBT2EQUITY", DEBT_TO_EQUITY);
    namesToUse.put("DIV_YIELD", DIVIDEND_YIELD);
    namesToUse.put("EBITDA", EBITDA);
    namesToUse.put("GROWTH_EARN_1YR", ONE_YEAR_EARNINGS_GROWTH);
    namesToUse.put("GROWTH_INCOME_1YR", ONE_YEAR_INCOME_GROWTH);
    namesToUse.put("MARKET_CAP", MARKET_CAP);
    namesToUse.put("P2EARN", PRICE_TO_EARNINGS);
    namesToUse.put("P2BOOK", PRICE_TO_BOOK);
    namesToUse.put("P2SALES", PRICE_TO_SALES);
    namesToUse.put("PRICE_UCP", PRICE);
    namesToUse.put("RETURN_1D", ONE_DAY_RETURN);
    namesToUse.put("RETURN_5D", FIVE_DAY_RETURN);
    namesToUse.put("RETURN_20D", TWENTY_DAY_RETURN);
    namesToUse.put("RETURN_60D", SIXTY_DAY_RETURN);
    namesToUse.put("CUMULATIVE_RETURN", CUMULATIVE_RETURN);
  }

  /**
   * Keyed by display name, with "market." in front when addPrefix is set; refilled with new
   * instances on each processTable call.
   */
  private final Map<String, Attribute<?>> attributes;
  /**
   * Assets found in the ASSET table that matched the supplied universe, gathered across all
   * processTable calls.
   */
  private final Set<Asset> myUniverse;
  private final boolean addPrefix;
  private final Currency defaultCurrency;

  /**
   * Per display name, the unit type and tag set used when building attributes; it must already
   * exist when the second static block fills it.
   */
  private static Map<String, Pair<UnitType, Set<Tag>>> unitTypes = new HashMap<String, Pair<UnitType, Set<Tag>>>();
  private static Map<String, String> attributeDescriptions;

  /**
   * Only model IDs US, UK and TW get a default currency; any other ID, including null, leaves it
   * null, and that null is what currency values receive when no currency map is given.
   */
  AssetDataHelper(boolean addPrefix, String modelID) {
    this.addPrefix = addPrefix;
    attributes = new HashMap<String, Attribute<?>>();
    myUniverse = new HashSet<Asset>();
    if ("US".equals(modelID)) defaultCurrency = new Currency("USD", "U.S. Dollar");
    else if ("UK".equals(modelID)) defaultCurrency = new Currency("GBP", "POUNDS STERLING");
    else if ("TW".equals(modelID)) defaultCurrency = new Currency("TWD", "New Taiwan Dollar");
    else defaultCurrency = null;
  }

  Map<String, Attribute<?>> getAttributes() {
    return attributes;
  }

  Set<Asset> getMyUniverse() {
    return myUniverse;
  }

  /**
   * Attributes are rebuilt for date before the query, so attributes from earlier calls are
   * replaced in the map. Throws SQLException from the query and IllegalArgumentException when an
   * asset's currency is missing.
   */
  void processTable(Connection conn, LocalDate date, Map<String, Asset> universe, Map<Asset, Currency> currencies) throws SQLException {

    ResultSet rs = null;
    PreparedStatement ps = null;

    createAttributes(date);
    try {
      ps = conn.prepareStatement("SELECT * FROM ASSET");
      rs = ps.executeQuery();
      ResultSetMetaData metaData = rs.getMetaData();

      // Column 1 holds the asset key matched against universe; data columns start at 2.
      int idColumn = 1;
      while (rs.next()) {
        Asset asset = universe.get(rs.getString(idColumn));
        if (asset == null) {
          continue;
        }

        myUniverse.add(asset);

        for (int col = 2; col <= metaData.getColumnCount(); col++) {
          String colName = metaData.getColumnName(col);
          // Any column not listed in namesToUse is ignored.
          String id = namesToUse.get(colName);
          if (id == null) {
            continue;
          }

          // Must follow the same prefix rule as createAttributes, or the lookup in attributes
          // would return null.
          if (addPrefix) {
            id = "market." + id;
          }

          // getDouble returns 0 for SQL NULL, so the wasNull check keeps missing values out of the
          // attribute instead of storing them as zero.
          Double d = rs.getDouble(col);
          if (!rs.wasNull()) {
            Attribute<?> toAddTo = attributes.get(id);
            // Percent-tagged source values come in percent units: a DIV_YIELD of 2.5 is stored as
            // 0.025.
            if (toAddTo.getTags().contains(Tag.DISPLAY_AS_PERCENT)) d = d / 100.0;
            if (UnitType.CURRENCY_VALUE_UNITS.contains(toAddTo.getUnitType())) {
              Currency c = currencies.get(asset);
              // When a currency map is given, every asset with a currency-unit value must appear
              // in it; an empty map instead means every asset uses the model's default currency.
              if (c == null && !currencies.isEmpty()) throw new IllegalArgumentException("Cannot find Currency for Asset: " + asset.getSymbol());
              if (currencies.isEmpty()) {
                c = defaultCurrency;
              }
              // The value is paired with the asset's currency, for example 1500.0 with USD for a
              // US model when no currency map is given.
              Attribute.cast(toAddTo, CurrencyValue.class).put(asset, new CurrencyValue(c, d));
            } else {
              Attribute.cast(toAddTo, Double.class).put(asset, d);
            }
          }
        }
      }

    } finally {
      // The result set is closed before its statement, and both are closed even when reading
      // throws.
      if (rs != null)
        rs.close();
      if (ps != null)
        ps.close();
    }
  }

  /**
   * Builds one attribute per display name in namesToUse for date, choosing a currency-value or
   * double attribute from the unit type, then copies the configured tags onto it; a unit in
   * neither unit set raises IllegalArgumentException.
   */
  private void createAttributes(LocalDate date) {

    for (String attributeKey : namesToUse.values()) {
      Pair<UnitType, Set<Tag>> pair = unitTypes.get(attributeKey);

      // Falls back to NUMBER with no tags when a name has no entry, though the static setup gives
      // every name one.
      UnitType unit = pair == null ? UnitType.NUMBER : pair.getFirst();
      Set<Tag> tags = pair == null ? new HashSet<Tag>() : pair.getSecond();
      String attributeName = attributeKey;
      String description = attributeDescriptions.get(attributeKey);

      if (addPrefix) {
        attributeName = "market." + attributeName;
      }

      Attribute<?> attribute = null;
      if (UnitType.CURRENCY_VALUE_UNITS.contains(unit)) {
        attribute = Attribute.getCurrencyValueInstance(attributeName, description, date, unit, null, null);
      } else if (UnitType.DOUBLE_UNITS.contains(unit)) {
        attribute = Attribute.getDoubleInstance(attributeName, description, date, unit, null, null);
      } else {
        throw new IllegalArgumentException("Cannot create Attribute for unit " + unit);
      }

      // Replaces any attribute of the same name left from an earlier call.
      attributes.put(attributeName, attribute);
      for (Tag tag : tags)
        attribute.addTag(tag);
    }
  }

  static {
    // Order matters. Explicit unit types go first, because initAttributesWithUnitType replaces a
    // name's pair with an empty tag set. Defaults for the remaining names come next. Tags come
    // last, since they need every name to have a pair. This block must also stay below the
    // namesToUse and unitTypes declarations so both exist when it runs.
    initCurrencyUnitTypes();
    initPriceUnitTypes();
    initUnitTypesByDefault(UnitType.NUMBER);
    initDisplayAsPercentageTags();
    initFundamentalAttributeTags();
    initCumulativeReturnTags();

    initAttributeDescriptions();
  }

  /**
   * Gives unitType with an empty tag set to every display name that has no entry yet, leaving
   * explicit assignments untouched.
   */
  private static void initUnitTypesByDefault(UnitType unitType) {
    Collection<String> attributeNames = namesToUse.values();
    for (String attributeName : attributeNames) {
      Pair<UnitType, Set<Tag>> pair = unitTypes.get(attributeName);
      if (pair == null) {
        unitTypes.put(attributeName, new Pair<UnitType, Set<Tag>>(unitType, new HashSet<Tag>()));
      }
    }
  }

  /**
   * Returns, average daily volumes, market cap and cumulative return get UnitType.CURRENCY, so
   * processTable pairs their values with a currency whenever that unit is among the currency-value
   * units.
   */
  private static void initCurrencyUnitTypes() {
    Set<String> currencyAttributes = new HashSet<String>();
    currencyAttributes.add(ONE_DAY_RETURN);
    currencyAttributes.add(FIVE_DAY_RETURN);
    currencyAttributes.add(TWENTY_DAY_RETURN);
    currencyAttributes.add(SIXTY_DAY_RETURN);
    currencyAttributes.add(FIVE_DAY_ADV);
    currencyAttributes.add(TWENTY_DAY_ADV);
    currencyAttributes.add(MARKET_CAP);
    currencyAttributes.add(CUMULATIVE_RETURN);
    initAttributesWithUnitType(currencyAttributes, UnitType.CURRENCY);
  }

  private static void initPriceUnitTypes() {
    Set<String> priceAttributes = new HashSet<String>();
    priceAttributes.add(PRICE);
    initAttributesWithUnitType(priceAttributes, UnitType.PRICE);
  }

  private static void initCumulativeReturnTags() {
    Set<String> cumulativeReturnAttributes = new HashSet<String>();
    cumulativeReturnAttributes.add(CUMULATIVE_RETURN);
    initAttributesWithTag(cumulativeReturnAttributes, Tag.CUMULATIVE_RETURNS);
  }

  private static void initFundamentalAttributeTags() {
    Set<String> fundamentalAttributes = new HashSet<String>();
    fundamentalAttributes.add(FIVE_DAY_ADV);
    fundamentalAttributes.add(TWENTY_DAY_ADV);
    fundamentalAttributes.add(DEBT_TO_EQUITY);
    fundamentalAttributes.add(DIVIDEND_YIELD);
    fundamentalAttributes.add(EBITDA);
    fundamentalAttributes.add(ONE_YEAR_EARNINGS_GROWTH);
    fundamentalAttributes.add(ONE_YEAR_INCOME_GROWTH);
    fundamentalAttributes.add(MARKET_CAP);
    fundamentalAttributes.add(PRICE_TO_EARNINGS);
    fundamentalAttributes.add(PRICE_TO_BOOK);
    fundamentalAttributes.add(PRICE_TO_SALES);
    fundamentalAttributes.add(PRICE);
    fundamentalAttributes.add(ONE_DAY_RETURN);
    fundamentalAttributes.add(FIVE_DAY_RETURN);
    fundamentalAttributes.add(TWENTY_DAY_RETURN);
    fundamentalAttributes.add(SIXTY_DAY_RETURN);
    initAttributesWithTag(fundamentalAttributes, Tag.FUNDAMENTAL_ATTRIBUTE);
  }

  private static void initDisplayAsPercentageTags() {
    Set<String> displayAsPecentageAttributes = new HashSet<String>();
    displayAsPecentageAttributes.add(ONE_DAY_RETURN);
    displayAsPecentageAttributes.add(FIVE_DAY_RETURN);
    displayAsPecentageAttributes.add(TWENTY_DAY_RETURN);
    displayAsPecentageAttributes.add(SIXTY_DAY_RETURN);
    displayAsPecentageAttributes.add(ONE_YEAR_EARNINGS_GROWTH);
    displayAsPecentageAttributes.add(ONE_YEAR_INCOME_GROWTH);
    displayAsPecentageAttributes.add(DIVIDEND_YIELD);
    initAttributesWithTag(displayAsPecentageAttributes, Tag.DISPLAY_AS_PERCENT);
  }

  /**
   * Adds tag to each name's stored tag set; a name with no unitTypes entry would throw
   * NullPointerException, which is why this runs after the defaults are filled in.
   */
  private static void initAttributesWithTag(Set<String> attributeNames, Tag tag) {
    for (String attributeName : attributeNames) {
      unitTypes.get(attributeName).getSecond().add(tag);
    }
  }

  /**
   * Overwrites any existing pair, which drops tags already added to that name.
   */
  private static void initAttributesWithUnitType(Collection<String> attributeNames, UnitType unitType) {
    for (String attributeName : attributeNames) {
      unitTypes.put(attributeName, new Pair<UnitType, Set<Tag>>(unitType, new HashSet<Tag>()));
    }
  }

  /**
   * Used to store the descriptions of what the attribute actually represents
   */
  private static void initAttributeDescriptions() {
    // Has one entry for every display name in namesToUse, so createAttributes always finds a
    // description.
    attributeDescriptions = new HashMap<String, String>();
    attributeDescriptions.put(CUMULATIVE_RETURN, CUMULATIVE_RETURN_DESC);
    attributeDescriptions.put(DEBT_TO_EQUITY, DEBT_TO_EQUITY_DESC);
    attributeDescriptions.put(DIVIDEND_YIELD, DIVIDEND_YIELD_DESC);
    attributeDescriptions.put(EBITDA, EBITDA_DESC);
    attributeDescriptions.put(FIVE_DAY_ADV, FIVE_DAY_ADV_DESC);
    attributeDescriptions.put(FIVE_DAY_RETURN, FIVE_DAY_RETURN_DESC);
    attributeDescriptions.put(MARKET_CAP, MARKET_CAP_DESC);
    attributeDescriptions.put(ONE_DAY_RETURN, ONE_DAY_RETURN_DESC);
    attributeDescriptions.put(ONE_YEAR_EARNINGS_GROWTH, ONE_YEAR_EARNINGS_GROWTH_DESC);
    attributeDescriptions.put(ONE_YEAR_INCOME_GROWTH, ONE_YEAR_INCOME_GROWTH_DESC);
    attributeDescriptions.put(PRICE, PRICE_DESC);
    attributeDescriptions.put(PRICE_TO_BOOK, PRICE_TO_BOOK_DESC);
    attributeDescriptions.put(PRICE_TO_EARNINGS, PRICE_TO_EARNINGS_DESC);
    attributeDescriptions.put(PRICE_TO_SALES, PRICE_TO_SALES_DESC);
    attributeDescriptions.put(SIXTY_DAY_RETURN, SIXTY_DAY_RETURN_DESC);
    attributeDescriptions.put(TWENTY_DAY_ADV, TWENTY_DAY_ADV_DESC);
    attributeDescriptions.put(TWENTY_DAY_RETURN, TWENTY_DAY_RETURN_DESC);
  }

}
