/*
 * Combines two return-based attribution analytics key by key with one arithmetic operator chosen
 * at construction. evaluate computes both operand maps with the same context and holder, then
 * adds, subtracts, multiplies or divides them through library helpers. toString renders the
 * expression as left, operator, right.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.teltavo.model.attribute.AttributeUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public final class ReturnsPADoubleOperator extends AbstractAnalytic<Map<String, Double>, ReturnsPAHolder> 
	implements ReturnBasedPAAnalytic {

	public static final CatalogItem CATALOG_ITEM = create();

	private final ReturnBasedPAAnalytic leftOperand;
	private final ReturnBasedPAAnalytic rightOperand;
	/**
	 * Restricted to "+", "-", "*" or "/" by the constructor check.
	 */
	private final String operator;

	private static CatalogItem create() {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		parameters.add(ParameterDefinition.createDoubleParameter("firstOperand", "the first operand"));
		parameters.add(ParameterDefinition.createDoubleParameter("secondOperand", "the second operand"));
		parameters.add(ParameterDefinition.createStringParameter("operator", "the operator for this analytic"));

		CatalogItem cItem = null;
		try {
			Constructor<ReturnsPADoubleOperator> ctor = ReturnsPADoubleOperator.class.getConstructor(ReturnBasedPAAnalytic.class,
					ReturnBasedPAAnalytic.class, String.class);
			cItem = new CatalogItem("rb-double-operator", "Analytic returning an operation on a double", ctor, ParameterType.DOUBLE, parameters);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		return cItem;
	}

	public ReturnsPADoubleOperator(ReturnBasedPAAnalytic leftOperand, ReturnBasedPAAnalytic rightOperand, String operator) {
		super(Lists.<Object>newArrayList(leftOperand, rightOperand, operator));
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
		this.operator = operator;
		// The check runs after the fields and superclass arguments are set, so an invalid operator
		// throws IllegalArgumentException before the object can be used, and evaluate can switch
		// on the first character alone.
		Preconditions.checkArgument(isSupportedOperator(operator), "invalid operator:" + this.operator);
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public Map<String, Double> evaluate(EvaluationContext ctx, ReturnsPAHolder perfatt) {
		// Both operands are evaluated against the same holder before the operator is applied.
		Map<String, Double> map1 = ctx.evaluate(leftOperand, perfatt);
		Map<String, Double> map2 = ctx.evaluate(rightOperand, perfatt);
		// Only one-character operators pass the constructor check, so the first character
		// identifies the operation and every valid case matches a branch.
		switch (operator.charAt(0)) {
		case '+':
			map1 = Analytics.computeAddition(map1, map2);
			break;
		case '-':
			map1 = Analytics.computeSubtraction(map1, map2);
			break;
		case '*':
			// Multiplication and division use pointwise helpers from attribute utilities, while
			// addition and subtraction use the analytics helpers.
			map1 = AttributeUtils.computePointwiseProduct(map1, map2);
			break;
		case '/':
			map1 = AttributeUtils.computePointwiseDivision(map1, map2);
			break;
		}
		return map1;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(leftOperand.toString());
		builder.append(" ");
		builder.append(operator);
		builder.append(" ");
		builder.append(rightOperand.toString());
		return builder.toString();
	}

	private boolean isSupportedOperator(String operator) {
		// Exact string match, so "+ " or "++" is rejected.
		return "+".equals(operator) || "-".equals(operator) || "*".equals(operator) || "/".equals(operator);
	}

}
