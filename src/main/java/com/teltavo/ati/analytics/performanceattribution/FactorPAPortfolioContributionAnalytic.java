/*
 * Registers a catalog analytic that takes a portfolio holdings analytic and stands for per-factor
 * contributions to return, but never computes them itself. The constructor only passes the
 * holdings to the base class as its argument. evaluate always throws; its message says the values
 * are available only from a precomputed performance attribution task.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.FactorPAHolder;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Analytic used to retrieve Factor specific contribition for a portfolio to return. 
 * It is only to be used with Factor PA tasks.
 */
public final class FactorPAPortfolioContributionAnalytic extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic
{
  /**
   * Null when the constructor lookup fails; the error is printed and class loading continues.
   */
  public static final CatalogItem CATALOG_ITEM;

  static
  {
    List<ParameterDefinition> parameters = Lists.newArrayList();
    String msg = "The portfolio for which the contributions are to be computed";
    // The single portfolio parameter maps onto the constructor's AssetDoubleAnalytic argument.
    parameters.add(ParameterDefinition.createPortfolioParameter(msg));
    Constructor<FactorPAPortfolioContributionAnalytic> constructor = null;
    CatalogItem cItem = null;
    try
    {
      constructor = FactorPAPortfolioContributionAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
      cItem = new CatalogItem("fb-portfolio-contribution", "Analytic returning the portfolio contribution for the given portfolio", constructor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
    }
    catch (NoSuchMethodException ex)
    {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }

  public FactorPAPortfolioContributionAnalytic(AssetDoubleAnalytic holdings)
  {
    // The holdings are kept only in the base class's argument list; this class has no field of its
    // own for them.
    super(Lists.newArrayList(holdings));
  }

  @Override
  public CatalogItem getCatalogItem()
  {
    return CATALOG_ITEM;
  }
  
  /**
   * Portfolio contribution can only be computed with help of Factor attribution object
   */
  @Override
  public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder perfatt)
  {
    // Every direct evaluation fails with an EvaluationException that carries the base context and
    // this analytic.
    throw new EvaluationException("Only available via precomputed PA task", context.getBaseContext(), this);
  }
}
