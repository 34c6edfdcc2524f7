/*
 * An analytic that fetches a named factor risk model from the evaluation's base context, limited
 * to the set of assets passed in at evaluation time. A static block registers a catalog entry that
 * points at the single-String constructor, so the catalog can build instances by reflection from
 * one STRING parameter. The name goes to the superclass as the only argument and is also kept for
 * the lookup and for display.
 */
package com.teltavo.ati.analytics.riskmodel;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

public final class FactorRiskModelLookup extends AbstractAnalytic<FactorRiskModel, Set<Asset>> implements FactorRiskModelAnalytic
{
   public static final CatalogItem CATALOG_ITEM;

   private final String frmName;

   /**
    * If the constructor lookup fails, the stack trace is printed and CATALOG_ITEM stays null
    * rather than failing class loading.
    */
   static
      {
         List<ParameterDefinition> parameters = Lists.newArrayList();
         parameters.add(new ParameterDefinition(ParameterType.STRING, "frmName", "the name of the factor risk model to be returned"));

         CatalogItem cItem = null;
         try
            {
               Constructor<FactorRiskModelLookup> ctor = FactorRiskModelLookup.class.getConstructor(String.class);
               cItem = new CatalogItem("factor-risk-model", "Analytic returning the named factor risk model from the context", ctor, ParameterType.RISK_MODEL, parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;
      }

   public FactorRiskModelLookup(String frmName)
      {
         super(Lists.newArrayList(frmName));
         this.frmName = frmName;
      }

   public String getModelName()
      {
         return frmName;
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public FactorRiskModel evaluate(EvaluationContext context, Set<Asset> restrictedSet)
      {
         // The restricted set is whatever the caller passed as the helper, for example the union
         // of portfolio and benchmark assets.
         FactorRiskModel frm = context.getBaseContext().getFactorRiskModel(frmName, restrictedSet);
         // A null result means the name was not found, and it is reported as
         // EntityNotFoundException instead of returning null.
         if (frm == null)
            throw new EntityNotFoundException(frmName, context.getBaseContext(), this);
         return frm;
      }

   @Override
   public String toString()
      {
         // Wraps the name in single quotes, so a model named X prints as 'X'.
         return "'" + frmName + "'";
      }

}
