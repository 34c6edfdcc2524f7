/*
 * Computes value-at-risk for a set of holdings under a factor risk model, at a probability that is
 * itself supplied by another summary analytic. The static block registers three parameters: risk
 * model, portfolio and probability. These map in order onto the three-argument constructor found
 * by reflection. Evaluation resolves the holdings and then evaluates the model for those assets.
 * It then evaluates the probability and passes all of them to the shared value-at-risk routine.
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

public final class ValueAtRiskAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
	public static final CatalogItem CATALOG_ITEM;
	static
	{
        // The parameter order here must stay the same as the constructor's argument order, because
        // the catalog binds them by position. A failed lookup prints the trace and leaves
        // CATALOG_ITEM null.
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createRiskModelParameter("the risk model to use in the value-at-risk calculation"));
        parameters.add(ParameterDefinition.createPortfolioParameter("the portfolio to use in the value-at-risk calculation"));
        parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "probability", "the probability to use in the value-at-risk calculation"));

        CatalogItem cItem = null;
        try
        {
        	Constructor<ValueAtRiskAnalytic> ctor = 
        			ValueAtRiskAnalytic.class.getConstructor(FactorRiskModelAnalytic.class, 
        													 AssetDoubleAnalytic.class,
        													 SummaryDoubleAnalytic.class);
	        cItem = new CatalogItem("value-at-risk",
	        						"Analytic returning the  value-at-risk for the user-specified AssetDoubleAnalytis instance",
	        						ctor,
	        						ParameterType.DOUBLE,
	        						parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
	}
	
	private final AssetDoubleAnalytic portfolio;

	private final SummaryDoubleAnalytic probability;

	private final FactorRiskModelAnalytic riskModel;

	public ValueAtRiskAnalytic(FactorRiskModelAnalytic riskModel, AssetDoubleAnalytic portfolio, SummaryDoubleAnalytic probability)
    {
        // All three inputs are cast to one common type and passed to the superclass in the order
        // risk model, portfolio, probability.
        super(Lists.newArrayList((Analytic<?,?>)riskModel, (Analytic<?,?>)portfolio, (Analytic<?,?>)probability));
        this.portfolio = portfolio;
        this.probability = probability;
        this.riskModel = riskModel;
    }

    @Override
	public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    @Override
	public Double evaluate(EvaluationContext context, Void helper)
    {
        // Composite holdings are expanded into constituents first. Their key set then becomes the
        // helper for the risk model, so the model covers exactly these assets.
        Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(portfolio), null);
        FactorRiskModel frm = context.evaluate(riskModel, holdings.keySet());
        // Java evaluates arguments left to right, so the probability analytic runs last, with a
        // null helper. Its Double result is unboxed, so a null result would throw
        // NullPointerException.
        return Analytics.computeValueAtRisk(frm, holdings, null, Double.NaN,
        		context.evaluate(probability, null).doubleValue());
    }
}
