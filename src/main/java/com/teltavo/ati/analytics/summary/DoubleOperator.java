/*
 * Applies a binary arithmetic operator to the results of two summary analytics. The operator is
 * chosen by the first character of the operator string. The string is also one of the superclass
 * arguments, so two instances that differ only in operator still have different arguments. A
 * catalog entry maps two double parameters and one string parameter to the three-argument
 * constructor.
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

public final class DoubleOperator extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
   /**
    * These are the single-character symbols that evaluate recognises.
    */
   public static final String OPERATOR_ADD = "+";
   public static final String OPERATOR_SUBTRACT = "-";
   public static final String OPERATOR_MULTIPLY = "*";
   public static final String OPERATOR_DIVIDE = "/";
   public static final String OPERATOR_POWER = "^";

   public static final CatalogItem CATALOG_ITEM;

   private final SummaryDoubleAnalytic leftOperand;
   private final SummaryDoubleAnalytic rightOperand;
   private final String operator;

   static
      {
         List<ParameterDefinition> parameters = Lists.newArrayList();
         parameters.add(ParameterDefinition.createDoubleParameter("firstOperand", "the first operand"));
         parameters.add(ParameterDefinition.createDoubleParameter("secondOperand", "the second operand"));
         parameters.add(ParameterDefinition.createStringParameter("operator", "the operator for this analytic"));

         CatalogItem cItem = null;
         try
            {
               Constructor<DoubleOperator> ctor = DoubleOperator.class.getConstructor(SummaryDoubleAnalytic.class, SummaryDoubleAnalytic.class, String.class);
               cItem = new CatalogItem("double-operator", "Analytic returning an operation on a double", ctor, ParameterType.DOUBLE, parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;
      }

   public DoubleOperator(SummaryDoubleAnalytic leftOperand, SummaryDoubleAnalytic rightOperand, String operator)
      {
         // The operator string is stored next to the operand analytics as an argument.
         super(Lists.newArrayList(leftOperand, rightOperand, operator));
         this.leftOperand = leftOperand;
         this.rightOperand = rightOperand;
         this.operator = operator;
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public Double evaluate(EvaluationContext context, Void helper)
      {
         // Both operands are evaluated and unboxed before the operator is checked, so an unknown
         // operator is reported only after that work, and a null operand result throws
         // NullPointerException.
         double d1 = context.evaluate(leftOperand, null);
         double d2 = context.evaluate(rightOperand, null);
         // Only the first character counts, so "+x" acts as addition.
         char c = operator.charAt(0);
         switch (c)
            {
               case '+':
                  d1 += d2;
                  break;
               case '-':
                  d1 -= d2;
                  break;
               case '*':
                  d1 *= d2;
                  break;
               case '/':
                  // Division follows double arithmetic: 1.0 / 0.0 gives Infinity and 0.0 / 0.0
                  // gives NaN, with no exception.
                  d1 /= d2;
                  break;
               case '^':
                  // The left operand is the base and the right is the exponent, so 2.0 ^ 3.0 gives
                  // 8.0.
                  d1 = Math.pow(d1, d2);
                  break;
               default:
                  // Any other first character is rejected, and the whole operator string appears
                  // in the message.
                  throw new IllegalArgumentException("invalid operator:" + operator);
            }
         return d1;
      }

   @Override
   public String toString()
      {
         // Prints the infix form from the operands' own toString, so two wrapped constants print
         // as "2.0 ^ 3.0".
         StringBuilder builder = new StringBuilder();
         builder.append(leftOperand.toString());
         builder.append(" ");
         builder.append(operator);
         builder.append(" ");
         builder.append(rightOperand.toString());
         return builder.toString();
      }
}
