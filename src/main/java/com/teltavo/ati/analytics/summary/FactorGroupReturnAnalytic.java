/*
 * Describes a factor group return analytic that takes a risk model, holdings and a factor group
 * name, but it cannot compute the value itself. evaluate always throws EvaluationException, saying
 * the value is available only through a precomputed RA task. Only the group name is kept as a
 * field and exposed by getFactorGroupName. The risk-model and holdings analytics exist only in the
 * superclass argument list.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

public final class FactorGroupReturnAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
   public static final CatalogItem CATALOG_ITEM;

   private final String factorGroupName;

   static
      {
         List<ParameterDefinition> parameters = Lists.newArrayList();
         String msg = "The risk model to use when computing the portfolio factor return";
         parameters.add(ParameterDefinition.createRiskModelParameter(msg));

         msg = "The holding values to calculate factor return";
         parameters.add(ParameterDefinition.createPortfolioParameter(msg));

         msg = "The factor group name";
         parameters.add(ParameterDefinition.createStringParameter("factorGroupName", msg));

         CatalogItem cItem = null;
         try
            {
               // The reflected constructor takes a StringWrapper for the name, while the catalog
               // declares that parameter as a string.
               Constructor<FactorGroupReturnAnalytic> ctor = FactorGroupReturnAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, AssetDoubleAnalytic.class, StringWrapper.class);
               cItem = new CatalogItem("factor-group-return", "Analytic returning the double value corresponding to the factor group return", ctor, ParameterType.DOUBLE, parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;
      }

   public FactorGroupReturnAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic holdings, StringWrapper factorGroupName)
      {
         // The explicit type argument lets the three differently typed arguments share one list of
         // Analytic.
         super(Lists.<Analytic<?, ?>> newArrayList(factorRiskModel, holdings, factorGroupName));
         // The text is taken from the wrapper once, at construction.
         this.factorGroupName = factorGroupName.getText();
      }

   public String getFactorGroupName()
      {
         return factorGroupName;
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public Double evaluate(EvaluationContext context, Void helper)
      {
         // No evaluation path computes a value here, so every call throws and reports this
         // analytic with the base context.
         throw new EvaluationException("Only available via precomputed RA task", context.getBaseContext(), this);
      }
}
