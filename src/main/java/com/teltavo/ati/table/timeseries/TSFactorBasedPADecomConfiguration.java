/*
 * Immutable settings for the factor-based attribution table: the portfolio, benchmark and
 * market-portfolio ids, whether market timing is computed, the sector level and the columns, plus
 * the risk model and classification inputs held by the parent. The two public constructors choose
 * between scheme-based decomposition, where classification and sector level are null, and
 * classification-based decomposition, where the scheme is null. Both delegate to the protected
 * constructor. The columns list is stored as given.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;

import java.util.List;

public class TSFactorBasedPADecomConfiguration extends TSFactorTableConfiguration{
  private final String portfolioId;
  private final String benchMarkId;
  private final String marketPortfolioId;
  private final boolean computeMarketTiming;
  private final String sectorLevel;
  private final List<TSFactorPAColumn> columns;
  
  public TSFactorBasedPADecomConfiguration(FactorRiskModelAnalytic frm, List<TSFactorPAColumn> columns,
      String portfolioId, String benchmarkId , ClassificationSchemeAnalytic scheme, 
      boolean computeMarketTiming, 
      String marketPortfolio) {
    // Scheme-based variant: the classification and sector level are passed as null.
    this(frm, columns, portfolioId, benchmarkId, scheme, null, null, computeMarketTiming, marketPortfolio);
  }
  
  public TSFactorBasedPADecomConfiguration(FactorRiskModelAnalytic frm, 
      List<TSFactorPAColumn> columns, String portfolioId, String benchmarkId, 
      ClassificationAnalytic classificationType, String sectorLevel, 
      boolean computeMarketTiming,
      String marketPortfolio) {
    // Classification-based variant: the scheme is passed as null, so only the classification and
    // sector level drive grouping.
    this(frm,columns, portfolioId, benchmarkId, null, classificationType,sectorLevel, computeMarketTiming, marketPortfolio);
  }

  
  protected TSFactorBasedPADecomConfiguration(FactorRiskModelAnalytic frm, 
      List<TSFactorPAColumn> columns, String portfolioId, String benchmarkId, 
      ClassificationSchemeAnalytic scheme, ClassificationAnalytic classificationType, String sectorLevel,
      boolean computeMarketTiming,
      String marketPortfolio) {

    super(frm, scheme, classificationType);
    this.portfolioId = portfolioId;
    this.benchMarkId = benchmarkId;
    this.marketPortfolioId = marketPortfolio;
    this.computeMarketTiming = computeMarketTiming;
    this.columns = columns;
    this.sectorLevel = sectorLevel;
  }

 
  /**
   * @return the portfolioId
   */
  public String getPortfolioId() {
    return portfolioId;
  }

  /**
   * @return the benchMarkId
   */
  public String getBenchmarkId() {
    return benchMarkId;
  }

  
  public String getSectorLevel() {
    return this.sectorLevel;
  }
  
  public List<TSFactorPAColumn> getColumns() {
    return columns;
  }

  /**
   * @return the marketPortfolioId
   */
  protected String getMarketPortfolioId() {
    return marketPortfolioId;
  }


  /**
   * @return the computeMarketTiming
   */
  protected boolean isComputeMarketTiming() {
    return computeMarketTiming;
  }

  
}
