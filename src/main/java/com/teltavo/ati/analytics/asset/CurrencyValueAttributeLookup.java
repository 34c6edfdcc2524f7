/*
 * Looks up a named attribute in the evaluation context and returns it as a per-asset
 * currency-value map. It registers itself in the catalog as "cval-attribute", with one string
 * parameter. evaluate throws EntityNotFoundException when no attribute has that name, and
 * InvalidAttributeUnitException when the attribute's unit is not one of
 * UnitType.CURRENCY_VALUE_UNITS; no portfolio fallback is tried.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.InvalidAttributeUnitException;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CurrencyValueAttributeLookup extends AbstractAnalytic<Map<Asset,CurrencyValue>, Set<Asset>> implements AssetCurrencyValueAnalytic {

    public static final CatalogItem CATALOG_ITEM;
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createStringParameter("attName", "The name of the currency-value attribute to be returned"));

        CatalogItem cItem = null;
        try {
            // The catalog builds instances through the String constructor; if it cannot be found,
            // CATALOG_ITEM stays null.
            Constructor<CurrencyValueAttributeLookup> ctor = CurrencyValueAttributeLookup.class.
                    getConstructor(String.class);
            cItem = new CatalogItem("cval-attribute", "Analytic returning the named currency-value attribute from the context", ctor, ParameterType.ASSET_CURRENCYVALUE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
    
    private final String attName;

    public CurrencyValueAttributeLookup(String attName) {
        super(Lists.newArrayList(attName));
        this.attName = attName;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset,CurrencyValue> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
        Attribute<?> att = context.getBaseContext().getAttribute(attName, restrictedSet);
        if (att == null) {
            throw new EntityNotFoundException(attName, context.getBaseContext(), this);
        }
        UnitType unit = att.getUnitType();
        // Only the unit decides validity: an attribute with the right name but another unit is an
        // error, not a miss.
        if (!UnitType.CURRENCY_VALUE_UNITS.contains(unit)) {
            throw new InvalidAttributeUnitException(att, unit, context.getBaseContext(), this);
        } else {
            return Attribute.cast(att, CurrencyValue.class);
        }
    }

    @Override
    public String toString() {
        return "'" + attName + "'";
    }
}
