/*
 * Maps every asset in the controller's asset set, reached through the base context, to its symbol.
 * Entries keep the set's iteration order because they go into a LinkedHashMap. The analytic takes
 * no parameters, and the static initializer builds its catalog item once, binding the no-argument
 * constructor.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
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
 * Analytic returning the symbol of each asset in the context universe.
 */
public class AssetIdAnalytic extends AbstractAnalytic<Map<Asset, String>, Set<Asset>> implements AssetStringAnalytic {

    /**
     * The catalog item describing this analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    static {
        final List<ParameterDefinition> parameters = Lists.newArrayList();

        CatalogItem cItem = null;
        try {
            // If the no-argument constructor cannot be found, the exception is only printed and
            // CATALOG_ITEM is left null.
            final Constructor<AssetIdAnalytic> ctor = AssetIdAnalytic.class.getConstructor();
            cItem = new CatalogItem("asset-id", "Analytic returning the asset-id pairs for the asset spanning the context universe", ctor, ParameterType.ASSET_STRING, parameters);
        } catch (final NoSuchMethodException ex) {
            ex.printStackTrace();
        }

        CATALOG_ITEM = cItem;
    }

    /**
     * Constructor of a new instance of {@code AssetIdAnalytic}.
     */
    public AssetIdAnalytic() {
        super(Lists.<Object> newArrayList());
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, String> evaluate(final EvaluationContext context, final Set<Asset> assets) {

        // The assets argument is not consulted, so the result always covers the full controller
        // asset set, even when a restricted set is passed.
        final Set<Asset> result = context.getBaseContext().getController().getAssetSet();
        final Map<Asset, String> teltavoIds = Maps.newLinkedHashMap();
        for (final Asset asset : result) {
            teltavoIds.put(asset, asset.getSymbol());
        }
        return teltavoIds;
    }

}
