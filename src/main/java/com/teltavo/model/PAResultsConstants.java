/*
 * Lists the string keys under which performance attribution results are named, so writers and
 * readers share one spelling. The class holds only constants and cannot be instantiated. The
 * values mix camel-case keys such as totalPortfolioReturns with spaced, readable ones such as
 * Total Predicted Variance. The factor section starts at FACTOR_PA_ENTITY_CONTRIBUTION. Lookups
 * match on the exact string, so each value's spelling, case and punctuation must stay as written.
 */
package com.teltavo.model;

/**
 * Constants for performance attribution results, centrally defined for reference purposes.
 * 
 */
public final class PAResultsConstants
{
  /**
   * Total and local keys differ only by their leading word; for example, totalPortfolioReturns and
   * localPortfolioReturns are distinct entries.
   */
  public static final String TOTAL_PORTFOLIO_RETURNS = "totalPortfolioReturns";
  public static final String TOTAL_BENCHMARK_RETURNS = "totalBenchmarkReturns";
  public static final String LOCAL_PORTFOLIO_RETURNS = "localPortfolioReturns";
  public static final String LOCAL_BENCHMARK_RETURNS = "localBenchmarkReturns";
  public static final String TOTAL_PORTFOLIO_VARIANCE = "totalPortfolioVariance";
  public static final String TOTAL_BENCHMARK_VARIANCE = "totalBenchmarkVariance";
  public static final String TOTAL_ACTIVE_RETURNS = "totalActiveReturns";

  public static final String BENCHMARK_CURRENCY_RETURNS = "benchmarkCurrencyReturns";
  public static final String PORTFOLIO_CURRENCY_RETURNS = "portfolioCurrencyReturns";
  /**
   * The only spaced value in this group. Constants.REFERENCE_VALUE_ADJUSTMENT_ASSET starts with
   * the same words but is a different key.
   */
  public static final String REFERENCE_VALUE = "Reference Value";
  public static final String PORTFOLIO_TRADING_COST = "portfolioTradingCost";
  public static final String BENCHMARK_TRADING_COST = "benchmarkTradingCost";

  public static final String OVER_WEIGHT_CONTRIBUTION = "overWeightContribution";
  public static final String UNDER_WEIGHT_CONTRIBUTION = "underWeightContribution";

  /**
   * The weight and count keys come in matching out and under pairs, one pair per measure.
   */
  public static final String OUT_PERFORMERS_WEIGHT = "outPerformersWeight";
  public static final String UNDER_PERFORMERS_WEIGHT = "underPerformersWeight";
  public static final String OUT_PERFORMERS_COUNT = "outPerformersCount";
  public static final String UNDER_PERFORMERS_COUNT = "underPerformersCount";

  /**
   * The values abbreviate differently from the names: POS_RELATIVE_CNTRB_WEIGHT is
   * posRelContrbWeight. Build lookups from the constants, not by rewriting the names.
   */
  public static final String POS_RELATIVE_CNTRB_WEIGHT = "posRelContrbWeight";
  public static final String NEG_RELATIVE_CNTRB_WEIGHT = "negRelContrbWeight";

  public static final String POS_RELATIVE_CNTRB_COUNT = "posRelContrbCount";
  public static final String NEG_RELATIVE_CNTRB_COUNT = "negRelContrbCount";

  public static final String PORTFOLIO_ASSET_COUNT = "portfolioAssetCount";
  public static final String BENCHMARK_ASSET_COUNT = "benchmarkAssetCount";

  public static final String PORTFOLIO_WEIGHT = "portfolioWeight";
  public static final String PORTFOLIO_CONTRIBUTIONS = "portfolioContributions";
  public static final String BENCHMARK_WEIGHT = "benchmarkWeight";

  public static final String BENCHMARK_CONTRIBUTIONS = "benchmarkContributions";
  public static final String SELECTION_EFFECT = "selectionEffect";
  public static final String INTERACTION_EFFECT = "interactionEffect";
  /**
   * Unlike its neighbours, this value ends in a hyphen, and any string compared with it must
   * include that hyphen.
   */
  public static final String ALLOCATION_EFFECT = "allocationEffect-";

  public static final String PORTFOLIO_CASH_WEIGHT = "portfolioCashWeight";
  public static final String BENCHMARK_CASH_WEIGHT = "benchmarkCashWeight";

  /**
   * Currency effect and cross-product keys each come as a portfolio, benchmark and active triple.
   */
  public static final String PORTFOLIO_CURRENCY_EFFECT = "portfolioCurrencyEffect";
  public static final String BENCHMARK_CURRENCY_EFFECT = "benchmarkCurrencyEffect";
  public static final String ACTIVE_CURRENCY_EFFECT = "activeCurrencyEffect";

  public static final String PORTFOLIO_X_PRODUCT = "portfolioXProduct";
  public static final String BENCHMARK_X_PRODUCT = "benchmarkXProduct";
  public static final String ACTIVE_X_PRODUCT = "activeXProduct";

  public static final String ASSET_PARENT_NAME = "assetParentName";

  /**
   * Factor PA constants
   */

  public static final String FACTOR_PA_ENTITY_CONTRIBUTION = "entityContribution";
  public static final String FACTOR_PA_ENTITY_EXPOSURE = "entityExposure";
  public static final String FACTOR_PA_ENTITY_VARIANCE = "entityVariance";

