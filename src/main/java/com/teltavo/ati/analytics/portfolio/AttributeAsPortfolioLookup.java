/*
 * Turns a named attribute into a portfolio for a set of assets. When the name is "Cash" in any
 * letter case, evaluate builds a one-entry cash attribute. Otherwise it fetches the named
 * attribute from the base context, restricted to the given assets. The attribute is then converted
 * through AttributeUtils using the base currency. A missing attribute, or one whose unit is not a
 * number, share count or currency, raises an exception instead of returning null.
 */
package com.teltavo.ati.analytics.portfolio;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.InvalidAttributeUnitException;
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
 * The attribute as portfolio analytic
 */
public final class AttributeAsPortfolioLookup extends AbstractAnalytic<AbstractPortfolio, Set<Asset>> implements PortfolioAnalytic
{
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    /**
     * Used both as the lookup key and as the name given to the portfolio created from the
     * attribute.
     */
    private final String attName;

    public AttributeAsPortfolioLookup(String attName)
    {
        super(Lists.newArrayList(attName));
        this.attName = attName;
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }

    @Override
    public AbstractPortfolio evaluate(EvaluationContext context, Set<Asset> restrictedSet)
    {
        AbstractPortfolio portfolio = null;
        Attribute<?> attribute = null;

        // Case for the cash benchmark
        if (attName.equalsIgnoreCase("Cash"))
        {
            // Create a Attribute for the cash benchmark in base currency
            Attribute<Double> cashbm = Attribute.getDoubleInstance(attName, "cash benchmark with base currency", context.getBaseContext().getPrices().getDate(),
                    UnitType.NUMBER);
            // The only entry maps the base currency's cash asset to 1.0, dated at the context's
            // price date. The restricted asset set is not used on this path.
            cashbm.put(AssetFactory.getCashAsset(Converter.getCurrencyAssetID(context.getBaseContext().getBaseCurrency())), 1.0);
            attribute = cashbm;
        }
        else
        {
            // Get the attribute
            attribute = context.getBaseContext().getAttribute(attName, restrictedSet);

            // check if the attribute exists in the context
            if (attribute == null)
            {
                // Raised with ParameterType.ATTRIBUTE, so the failure names a missing attribute
                // rather than a missing portfolio.
                throw new EntityNotFoundException(attName, context.getBaseContext(), this, ParameterType.ATTRIBUTE);
            }
        }

        // check if the unit is correct
        UnitType unit = attribute.getUnitType();
        // Only these three units are converted; any other unit falls through to the exception
        // below.
        if ((unit == UnitType.NUMBER) || (unit == UnitType.SHARES) || (unit == UnitType.CURRENCY))
        {
            portfolio = AttributeUtils.getAttributeAsPortfolio(attName, attribute, context.getBaseContext().getBaseCurrency());
            // return the portfolio
            return portfolio;
        }

        throw new InvalidAttributeUnitException(attribute, unit, context.getBaseContext(), AttributeAsPortfolioLookup.this);

    }

    @Override
    public String toString()
    {
        // Wraps the name in single quotes, for example 'Cash'.
        return "\'" + attName + "\'";
    }

    private static CatalogItem createCatalogItem()
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.STRING, "attributeName", "the name of the attribute to be returned as a portfolio"));
        CatalogItem cItem = null;
        try
        {
            final Constructor<AttributeAsPortfolioLookup> ctor = AttributeAsPortfolioLookup.class.getConstructor(String.class);
            cItem = new CatalogItem("attribute-as-portfolio", "Analytic returning the named attribute as a portfolio", ctor, ParameterType.PORTFOLIO,
                    parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        // Null, after the stack trace is printed, if the public String constructor is not found.
        return cItem;
    }
    
}
