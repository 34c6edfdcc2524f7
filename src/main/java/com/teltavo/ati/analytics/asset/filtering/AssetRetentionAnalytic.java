/*
 * Keeps only the holdings entries whose asset appears in a user-supplied asset set. The inherited
 * evaluate takes the keys of the selection analytic's result as that set and calls keepAsset for
 * each holdings entry. The static block registers the class in the catalog under
 * "asset-retention". It lists a portfolio parameter and an asset-set parameter, in the same order
 * as the constructor arguments.
 */
package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

/**
 * Asset retention analytic.
 * Return the values of an asset attribute or portfolio for the assets that are in a user-provided set of assets.
 * 
 */
public final class AssetRetentionAnalytic extends AbstractAssetSelectionAnalytic {

    /**
     * Catalog item for the asset retention analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Asset attribute or portfolio to filter based on a user specified set of assets.";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "Asset set to use as filtering criteria.";
        parameters.add(new ParameterDefinition(ParameterType.ASSET_SET, "assets-to-keep", msg));
        Constructor<AssetRetentionAnalytic> ctor;
        CatalogItem cItem = null;
        try {
            // The types must match the public constructor exactly, AssetDoubleAnalytic then
            // AssetAnalytic, or NoSuchMethodException is thrown.
            ctor = AssetRetentionAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetAnalytic.class);
            cItem = new CatalogItem("asset-retention",
                    "Analytic to filter the values of a user specified asset-double attribute or asset holdings "
                            + "based on some user-specified set of assets.",
                    ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        // After a failed lookup this stays null, and getCatalogItem returns null.
        CATALOG_ITEM = cItem;
    }

    /**
     * Constructor.
     * 
     * @param holdings
     * @param assetsToKeep
     */
    public AssetRetentionAnalytic(AssetDoubleAnalytic holdings, AssetAnalytic<?> assetsToKeep) {
        super(holdings, assetsToKeep);
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public boolean keepAsset(Asset asset, Set<Asset> assetSelection) {
        // Plain membership, so an empty selection yields an empty result. An asset that is
        // selected but missing from the holdings map is not added.
        return assetSelection.contains(asset);
    }

}
