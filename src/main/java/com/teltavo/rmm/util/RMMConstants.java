package com.teltavo.rmm.util;

import com.teltavo.utils.Pair;

/**
 * Constants for RMMCommand.
 *
 */
public final class RMMConstants {
  /**
   * Range for [FACTOR CORRELATIONS, SPECIFIC RISK, FACTOR VOLATILITIES, HISTORY RANGE] <= [AMOUNT OF HISTORY]
   */
  public static final Pair<Integer, Integer> AMOUNT_OF_HISTORY_RANGE = new Pair<Integer, Integer>(21, 2500);
  /**
   * Range for [FACTOR CORRELATIONS, SPECIFIC RISK, FACTOR VOLATILITIES] <= [HALF LIFE]
   */
  public static final Pair<Integer, Integer> HALF_LIFE_RANGE = new Pair<Integer, Integer>(21, 2500);

  /**
   * Range of number of each of fundamental factors [TELTAVO STYLE FACTORS, CUSTOM STYLE FACTOR]
   */
  public static final Pair<Integer, Integer> NUMBER_OF_FACTORS_RANGE = new Pair<Integer, Integer>(1, 30);
  /**
   * Range for custom style factor lookback
   */
  public static final Pair<Integer, Integer> LOOKBACK_RANGE = new Pair<Integer, Integer>(0, 100);

  /**
   * Keys looked up in the command parameter map; RMMUtils also accepts the all-lower-case form of
   * the base model name key.
   */
  public static final String BASE_RISK_MODEL_NAME_PARAMETER_NAME = "baseRiskModelName";
  public static final String RISK_MODEL_NAME_PARAMETER_NAME = "riskModelName";
  public static final String HISTORY_STYLE_PARAMETER_NAME = "historyStyle";
  /**
   * Values of the historyStyle parameter; validateDates accepts exactly one of them.
   */
  public static final String HISTORY_STYLE_DATE_RANGE = "dateRange";
  public static final String HISTORY_STYLE_FULL_HISTORY = "fullHistory";
  public static final String HISTORY_STYLE_CATCHUP = "catchUp";
  public static final String START_DATE_PARAMETER_NAME = "startDate";
  public static final String END_DATE_PARAMETER_NAME = "endDate";
  public static final String REPORT_LOCATION_PARAMETER_NAME = "reportPath";
  public static final String EXPORT_LOCATION_PARAMETER_NAME = "flatfilePath";

  public static final String STATISTICAL_MODEL_SUFFIX = "-S";

  /**
   * Holds constants only and is never instantiated.
   */
  private RMMConstants() {
    // nothing to do
  }

}
