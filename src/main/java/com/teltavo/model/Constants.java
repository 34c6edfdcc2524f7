/*
 * Holds shared keys, type labels, node and scheme names, identifier codes and numeric values that
 * the model beans use to name and look up data; the class cannot be instantiated. Several values
 * are built from others when the class loads, chiefly with the MARKET_DOT prefix. Changing a base
 * constant therefore changes every name built from it.
 */
package com.teltavo.model;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * A compilation of various constants utilized by the model beans.
 */
public final class Constants
{
  /**
   * USER_RETURNS_NAME is lower-case and differs from RETURNS_STRING; string matching is
   * case-sensitive, so the two are separate keys.
   */
  public static final String USER_RETURNS_NAME = "returns";
  /**
   * Formats dates in the yyyy-MM-dd pattern.
   */
  public static final FastDateFormat DATE_FORMAT = DateFormatUtils.ISO_DATE_FORMAT;
  /**
   * Prefix for market attribute names; the constants below that start with MARKET_DOT all begin
   * with this text.
   */
  public static final String MARKET_DOT = "market.";
  public static final String CURRENCY_STRING = "CURRENCY";
  public static final String NUMBER_STRING = "NUMBER";
  public static final String PERCENT_STRING = "PERCENT";
  public static final String PRICE_STRING = "PRICE";
  public static final String SHARES_STRING = "SHARES";
  public static final String TEXT_STRING = "TEXT";
  public static final String BOOLEAN_STRING = "BOOLEAN";
  public static final String DATE_STRING = "DATE";
  public static final String RETURNS_STRING = "RETURNS";
  public static final String CUM_RETURNS_STRING = "CUMULATIVERETURNS";

  public static final String PA_BRINSON_JOB = "PA_BRINSON";
  public static final String PA_FACTOR_JOB = "PA_FACTOR";

  public static final String PA_BRINSON_REPORT_OPTIONS_TYPE = "PA_BRINSON_REPORT_OPTIONS";
  public static final String PA_FACTOR_REPORT_OPTIONS_TYPE = "PA_FACTOR_REPORT_OPTIONS";

  // Factors for hash code calculations
  public static final int SEVEN = 7;
  /**
   * These have the same values as the literals 7 and 37 used in AbstractIdentity.hashCode.
   */
  public static final int THIRTY_SEVEN = 37;

  /**
   * Matches the text that Java collections print from toString when they are empty.
   */
  public static final String EMPTY_COLLECTION_STRING = "[]";

  // Identifier constants
  public static final String AXIOMAID = "AXIOMAID";
  public static final String CUSIP = "CUSIP";
  public static final String CUSIP_EIGHT_DIGIT = "CUSIP8";
  public static final String SEDOL = "SEDOL";
  public static final String SEDOL_EIGHT_DIGIT = "SEDOL8";
  public static final String TICKER = "TICKER";
  public static final String ALLMAP = "ALLMAP";
  public static final String CASH_STRING = "CASH";

  // Portfolio Types
  public static final String SIMPLE_STRING = "SIMPLE";
  public static final String COMPOSITE_STRING = "COMPOSITE";
  
  public static final String NET_VALUE = "Net Value";
  public static final String ABSOLUTE_VALUE = "Absolute Value";
  public static final String LONG_VALUE = "Long Value";
  public static final String SHORT_VALUE = "Short Value";
  public static final String SPECIFIC_VALUE = "Specific Value";


  public static final double EPSILON = 1.0E-6;

  // node name constants
  public static final String NODE_ROOT = "ROOT";
  public static final String INDUSRTY_ROOT = "Industry root";
  public static final String NODE_SUFFIX_COVARIANCE = "-Covariance";
  public static final String NODE_UNEXPLAINED = "Unexplained Variance";
  public static final String NODE_FACTOR = "Factor";
  /**
   * Built by joining strings, giving "Factor-Covariance"; another node name ending in
   * NODE_SUFFIX_COVARIANCE follows the same pattern.
   */
  public static final String NODE_FACTOR_COVARIANCE = "Factor" + NODE_SUFFIX_COVARIANCE;
  public static final String NODE_SPECIFIC = "Specific";
  
  public static final String MARKET_TIMING = "Market Timing";
  public static final String NODE_TOTAL = "Total";
  public static final String NODE_NULL_SPACE_FACTORS = "Null Space Factors";
  public static final String NODE_USER_FACTORS = "User Factors";

  // Standard factor model scheme constants
  public static final String SCHEME_FACTOR = "Factor Scheme";
  public static final String SCHEME_USER_FACTOR = "User Factor Scheme";
  public static final String NAME_FACTORS = "Factors";
  public static final String LEVEL_FACTOR = "Factor Level";

  public static final String LEVEL_FACTOR_CLASSIFICATION = "Factors Classification";

  // Common DataItems name extensions
  public static final String COMMON_FACTORS = ".Common Factors";
  /**
   * The leading dot makes these suffixes, not whole names: a base name X followed by CURRENCY
   * reads X.Currency.
   */
  public static final String CUSTOM_COMMON_FACTORS = ".Custom Common Factors";
  public static final String CUMULATIVE_RETURNS = ".Cumulative Returns";
  public static final String CURRENCY = ".Currency";

  public static final String PERIOD_RETURN = "Period Return";

  public static final String FACTOR_PERIOD_RETURN = "Factor Period Return";
  /**
   * Evaluates to "market.Cumulative Return", and ASSET_PRICES below to "market.Price"; the example
   * job passes these same strings as its returns and price attribute names.
   */
  public static final String CUMULATIVE_ASSET_RETURN = MARKET_DOT + "Cumulative Return";
  public static final String ASSET_PRICES = MARKET_DOT + "Price";
  public static final String EXCHANGE_RATE = "Exchange Rate";
  public static final String EXCHANGE_RATE_RETURNS = "Exchange Rate Returns";
  public static final String RISK_FREE_RATE = "Risk-Free Rate";
  public static final String RISK_FREE_RETURN = "Risk-Free Return";
  public static final String CUM_RISK_FREE_RATE = "Cumulative RFR";
  public static final String CASH_BENCHMARK = "Cash";

  /**
   * These evaluate to "market.Description" and "market.Currency", unlike the dot-led suffix
   * CURRENCY above.
   */
  public static final String DESCRIPTION_ATTRIBUTE = MARKET_DOT + "Description";
  public static final String CURRENCY_ATTRIBUTE = MARKET_DOT + "Currency";

  public static final String REFERENCE_VALUE_ADJUSTMENT_ASSET = "Reference Value Adjustment";
  public static final String REFERENCE_VALUE_ADJUSTMENT_AXIOMAID = "axidrvada";
  /**
   * Same text as REFERENCE_VALUE_ADJUSTMENT_ASSET, so the two cannot be told apart by value.
   */
  public static final String REFERENCE_VALUE_ADJUSTMENT_CURRENCY = "Reference Value Adjustment";

  public static final String NUMBER_OF_RMM_PROCESSES = "numberOfRMMProcesses";
  
  private Constants()
  {
    // suppresses default constructor so it cannot be instantiated
  }
}
