package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * An example analytic for a weighted portfolio value (total value weighted by user-specified asset weights).
 */
public final class WeightedTotalValueAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{

	/** The <code>CatalogItem</code> object for this {@link Analytic}, independent of any parametrization. */
    public static final CatalogItem CATALOG_ITEM;
	/**
	 * If the two-argument constructor cannot be found, a stack trace is printed and CATALOG_ITEM
	 * stays null.
	 */
	static
	{
    	// Declare the parameters
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The holding values to calculate the weighted total value for";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "Asset weights to use in total value computation";
        // Declared second, matching the constructor order: values first, then weights.
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "weights",  msg));        
          
        CatalogItem cItem = null;
        try
        {
	        Constructor<WeightedTotalValueAnalytic> ctor = 
	        	WeightedTotalValueAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
	        cItem = new CatalogItem("weighted-total-value",
	        						"Analytic returning the double value corresponding to the net value"
	        						+" for the user-specified AssetDoubleAnalytis instance weighted by the user specified asset weights",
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

	/** The double asset values that will be summed up. */
   private final AssetDoubleAnalytic values;
   /**
    * Per-asset weights, evaluated only for the assets present in values.
    */
   private final AssetDoubleAnalytic weights;
   
	/**
	 * Create a new <code>SummaryDoubleAnalytic</code> which sums up the values of the
	 * given {@link AssetDoubleAnalytic} weighed by the given weights parameter. The input {@link AssetDoubleAnalytic} does not have to be
	 * an {@link AbstractAssetDoubleAnalytic}.
	 * 
	 * @param values The {@link AssetDoubleAnalytic} that represents the holdings value for which
	 * 	we want to compute net value.
	 * @param weights The {@link AssetDoubleAnalytic} whose values are applied to {@code values}
	 */
    public WeightedTotalValueAnalytic(AssetDoubleAnalytic values, AssetDoubleAnalytic weights)
    {
        // values and weights are both registered with the base class, in constructor order.
        super(Lists.newArrayList(values, weights));
        this.values = values;
        this.weights = weights;
    }
    
    @Override
	public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
    
	@Override
	public Double evaluate(EvaluationContext context, Void helper)
    {
		// values is evaluated with a null helper and used directly, not passed through
		// CompositeAssetConstituentsResolver.
		Map<Asset, Double> evalHoldings = context.evaluate(values, null);	
	   	// Weights are requested only for evalHoldings' key set, so this call must follow the one
	   	// above. For example, values {A: 100, B: 50} with weights {A: 0.2, B: 0.4} give an inner
	   	// product of 100 × 0.2 + 50 × 0.4 = 40.
	   	return Analytics.computeInnerProduct(evalHoldings, 
	   										 context.evaluate(weights, evalHoldings.keySet()));
    }
}
