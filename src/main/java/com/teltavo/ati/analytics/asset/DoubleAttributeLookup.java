/*
 * Returns a named attribute, or failing that the holdings of a portfolio with that name, as a
 * per-asset double map. It registers itself in the catalog as "double-attribute". Any source whose
 * unit is outside UnitType.DOUBLE_UNITS is rejected, and a name that matches neither an attribute
 * nor a portfolio raises EntityNotFoundException.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.InvalidAttributeUnitException;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DoubleAttributeLookup extends AbstractAssetDoubleAnalytic {

    public static final CatalogItem CATALOG_ITEM;
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createStringParameter("attName", "The name of the double attribute or portfolio to be returned"));

        CatalogItem cItem = null;
        try {
            // The catalog uses the StringWrapper constructor, so catalog-built instances resolve
            // their name through the wrapper.
            Constructor<DoubleAttributeLookup> ctor = DoubleAttributeLookup.class.
            getConstructor(StringWrapper.class);
            cItem = new CatalogItem("double-attribute", "Analytic returning the named double attribute from the context", ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    private final String attName;

    public DoubleAttributeLookup(String attName) {
        super(Lists.newArrayList(attName));
        this.attName = attName;
    }

    /**
     * The wrapper is evaluated once, with a null context and restriction, so the name is fixed at
     * construction; the superclass receives the wrapper itself, not the resolved string.
     */
    public DoubleAttributeLookup(StringWrapper attName) {
        super(Lists.newArrayList(attName));
        // This null check runs after the superclass call but before the wrapper is evaluated, so a
        // null wrapper fails here with this message.
        Preconditions.checkNotNull(attName, "DoubleAttributeLookup's attribute name cannot be null.");
        this.attName = attName.evaluate(null, null);
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
        // An attribute takes precedence; the holdings of the portfolio of that name are used only
        // when no attribute is found.
        Attribute<?> att = context.getBaseContext().getAttribute(attName, restrictedSet);
        if (att == null) {
            AbstractPortfolio pf = context.getBaseContext().getPortfolio(attName);
            // A portfolio whose holdings are null leaves att null, so evaluation ends in
            // EntityNotFoundException below.
            if (pf != null) {
                att = pf.getHoldings();
            }
        }
        if (att == null) {
            throw new EntityNotFoundException(attName, context.getBaseContext(), this);
        }
        UnitType unit = att.getUnitType();
        if (!UnitType.DOUBLE_UNITS.contains(unit)) {
            throw new InvalidAttributeUnitException(att, unit, context.getBaseContext(), this);
        } 
        else {
            return Attribute.cast(att, Double.class);
        }
    }

    @Override
    public String toString() {
        return "'" + attName + "'";
    }
}
