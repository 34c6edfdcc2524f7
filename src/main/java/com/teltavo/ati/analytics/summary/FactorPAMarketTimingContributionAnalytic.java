/*
 * Registers a catalog entry named fbpa-market-contribution for a market timing contribution built
 * from a risk model, a portfolio and a market portfolio, but computes nothing itself: evaluate
 * always throws, so a value can only come from a precomputed PA task. The static block builds the
 * parameter list and looks up the public three-argument constructor by reflection. The constructor
 * only hands the three inputs to the superclass as dependencies and keeps no fields.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Factor based market timing contribution for the asset weights in the user-specified AssetDoubleAnalytics instance
 */
public final class FactorPAMarketTimingContributionAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  /**
   * Built once at class load, and stays null if the constructor lookup below fails, since that
   * exception is only printed.
   */
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();    
    // The parameter order (risk model, portfolio, benchmark) matches the argument order of the
    // constructor looked up below.
    parameters.add(ParameterDefinition.createRiskModelParameter("the risk model to use in the market-timing-contribution calculation"));
    String msg = "The portfolio to use in the market-timing-contribution calculation";
    parameters.add(ParameterDefinition.createPortfolioParameter(msg));
    msg = "The market portfolio to use in the market-timing-contribution calculation";
    parameters.add(ParameterDefinition.createBenchmarkParameter(msg));
    
    CatalogItem cItem = null;
    try {
      Constructor<FactorPAMarketTimingContributionAnalytic> ctor = FactorPAMarketTimingContributionAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
      cItem  = new CatalogItem("fbpa-market-contribution", "Analytic returning the market contribution", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  public FactorPAMarketTimingContributionAnalytic(FactorRiskModelAnalytic riskModel, AssetDoubleAnalytic holdings, AssetDoubleAnalytic marketPortfolio) {
    super(Lists.<Analytic<?,?>>newArrayList(riskModel, holdings, marketPortfolio));
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }
  
  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // Throws whatever the inputs, so callers must get this value from the precomputed PA task
    // instead.
    throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
  }
}
