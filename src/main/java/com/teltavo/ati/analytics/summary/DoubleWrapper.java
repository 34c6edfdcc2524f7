/*
 * A constant analytic that returns a fixed Double whatever the context or helper. A catalog entry
 * maps one double parameter to the Double constructor, and the shared ZERO, ONE and TWO instances
 * are built during class initialisation.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

public final class DoubleWrapper extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
   public static final CatalogItem CATALOG_ITEM;
   public static final DoubleWrapper ZERO;
   public static final DoubleWrapper ONE;
   public static final DoubleWrapper TWO;

   private final Double value;

   static
      {
         List<ParameterDefinition> parameters = Lists.newArrayList();
         parameters.add(ParameterDefinition.createDoubleParameter("value", "The double value this analytic will wrap"));

         CatalogItem cItem = null;
         try
            {
               Constructor<DoubleWrapper> ctor = DoubleWrapper.class.getConstructor(Double.class);
               cItem = new CatalogItem("double-wrapper", "Analytic returning the specific double", ctor, ParameterType.DOUBLE, parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;

         // These shared constants can be used wherever a fixed operand is needed, for example as a
         // DoubleOperator operand.
         ZERO = new DoubleWrapper(0.0);
         ONE = new DoubleWrapper(1.0);
         TWO = new DoubleWrapper(2.0);
      }

   public DoubleWrapper(Double value)
      {
         // The wrapped value is the only superclass argument.
         super(Lists.newArrayList(value));
         this.value = value;
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public Double evaluate(EvaluationContext context, Void helper)
      {
         // The same stored Double object is returned on every call.
         return value;
      }

   @Override
   public String toString()
      {
         // Prints the plain number, such as "2.0", which DoubleOperator.toString relies on for its
         // infix form.
         return value.toString();
      }

}
