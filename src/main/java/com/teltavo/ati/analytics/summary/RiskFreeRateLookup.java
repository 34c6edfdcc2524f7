/*
 * Looks up a risk-free rate for one currency on the context's date. evaluate takes the data
 * controller and date from the base context and fetches the currency attribute named by
 * ID_ATT_RISKFREE_RATE for that date. It then reads the value for the configured currency. When
 * the controller has no such attribute it returns null, so callers must handle a missing result.
 * The analytic depends on no other analytic, and its catalog entry maps the single string
 * parameter onto the String constructor.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Fetches the risk-free rate for the given currency on the context date.
 * 
 */
public class RiskFreeRateLookup extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
    
    /** The currency attribute name. */
    public static final String ID_ATT_RISKFREE_RATE = "Risk-Free Rate";
    
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    // Input parameter
    private final Currency currency;
    
    public RiskFreeRateLookup(String currencyName) {
        super(Lists.<Object> newArrayList(currencyName));
        // The currency is built once from the name and reused for every evaluation.
        currency = new Currency(currencyName, null);
    }
    
    @Override
    public Double evaluate(EvaluationContext context, Void helper) {

        AnalyticsContext analyticContext = context.getBaseContext();
        IDataController dataController = analyticContext.getController();
        LocalDate date = analyticContext.getDate();
        
        // The attribute is fetched on each evaluation, so each date can yield a different rate.
        CurrencyAttribute attr = dataController.getCurrencyAttribute(ID_ATT_RISKFREE_RATE, date);
        
        // A null result passes through as the Double return value; unboxing it downstream would
        // throw NullPointerException.
        if (attr != null)
            return attr.get(currency);
        
        // No such attribute
        return null;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public List<Analytic<?, ?>> getAnalyticDependents() {
        // Empty dependency list: nothing has to be evaluated before this lookup.
        return AbstractAnalytic.EMPTY_ANALYTIC_DEPENDENTS_LIST;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createStringAttributeParameter("currency", "currency name"));

        CatalogItem cItem = null;

        try {
            // Must match the public single-String constructor; otherwise the catalog item stays
            // null.
            Constructor<RiskFreeRateLookup> ctor = RiskFreeRateLookup.class.getConstructor(String.class);
            cItem = new CatalogItem("riskfreerate",
                "Analytic returning riskfree-rate the specified currency", ctor, ParameterType.DOUBLE,
                parameters);
        } catch (NoSuchMethodException ex) {
            // Should never get here, but print the exception for debugging
            ex.printStackTrace();
        }

        return cItem;
    }
    
}