  public static final String MARKET_TIMING_CONTRIBUTION = "marketTimingContribution";
  public static final String FACTORS_CONTRIBUTION = "factorsContribution";
  public static final String STOCK_SELECTION_CONTRIBUTION = "stockSelectionContribution";

  /**
   * These three values begin with "#", which sets them apart from the plain camel-case keys; the
   * first must be matched letter for letter as written.
   */
  public static final String FACTOR_PA_RETURNS_DECOMPOSITION = "#Returns Decompositon";
  public static final String FACTOR_PA_ASSET_ATTRIBUTION = "#Asset Attribution";
  public static final String FACTOR_PA_ENTITY_ATTRIBUTION = "#Entity Attribution";

  public static final String FACTOR_PA_ASSET_PERIOD_RETURNS = "assetPeriodReturns";

  /**
   * Same strings as Constants.LONG_VALUE, SHORT_VALUE and NET_VALUE, so either class's constant
   * names the same entry.
   */
  public static final String LONG_VALUE = "Long Value";
  public static final String SHORT_VALUE = "Short Value";
  public static final String NET_VALUE = "Net Value";

  /**
   * The value ends with a dollar sign, which is part of the key.
   */
  public static final String CASH_VALUE_DOLLAR = "Cash Value $";
  public static final String TOTAL_NAMES = "Total Names";
  public static final String LONG_NAMES = "Long Names";
  public static final String SHORT_NAMES = "Short Names";
  public static final String LEVERAGE = "Leverage";
  public static final String PREDICTED_BETA = "Predicted Beta";
  public static final String TOTAL_PREDICTED_VARIANCE = "Total Predicted Variance";
  /**
   * Equals TOTAL_PREDICTED_VARIANCE followed by " with Alpha Factor", but it is written out in
   * full, so editing one value leaves the other unchanged.
   */
  public static final String TOTAL_PREDICTED_VARIANCE_WITH_ALPHA_FACTOR = "Total Predicted Variance with Alpha Factor";
  public static final String SPECIFIC_VARIANCE = "Specific Variance";
  public static final String FACTOR_VARIANCE = "Factor Variance";
  public static final String FACTOR_GROUP_VARIANCE = "Factor Group Variance";
  public static final String FACTOR_GROUP_EXPOSURE = "Factor Group Exposure";
  public static final String BENCHMARK_PREDICTED_VARIANCE = "Benchmark Predicted Variance";
  public static final String ACTIVE_PREDICTED_BETA = "Active Predicted Beta";
  public static final String ACTIVE_PREDICTED_VARIANCE = "Active Predicted Variance";
  public static final String ACTIVE_PREDICTED_VARIANCE_WITH_ALPHA_FACTOR = "Active Predicted Variance with Alpha Factor";
  /**
   * The word order differs from the names: ACTIVE_SPECIFIC_VARIANCE is "Specific Active Variance",
   * while the group keys below put Active first.
   */
  public static final String ACTIVE_SPECIFIC_VARIANCE = "Specific Active Variance";
  public static final String ACTIVE_FACTOR_VARIANCE = "Factor Active Variance";
  public static final String ACTIVE_FACTOR_GROUP_VARIANCE = "Active Factor Group Variance";
  public static final String ACTIVE_FACTOR_GROUP_EXPOSURE = "Active Factor Group Exposure";
  /**
   * The parenthetical text is part of both R-squared keys.
   */
  public static final String R_SQUARED = "R-Squared (Coefficient of Determination)";
  public static final String ACTIVE_R_SQUARED = "Active R-Squared (Coefficient of Determination)";
  public static final String NUMBER_ASSET_WITHOUT_RETURNS = "Number of assets without returns";

  /**
   * Taken from Constants.PERIOD_RETURN, so the value is the singular "Period Return" even though
   * the name is plural, and it changes with that constant.
   */
  public static final String PERIOD_RETURNS = Constants.PERIOD_RETURN;
  public static final String PERIOD_LONG_RETURNS = "Period Long Returns";
  public static final String PERIOD_SHORT_RETURNS = "Period Short Returns";
  public static final String PERIOD_FACTOR_RETURNS = "Period Factor Returns";
  public static final String PERIOD_SPECIFIC_RETURNS = "Period Specific Returns";
  public static final String FACTOR_GROUP_RETURNS = "Factor Group Returns";

  /**
   * The active keys put "Active" before the matching plain label; for example, "Period Factor
   * Returns" becomes "Active Period Factor Returns".
   */
  public static final String BENCHMARK_PERIOD_RETURNS = "Benchmark Period Returns";
  public static final String ACTIVE_PERIOD_RETURNS = "Active Period Returns";
  public static final String PERIOD_OVERWEIGHT_RETURNS = "Period Overweight Returns";
  public static final String PERIOD_UNDERWEIGHT_RETURNS = "Period Underweight Returns";
  public static final String ACTIVE_FACTOR_RETURNS = "Active Period Factor Returns";
  public static final String ACTIVE_SPECIFIC_RETURNS = "Active Period Specific Returns";
  public static final String ACTIVE_FACTOR_GROUP_RETURNS = "Active Factor Group Returns";
  /**
   * Spaced labels, separate from the camel-case marketTimingContribution and
   * stockSelectionContribution keys above.
   */
  public static final String FACTOR_PA_MARKET_TIMING = "Factor PA Market Timing";
  public static final String FACTOR_PA_STOCK_SELECTION = "Factor PA Stock Selection";

  private PAResultsConstants()
  {
    // suppresses default constructor so it cannot be instantiated
  }
}
