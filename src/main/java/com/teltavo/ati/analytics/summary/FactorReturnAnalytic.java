/*
 * Registers a factor-return catalog entry that takes a risk model and holding values, while
 * evaluate always throws, so the value must come from a precomputed RA task. The static block
 * builds the two parameter definitions in constructor order and resolves the public constructor by
 * reflection. The constructor only records both inputs as dependencies in the superclass.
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

public final class FactorReturnAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();    
    String msg = "The risk model to use when computing the portfolio factor return";
    parameters.add(ParameterDefinition.createRiskModelParameter(msg));    
    msg = "The holding values to calculate factor return";
    parameters.add(ParameterDefinition.createPortfolioParameter(msg));
    
    CatalogItem cItem = null;
    try {
      // getConstructor needs a public constructor with exactly these parameter types; if the
      // signature changes, CATALOG_ITEM stays null rather than class loading failing.
      Constructor<FactorReturnAnalytic> ctor = FactorReturnAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class);
      cItem  = new CatalogItem("factor-return", "Analytic returning the double value corresponding to the factor return", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  public FactorReturnAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic holdings) {
    super(Lists.<Analytic<?,?>>newArrayList(factorRiskModel, holdings));
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }
  
  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // Throws on every call; this analytic has no local computation.
    throw new EvaluationException("Only available via precomputed RA task", context.getBaseContext(), this);
  }
}
