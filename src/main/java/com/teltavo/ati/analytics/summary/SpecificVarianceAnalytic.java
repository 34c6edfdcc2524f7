/*
 * Computes one specific-variance number for a set of holdings under a factor risk model, and
 * registers that computation in the catalog. The static block describes the two parameters and
 * binds them to the two-argument public constructor by reflection. At evaluation time the holdings
 * are resolved first, and their asset set is then passed to the risk-model analytic. The resulting
 * model and the holdings go to the shared specific-variance routine.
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

public final class SpecificVarianceAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
	/** The <code>CatalogItem</code> object for this {@link Analytic}, independent of any parametrization. */
    public static final CatalogItem CATALOG_ITEM;
	/**
	 * The parameter list is built as risk model, then portfolio, which is the same order as the
	 * constructor's arguments. Keep the two in step if either changes. If the reflective lookup
	 * below fails, the stack trace is printed and CATALOG_ITEM is left null rather than the class
	 * failing to load.
	 */
	static
	{
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when computing the attribute or portfolio specific variance";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));
        msg = "The holding values to calculate specific variance for";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        CatalogItem cItem = null;
        try
        {
	        // The lookup must name exactly the constructor's parameter types, or it throws
	        // NoSuchMethodException.
	        Constructor<SpecificVarianceAnalytic> ctor = 
	        	SpecificVarianceAnalytic.class.getConstructor(FactorRiskModelAnalytic.class,AssetDoubleAnalytic.class);
	        cItem = new CatalogItem("specific-variance",
	        						"Analytic returning the double value corresponding to the specific"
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
    
	/**
	 * Create a new <code>SummaryDoubleAnalytic</code> which computes specific variance for the
	 * given {@link AssetDoubleAnalytic}.
	 * 
	 * @param values The {@link AssetDoubleAnalytic} that represents the holdings value for which
	 * 	we want to compute specific variance.
	 */
    public SpecificVarianceAnalytic(FactorRiskModelAnalytic factorRiskModel, AssetDoubleAnalytic values)
    {
        // Both arguments are cast to Analytic<?,?> so that Lists.newArrayList builds one list
        // holding both. The superclass receives them as risk model first, then values.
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
		// Composite assets inside the holding values are replaced by their constituents before
		// anything else happens. This step must come first, because the next line needs the
		// resolved asset set.
		Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(values), null);
        // The resolved assets are passed as the helper, so the risk model is evaluated for exactly
        // the assets being measured.
        FactorRiskModel frm = context.evaluate(frmAnalytic, holdings.keySet());
    	return Analytics.computeTotalSpecificVariance(frm, holdings, 1.0);
    }
}
