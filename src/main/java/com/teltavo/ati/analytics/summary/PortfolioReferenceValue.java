/*
 * Returns a portfolio's reference value in the base currency. It evaluates the single
 * PortfolioAnalytic input, then calls computeReferenceValue on the result with the prices, base
 * currency and exchange rates of the base evaluation context plus the lenient error handler, and
 * unwraps the value. The catalog entry portfolio-refval is built once by reflection on the public
 * one-argument constructor.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.compute.DefaultErrorHandler;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Returns the reference value in base currency of a given portfolio
 */
public final class PortfolioReferenceValue extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();    
    parameters.add(ParameterDefinition.createParameter(ParameterType.PORTFOLIO, "portfolio", "the portfolio for which the reference value will be retrieved"));
    
    CatalogItem cItem = null;
    try {
      Constructor<PortfolioReferenceValue> ctor = PortfolioReferenceValue.class.getConstructor(PortfolioAnalytic.class);
      cItem  = new CatalogItem("portfolio-refval", "Analytic returning the reference value in base currency of a given portfolio", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  /**
   * The portfolio analytic evaluated on each call, which is also the only dependency handed to the
   * superclass.
   */
  private final PortfolioAnalytic folio;

  public PortfolioReferenceValue(PortfolioAnalytic folio) {
    super(Lists.<PortfolioAnalytic>newArrayList(folio));
    this.folio = folio;
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }

  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // All market data comes from the base context rather than from the current context, and errors
    // go to DefaultErrorHandler's lenient handler. getValue then unwraps the returned result into
    // the Double.
    return context.evaluate(folio, null).computeReferenceValue(context.getBaseContext().getPrices(), 
                                                        context.getBaseContext().getBaseCurrency(), 
                                                        context.getBaseContext().getExchangeRates(), 
                                                        DefaultErrorHandler.getLenientErrorHandler()).getValue();
  }
}
