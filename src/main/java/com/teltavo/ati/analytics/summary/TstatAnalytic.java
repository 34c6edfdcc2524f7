/*
 * Derives a t-statistic from an information ratio across a time window. It multiplies the
 * information ratio by the square root of the window length in years. It never evaluates directly;
 * instead it takes part in reduction over dated evaluation contexts. Every reduction call is
 * forwarded to one held information-ratio analytic, so that analytic's state and required call
 * order apply here unchanged. The static block registers the "tstat" catalog entry against the
 * constructor that takes an InformationRatioAnalytic.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

public class TstatAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic,
	ItfReducibleAnalytic<Double,Void>
{
	/** The <code>CatalogItem</code> object for this {@link Analytic}, independent of any parametrization. */
    public static final CatalogItem CATALOG_ITEM;
	static
	{
    	// Declare the parameters
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.DOUBLE, "informationRatio", "information ratio"));        
          
        CatalogItem cItem = null;
        try
        {
	        Constructor<TstatAnalytic> ctor = 
	        	TstatAnalytic.class.getConstructor(InformationRatioAnalytic.class);
	        cItem = new CatalogItem("tstat", "Analytic returning  the tstat", ctor, ParameterType.DOUBLE,
	        	parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
	}
	
	/** The information ratio the t-stat is derived from; a copy of the constructor argument. */
	private final InformationRatioAnalytic informationRatio;
	   
	public TstatAnalytic(InformationRatioAnalytic informationRatioAnalytic)
	{
	    // The superclass receives the result of copy() rather than the caller's instance. The next
	    // line reads that same object back from the argument list, so the field and the registered
	    // argument match.
	    super(Lists.<ItfReducibleAnalytic<?,?>>newArrayList(informationRatioAnalytic.copy()));
	    this.informationRatio = (InformationRatioAnalytic)getArguments().get(0);
	}

	@Override
	public CatalogItem getCatalogItem()
	{
	    return CATALOG_ITEM;
	}

	@Override
	public Double evaluate(EvaluationContext context, Void helper)
	{
		throw new EvaluationException("Reducible Analytics should not be evaluated directly", context.getBaseContext(), this);
	}
	    
	/**
	 * Reduces the information ratio over the given evaluations, then scales it. For example, an
	 * information ratio of 0.5 over a 4-year window gives 0.5 × sqrt(4) = 1.0.
	 */
	@Override
	public Double reduce(SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate,Void> holders, Frequency samplingFrequency,
	    double timeWindowInYears)
	{
		double ir = informationRatio.reduce(evals, holders, samplingFrequency, timeWindowInYears);
	    return ir * Math.sqrt(timeWindowInYears);
	}
	    
	/**
	 * Resetting and adding values touch only the held information ratio, which is where all
	 * accumulated state lives.
	 */
	@Override
	public void reset(Collection<LocalDate> subPeriodDates)
	{
	    informationRatio.reset(subPeriodDates);
	}
	    
	@Override
	public void addValueAndReduce(LocalDate date, EvaluationContext eval, Void holder, Frequency samplingFrequency)
	{
	    informationRatio.addValueAndReduce(date, eval, holder, samplingFrequency);
	}
	    
	@Override
	public Double getReducedValueAndScale(double timeWindowInYears)
	{
		// This applies the same square-root scaling as reduce. An information ratio of 0.3 over 1
		// year stays 0.3.
		double ir = informationRatio.getReducedValueAndScale(timeWindowInYears);
	    return ir * Math.sqrt(timeWindowInYears);
	}
	    
	@Override
	public ItfReducibleAnalytic<Double,Void> copy()
	{
	    // The constructor calls copy() on the information ratio again, so the new instance holds a
	    // different object from this one's field.
	    return new TstatAnalytic(informationRatio);
	}
}
