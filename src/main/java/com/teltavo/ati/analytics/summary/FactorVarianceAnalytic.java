/*
 * Computes a portfolio's factor variance under a factor risk model. Evaluation first expands the
 * holding values into constituent-level holdings, then evaluates the risk model for exactly that
 * asset set, and passes both to Analytics.computeFactorVariance. The two inputs are kept as fields
 * and also registered with the superclass as dependencies. The catalog entry is built once, by
 * reflection on the public constructor.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class FactorVarianceAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();    
    String msg = "The risk model to use when computing the attribute or portfolio factor variance";
    parameters.add(ParameterDefinition.createRiskModelParameter(msg));    
    msg = "The holding values to calculate factor variance for";
    parameters.add(ParameterDefinition.createPortfolioParameter(msg));
    
    CatalogItem cItem = null;
    try {
      Constructor<FactorVarianceAnalytic> ctor = FactorVarianceAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class);
      cItem  = new CatalogItem("factor-variance", "Analytic returning the double value corresponding to the factor variance for the user-specified AssetDoubleAnalytics instance", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  private final AssetDoubleAnalytic values;
  private final FactorRiskModelAnalytic frmAnalytic;
  
  public FactorVarianceAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic values) {
    super(Lists.<Analytic<?,?>>newArrayList(factorRiskModel, values));
    this.values = values;
    this.frmAnalytic = factorRiskModel;
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }
  
  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // Holdings are resolved first because their key set is the helper that the risk model
    // evaluation below needs. Values go through CompositeAssetConstituentsResolver rather than
    // being evaluated directly.
    Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(values), null);    
    // The risk model is evaluated only for the assets present in the resolved holdings, so an
    // empty holdings map means the request carries an empty set.
    FactorRiskModel frm = context.evaluate(frmAnalytic, holdings.keySet());
    return Analytics.computeFactorVariance(frm, holdings, 1.0);
  }
}
