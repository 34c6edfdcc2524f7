/*
 * Computes the total variance of a set of holdings under a factor risk model, as a single double.
 * The static block registers the analytic under "total-variance" with a risk-model parameter and a
 * portfolio parameter. Those two parameters map by position onto the two-argument constructor.
 * Evaluation resolves the holdings first, then evaluates the risk model for those assets, then
 * passes both to the shared total-variance routine.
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

public final class TotalVarianceAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
	public static final CatalogItem CATALOG_ITEM;
	/**
	 * The parameters are listed as risk model, then portfolio, the same order the reflected
	 * constructor expects. A failed lookup prints the trace and leaves CATALOG_ITEM null.
	 */
	static
	{
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when computing the attribute or portfolio total variance";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));
        msg = "The holding values to calculate total variance for";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        CatalogItem cItem = null;
        try
        {
	        Constructor<TotalVarianceAnalytic> ctor = 
	        	TotalVarianceAnalytic.class.getConstructor(FactorRiskModelAnalytic.class,AssetDoubleAnalytic.class);
	        cItem = new CatalogItem("total-variance",
	        						"Analytic returning the double value corresponding to the total"
	        						+" variance for the user-specified AssetDoubleAnalytics instance",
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
	

	private final AssetDoubleAnalytic values;
	
	private final FactorRiskModelAnalytic frmAnalytic;
	
	public TotalVarianceAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic values)
    {
        // The explicit casts let both arguments share one list type. The superclass gets the risk
        // model first, then the values.
        super(Lists.newArrayList((Analytic<?,?>)factorRiskModel, (Analytic<?,?>)values));
        this.values = values;
        frmAnalytic = factorRiskModel;
    }
    
    @Override
	public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
    
	@Override
	public Double evaluate(EvaluationContext context, Void helper)
    {
		// Composite holdings are resolved into constituents before the model is needed. The model
		// step depends on this map's keys.
		Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(values), null);
        // Passing the resolved key set as the helper limits the risk model to the assets actually
        // held.
        FactorRiskModel frm = context.evaluate(frmAnalytic, holdings.keySet());
		return Analytics.computeTotalVariance(frm, holdings);
    }
}
