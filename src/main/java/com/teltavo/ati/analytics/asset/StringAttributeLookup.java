/*
 * Returns a named attribute from the evaluation context as a per-asset string map. It registers
 * itself in the catalog as "string-attribute", with one string parameter. evaluate tries no
 * portfolio fallback: a missing name raises EntityNotFoundException, and a unit outside
 * UnitType.STRING_UNITS raises InvalidAttributeUnitException.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.InvalidAttributeUnitException;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StringAttributeLookup extends AbstractAnalytic<Map<Asset,String>, Set<Asset>> implements AssetStringAnalytic {
    
    public static final CatalogItem CATALOG_ITEM;
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createStringParameter("attName", "The name of the string attribute to be returned"));

        CatalogItem cItem = null;
        try {
            // Catalog-built instances go through the StringWrapper constructor; if it cannot be
            // found, CATALOG_ITEM stays null.
            Constructor<StringAttributeLookup> ctor = StringAttributeLookup.class.
                    getConstructor(StringWrapper.class);
            cItem = new CatalogItem("string-attribute", "Analytic returning the named string attribute from the context", ctor, ParameterType.ASSET_STRING, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
    
    private final String attName;

    public StringAttributeLookup(String attName) {
        super(Lists.newArrayList(attName));
        this.attName = attName;
    }

    public StringAttributeLookup(StringWrapper attName) {
        // The wrapper is evaluated once with a null context and restriction, and the resolved
        // string, not the wrapper, goes to the superclass; a null wrapper throws
        // NullPointerException here.
        this(attName.evaluate(null, null));
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset,String> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
        Attribute<?> att = context.getBaseContext().getAttribute(attName, restrictedSet);
        if (att == null) {
            throw new EntityNotFoundException(attName, context.getBaseContext(), this);
        }
        UnitType unit = att.getUnitType();
        // Checking the unit before the cast keeps numeric or currency attributes of the same name
        // from being returned as strings.
        if (!UnitType.STRING_UNITS.contains(unit)) {
            throw new InvalidAttributeUnitException(att, unit, context.getBaseContext(), this);
        }
        return Attribute.cast(att, String.class);
    }

    @Override
    public String toString() {
        return "'" + attName + "'";
    }
}
