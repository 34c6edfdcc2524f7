/*
 * Resolves a name to a portfolio, first as a portfolio held in the base context and, failing that,
 * as an attribute converted to a portfolio. The fallback repeats the cash and attribute handling
 * of the attribute lookup but signals each failure by returning null. Evaluate then raises a
 * single EntityNotFoundException for both a missing portfolio and an unusable attribute. A name
 * that matches a stored portfolio never reaches the attribute path, even if it is "Cash".
 */
package com.teltavo.ati.analytics.portfolio;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.currency.Converter;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

/**
 * The portfolio analytic
 */
public final class PortfolioLookup extends AbstractAnalytic<AbstractPortfolio, Set<Asset>> implements PortfolioAnalytic
{
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    /**
     * Looked up first as a portfolio name, then as an attribute name. It also becomes the name of
     * any portfolio built from an attribute.
     */
    private final String folioName;

    public PortfolioLookup(String folioName)
    {
        super(Lists.newArrayList(folioName));
        this.folioName = folioName;
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    @Override
    public AbstractPortfolio evaluate(EvaluationContext context, Set<Asset> restrictedSet)
    {
        // A stored portfolio takes priority, and the restricted asset set plays no part in this
        // lookup.
        AbstractPortfolio portfolio = context.getBaseContext().getPortfolio(folioName);
        if (portfolio == null)
        {
            portfolio = evaluateForBenchMarkAsPortfolio(context, restrictedSet);
            if (portfolio == null)
            {
                // Thrown when neither source yields a portfolio, without saying which step failed.
                throw new EntityNotFoundException(folioName, context.getBaseContext(), PortfolioLookup.this);
            }
            else
            {
                return portfolio;
            }
        }
        return portfolio;
    }

    @Override
    public String toString()
    {
        return "\'" + folioName + "\'";
    }

    /**
     * Checks whether the user wants to use the attribute data from the context as portfolio
     * @param context The context
     * @param restrictedSet The assets to restrict the attribute to
     * @return the converted portfolio
     */

    private AbstractPortfolio evaluateForBenchMarkAsPortfolio(EvaluationContext context, Set<Asset> restrictedSet)
    {
        AbstractPortfolio portfolio = null;
        Attribute<?> attribute = null;

        // Case for the cash benchmark
        if (folioName.equalsIgnoreCase("Cash"))
        {
            // Create a Attribute for the cash benchmark in base currency
            Attribute<Double> cashbm = Attribute.getDoubleInstance(folioName, "cash benchmark with base currency", context.getBaseContext().getPrices().getDate(),
                    UnitType.NUMBER);
            // One entry: the base currency's cash asset with value 1.0, dated at the context's
            // price date.
            cashbm.put(AssetFactory.getCashAsset(Converter.getCurrencyAssetID(context.getBaseContext().getBaseCurrency())), 1.0);
            attribute = cashbm;
        }
        else
        {
            // Get the attribute
            attribute = context.getBaseContext().getAttribute(folioName, restrictedSet);
        }
     // check if the attribute exists in the context
        if (attribute == null)
        {
            // Returning null instead of throwing lets evaluate report one uniform not-found error.
            return null;
        } 
        // check if the unit is correct
        UnitType unit = attribute.getUnitType();
        boolean isValidUnit = ((unit == UnitType.NUMBER) || (unit == UnitType.SHARES) || (unit == UnitType.CURRENCY));
        // Attributes with any other unit yield null rather than an invalid-unit exception, so they
        // too end as EntityNotFoundException in evaluate.
        portfolio = isValidUnit ? AttributeUtils.getAttributeAsPortfolio(folioName, attribute, context.getBaseContext().getBaseCurrency()) : null;
        return portfolio;
    }
    
    private static CatalogItem createCatalogItem()
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.STRING, "folioName", "the name of the portfolio to be returned"));
        CatalogItem cItem = null;
        try
        {
            final Constructor<PortfolioLookup> ctor = PortfolioLookup.class.getConstructor(String.class);
            cItem = new CatalogItem("portfolio", "Analytic returning the named portfolio from the context", ctor, ParameterType.PORTFOLIO,
                    parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        // Null, after the stack trace is printed, if the public String constructor is missing.
        return cItem;
    }

}
