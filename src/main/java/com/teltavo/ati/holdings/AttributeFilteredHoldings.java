package com.teltavo.ati.holdings;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An analytic which removes assets from a "master" analytic according to a filter.
 */
public final class AttributeFilteredHoldings extends AbstractAssetDoubleAnalytic {

    /**
     * Catalog entry named "filter", built once in the static block. It stays null if the
     * reflective constructor lookup below fails.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final AssetDoubleAnalytic holdings;
    private final AssetDoubleAnalytic filter;
    
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        ParameterType type = ParameterType.ASSET_DOUBLE;
        parameters.add(ParameterDefinition.createParameter(type, "attribute", "attribute to be filtered"));
        parameters.add(ParameterDefinition.createParameter(type, "filter", "attribute defining the filter"));
        CatalogItem cItem = null;
        try {
            // The parameter types must match the public two-argument constructor exactly;
            // otherwise getConstructor throws and CATALOG_ITEM is left null.
            Constructor<AttributeFilteredHoldings> ctor = AttributeFilteredHoldings.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
            cItem = new CatalogItem(
                    "filter", 
                    "Filters the first attribute so that it only contains assets contained in the filter attribute", 
                    ctor, 
                    ParameterType.ASSET_DOUBLE, 
                    parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
    
    /**
     * Constructs a new instance from an attribute and a filter.
     * @param holdings an analytic defining the values to be filtered. 
     * @param filter an analytic defining the filter. The assets in the filter define which assets are kept in the holdings. 
     */
    public AttributeFilteredHoldings(AssetDoubleAnalytic holdings, AssetDoubleAnalytic filter) {
        // Both analytics go to the superclass as the argument list, holdings first and filter
        // second.
        super(Lists.newArrayList(holdings, filter));
        this.holdings = holdings;
        this.filter = filter;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    /**
     * Both inputs are evaluated with null rather than restrictedSet. Only the filter's assets
     * count and its values are ignored. For example, holdings {A=1, B=2} with filter {B=0, C=5}
     * gives {B=2}. An empty filter gives an empty map.
     */
    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) {
        // get the master assets and values
        Map<Asset, Double> unfilteredHoldings = context.evaluate(holdings, null);
        // get the filter, to remove certain assets from the master
        Set<Asset> filterAssets = context.evaluate(filter, null).keySet();
        // Filter out the values not in the filter assets
        Map<Asset, Double> values = Maps.newHashMap();
        for (Map.Entry<Asset, Double> entry : unfilteredHoldings.entrySet()) {
            Asset a = entry.getKey();
            if (filterAssets.contains(a)) {
                values.put(a, entry.getValue());
            }
        }   
        return values;
    }
}
