package com.teltavo.ati.analytics.asset;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytic returning an operation on a double.
 */
public final class AssetDoubleOperator extends AbstractAssetDoubleAnalytic {

    /**
     * Constant operator for the addition of two values.
     */
    public static final String OPERATOR_ADD      = "+";

    /**
     * Constant operator for the subtraction of two values.
     */
    public static final String OPERATOR_SUBTRACT = "-";

    /**
     * Constant operator for the multiplication of two values.
     */
    public static final String OPERATOR_MULTIPLY = "*";

    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    /**
     * The analytic for the first operand.
     */
    private final AssetDoubleAnalytic                      leftOperand;

    /**
     * The analytic for the second operand.
     */
    private final AssetDoubleAnalytic                      rightOperand;

    /**
     * The operator.
     */
    private final String                                   operator;

    static {

        final List<ParameterDefinition> parameters = Lists.newArrayList();
        // This order must match the constructor: first operand, second operand, operator.
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "firstOperand", "the first operand"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "secondOperand", "the second operand"));
        parameters.add(ParameterDefinition.createStringParameter("operator", "the operator for this analytic"));

        CatalogItem cItem = null;
        try {
            final Constructor<AssetDoubleOperator> ctor = AssetDoubleOperator.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class, String.class);
            cItem = new CatalogItem("asset-double-operator", "Analytic returning an operation on a double", ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    /**
     * Constructs a new {@code AssetDoubleOperator} containing the given analytics and operator.
     * @param leftOperand
     *            The first operand of this analytic.
     * @param rightOperand
     *            The second operand of this analytic.
     * @param operator
     *            The operator.
     */
    public AssetDoubleOperator(final AssetDoubleAnalytic leftOperand, final AssetDoubleAnalytic rightOperand, final String operator) {
        // The operator string is passed as the third argument, after the two operands.
        super(Lists.<Object>newArrayList(leftOperand, rightOperand, operator));

        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
        this.operator = operator;

        // This check runs after the fields are set because the super call has to come first. A
        // null operator also fails here, giving "invalid operator:null".
        if (!OPERATOR_ADD.equals(operator) && !OPERATOR_SUBTRACT.equals(operator) && !OPERATOR_MULTIPLY.equals(operator)) {
            throw new IllegalArgumentException("invalid operator:" + this.operator);
        }
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, Double> evaluate(final EvaluationContext context, final Set<Asset> assets) {
        final Map<Asset, Double> map1 = context.evaluate(leftOperand, assets);
        final Map<Asset, Double> map2 = context.evaluate(rightOperand, assets);
        // Only the first character is tested. The constructor admits only the exact strings "+",
        // "-" and "*", so the default branch is never reached for a constructed instance.
        char c = operator.charAt(0);
        switch (c) {
        case '+':
            return Analytics.computeAddition(map1, map2);
        case '-':
            // Left minus right, so swapping the operands changes the sign of the result.
            return Analytics.computeSubtraction(map1, map2);
        case '*':
            return Analytics.computePointwiseProduct(map1, map2);
        default:
            return map1;
        }
    }

    @Override
    public String toString() {
        // Renders as infix text, for example "a + b", using each operand's own toString.
        final StringBuilder builder = new StringBuilder();
        builder.append(leftOperand.toString());
        builder.append(" ");
        builder.append(operator);
        builder.append(" ");
        builder.append(rightOperand.toString());
        return builder.toString();
    }
}
