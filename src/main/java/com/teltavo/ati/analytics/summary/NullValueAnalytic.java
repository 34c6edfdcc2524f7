/*
 * Supplies a fallback for a summary analytic that can fail. It evaluates the first input and, only
 * if that evaluation throws EvaluationException, evaluates and returns the second. Both inputs are
 * summary double analytics, registered as dependencies in the same order as the catalog parameters
 * value and defaultValue.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Replaces an analytic to a defined value if the evaluation fail to return a valid value
 */
public final class NullValueAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();    
    parameters.add(ParameterDefinition.createDoubleParameter("value", "value to be used if present"));
    parameters.add(ParameterDefinition.createDoubleParameter("defaultValue", "value to be used if evaluation of first parameter fails"));    
    CatalogItem cItem = null;
    try {
      Constructor<NullValueAnalytic> ctor = NullValueAnalytic.class.getConstructor(SummaryDoubleAnalytic.class, SummaryDoubleAnalytic.class);
      cItem  = new CatalogItem("null-value", "Analytic providing a default value for an analytic that can fail", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  private final SummaryDoubleAnalytic valueA;
  private final SummaryDoubleAnalytic defaultValueA;

  public NullValueAnalytic(SummaryDoubleAnalytic valueA, SummaryDoubleAnalytic defaultValueA) {
    super(Lists.newArrayList(valueA, defaultValueA));
    this.valueA = valueA;
    this.defaultValueA = defaultValueA;
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }

  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // Only a thrown EvaluationException triggers the fallback: a null result from the first input
    // is returned as is, and any other exception propagates.
    try {
      return context.evaluate(valueA, null);
    } catch (EvaluationException ex) {
      // The default is evaluated only after a failure, and any exception it throws is not caught
      // here.
      return context.evaluate(defaultValueA, null);
    }
  }
}
