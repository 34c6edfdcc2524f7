/*
 * Combines two per-factor analytics with one arithmetic operator given as a string. evaluate
 * computes both operands with the same context and holder. It then applies addition, subtraction,
 * pointwise product or pointwise division to the two maps. The operator is validated once in the
 * constructor, so evaluation never meets an unknown symbol. The catalog entry lets the analytic be
 * built by reflection from two operands and an operator string.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.FactorPAHolder;
import com.teltavo.model.attribute.AttributeUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Performs arithmetic operations on two PAFactorAnalytic Map<String, Double> operands for Factor Based PA.
 * Supports +, -, *, /.
 **/
public final class FactorPADoubleOperator extends AbstractAnalytic<Map<String, Double>, FactorPAHolder> implements PAFactorAnalytic
{
  public static final CatalogItem CATALOG_ITEM;
  private final PAFactorAnalytic leftOperand;
  private final PAFactorAnalytic rightOperand;
  /**
   * Exactly one of "+", "-", "*" or "/" once construction has succeeded.
   */
  private final String operator;

  static
  {
    List<ParameterDefinition> parameters = Lists.newArrayList();
    parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "firstOperand", "the first operand"));
    parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "secondOperand", "the second operand"));
    parameters.add(ParameterDefinition.createStringParameter("operator", "the operator for this analytic"));
    Constructor<FactorPADoubleOperator> constructor = null;
    CatalogItem cItem = null;
    try
    {
      constructor = FactorPADoubleOperator.class.getConstructor(PAFactorAnalytic.class, PAFactorAnalytic.class, String.class);
      cItem = new CatalogItem("fb-double-operator", "Analytic returning an operation on a double", constructor, ParameterType.STRING_DOUBLE, parameters);
    }
    catch (NoSuchMethodException ex)
    {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }

  public FactorPADoubleOperator(PAFactorAnalytic leftOperand, PAFactorAnalytic rightOperand, String operator)
  {
    super(Lists.newArrayList(leftOperand, rightOperand, operator));
    this.leftOperand = leftOperand;
    this.rightOperand = rightOperand;
    this.operator = operator;
    // Runs after the fields are set; a null or unsupported operator such as "%" or "++" throws
    // IllegalArgumentException with the operator in the message.
    Preconditions.checkArgument(isSupportedOperator(operator), "invalid operator:" + operator);
  }

  @Override
  public CatalogItem getCatalogItem()
  {
    return CATALOG_ITEM;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // Renders the operation as left operand, operator and right operand separated by single
    // spaces, e.g. "a * b".
    builder.append(leftOperand.toString());
    builder.append(" ");
    builder.append(operator);
    builder.append(" ");
    builder.append(rightOperand.toString());
    return builder.toString();
  }

  /**
   * Evaluates the left/right operands and the operator.
   */
  @Override
  public Map<String, Double> evaluate(EvaluationContext context, FactorPAHolder factorHolder)
  {
    // Both operands are evaluated before the operator is applied, whatever the operator is.
    Map<String, Double> map1 = context.evaluate(this.leftOperand, factorHolder);
    Map<String, Double> map2 = context.evaluate(this.rightOperand, factorHolder);
    
    // Switching on the first character is enough because the constructor accepts only
    // single-character operators, so every accepted value matches one of the four cases.
    switch (operator.charAt(0))
    {
    case '+':
      map1 = Analytics.computeAddition(map1, map2);
      break;
    case '-':
      map1 = Analytics.computeSubtraction(map1, map2);
      break;
    case '*':
      map1 = AttributeUtils.computePointwiseProduct(map1, map2);
      break;
    case '/':
      map1 = AttributeUtils.computePointwiseDivision(map1, map2);
      break;
    }
    return map1;
  }

  private boolean isSupportedOperator(String operator)
  {
    // Uses exact string equality, so multi-character strings and null are rejected.
    return "+".equals(operator) || 
           "-".equals(operator) || 
           "*".equals(operator) || 
           "/".equals(operator);
  }
}
