/*
 * Builds a value-by-asset map from a fixed map of asset-id strings to doubles supplied at
 * construction. The static block registers a catalog entry bound to the Map constructor with a
 * single STRING_DOUBLE parameter. The constructor keeps its own copy of the map. evaluate resolves
 * each id through the base context's data controller and ignores restrictedSet.
 */
package com.teltavo.ati.holdings;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An analytic which transforms a string double map into a value-by-asset map
 */
public final class SpecificHoldings extends AbstractAssetDoubleAnalytic {

    public static final CatalogItem CATALOG_ITEM;
    
    private final Map<String, Double> holdings;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.STRING_DOUBLE, "holdings", "Holdings as assetId-value pairs"));
        CatalogItem cItem = null;
        try {
            Constructor<SpecificHoldings> ctor = SpecificHoldings.class.getConstructor(Map.class);
            cItem = new CatalogItem(
                    "specific-holdings", 
                    "turns a map of assetId-value pairs into a asset-value map", 
                    ctor, 
                    ParameterType.ASSET_DOUBLE, 
                    parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
    
    /**
     * Constructs a new instance.
     * @param holdings the holdings
     */
    public SpecificHoldings(Map<String,Double> holdings) {
        // The Object cast makes the one-element argument list a List<Object> holding the caller's
        // map, not the copy kept below.
        super(Lists.newArrayList((Object)holdings));
        // The copy means later changes to the caller's map do not alter evaluation, and a null map
        // throws NullPointerException here.
        this.holdings = new HashMap<String,Double>(holdings);
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
        Map<Asset, Double> values = Maps.newHashMap();
        IDataController controller = context.getBaseContext().getController();
        for (Map.Entry<String,Double> entry : holdings.entrySet()) {
            Asset a = controller.getAsset(entry.getKey());
            // Ids the controller cannot resolve are dropped silently: with {"A":1.0,"B":2.0} and B
            // unresolved, the result has one entry. If two ids resolve to the same asset, the
            // entry visited later in HashMap order wins.
            if (a != null) {
                values.put(a, entry.getValue());
            }
        }
        return values;
    }
}
