/*
 * Declares an adjusted R-squared analytic for a named model that can never be computed here.
 * evaluate always throws, so the value has to be present already when the table is evaluated. The
 * class mainly supplies a catalog entry, with one string parameter bound to the String constructor
 * by reflection.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

import org.apache.log4j.Logger;

public final class SummaryRsquareAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
	public static final String RMM_STAT_NAME = "Adj R-squared";
	
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();

	private static final Logger LOG = Logger.getLogger(SummaryRsquareAnalytic.class);
	
	private final String modelName;
	
	public SummaryRsquareAnalytic(String modelName)
	{
		// The model name is the only argument handed to the superclass.
		super(Lists.newArrayList(modelName));
		this.modelName = modelName;
	}
	
	public String getModelName()
	{
		return modelName;
	}

	@Override
	public CatalogItem getCatalogItem()
	{
		return CATALOG_ITEM;
	}
	
	@Override
	public Double evaluate(EvaluationContext context, Void helper)
	{
		// The message uses the catalog name, so it reads "adjusted-r-squared should be
		// pre-calculated and cached".
		String msg = getCatalogItem().getName() + " should be pre-calculated and cached";
		throw new EvaluationException(msg, context.getBaseContext(), this);
	}
	
    /**
     * Builds the catalog entry with the single string parameter "modelName". If the String
     * constructor cannot be found, it logs the error and returns null.
     */
    private static CatalogItem createCatalogItem()
    {
    	List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The model for which R-squred values are to be computed";
        parameters.add(ParameterDefinition.createStringParameter("modelName", msg));
        
    	CatalogItem cItem = null;
    	try
		{
    		Constructor<SummaryRsquareAnalytic> ctor = 
    			SummaryRsquareAnalytic.class.getConstructor(String.class);
			cItem = new CatalogItem("adjusted-r-squared",
    							"Analytic returning r-squared of a custom model",
    							ctor,
    							ParameterType.DOUBLE,
    							parameters);
		}
		catch (NoSuchMethodException ex)
		{
			LOG.error("Cannot create CatalogItem", ex);
		}
		return cItem;
    }
}
