package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * An example analytic for a portfolio value (total value).
 */
public final class TotalValueAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{

	/** The <code>CatalogItem</code> object for this {@link Analytic}, independent of any parametrization. */
    public static final CatalogItem CATALOG_ITEM;
	/**
	 * If the one-argument constructor cannot be found, a stack trace is printed and CATALOG_ITEM
	 * stays null.
	 */
	static
	{
    	// Declare the parameters
        List<ParameterDefinition> parameters = Lists.newArrayList();
        // The single declared parameter lines up with the constructor's single AssetDoubleAnalytic
        // argument.
        parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "values", "the double values this analytic will sum up"));        
          
        CatalogItem cItem = null;
        try
        {
	        Constructor<TotalValueAnalytic> ctor = 
	        	TotalValueAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
	        cItem = new CatalogItem("total-value",
	        						"Analytic returning the double value corresponding to the net value"
	        						+" for the user-specified AssetDoubleAnalytis instance",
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
	 * Create a new <code>SummaryDoubleAnalytic</code> which sums up the values of the
	 * given {@link AssetDoubleAnalytic}. The input {@link AssetDoubleAnalytic} does not have to be
	 * an {@link AbstractAssetDoubleAnalytic}.
	 * 
	 * @param values The {@link AssetDoubleAnalytic} that represents the holdings value for which
	 * 	we want to compute net value.
	 */
    public TotalValueAnalytic(AssetDoubleAnalytic values)
    {
        // values is the only argument registered with the base class.
        super(Lists.newArrayList(values));
        this.values = values;
    }
    
    @Override
	public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
    
	@Override
	public Double evaluate(EvaluationContext context, Void helper)
    {
	   	// values is evaluated with a null helper and the net value is taken over the resulting
	   	// map. Unlike the variance analytics here, holdings are not first passed through
	   	// CompositeAssetConstituentsResolver.
	   	return Analytics.computeNetValue(context.evaluate(values, null));
    }
}
