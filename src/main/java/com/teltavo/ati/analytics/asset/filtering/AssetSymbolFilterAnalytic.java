package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytic to filter the values of a user specified asset-double attribute or asset holdings based on a user-specified string.
 * Asset will be kept if its symbol matches the user-specified string.
 *
 */
public final class AssetSymbolFilterAnalytic extends AbstractAssetDoubleAnalytic {

    /**
     * Catalog item for the asset symbol filter analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Asset attribute or portfolio to filter based on a user specified set of assets.";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "String or regular expression for the asset name match.";
        parameters.add(new ParameterDefinition(ParameterType.STRING, "matching string", msg));
        Constructor<AssetSymbolFilterAnalytic> ctor;
        CatalogItem cItem = null;
        try {
            // Reflection looks up the public constructor taking exactly a holdings analytic and a
            // String; it must stay in step with the constructor below.
            ctor = AssetSymbolFilterAnalytic.class.getConstructor(AssetDoubleAnalytic.class, String.class);
            cItem = new CatalogItem("asset-symbol-filter",
                    "Analytic to filter the values of a user specified asset-double attribute or asset holdings "
                            + "based on the name match.",
                    ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    // fields
    private final AssetDoubleAnalytic holdings;
    private final String nameForAssetsToRetain;

    /**
     * Constructor.
     * 
     * @param holdings
     * @param nameForAssetsToRetain string or regular expression for the asset name
     */
    public AssetSymbolFilterAnalytic(AssetDoubleAnalytic holdings, String nameForAssetsToRetain) {
        super(Lists.<Object>newArrayList(holdings, nameForAssetsToRetain));
        this.holdings = holdings;
        this.nameForAssetsToRetain = nameForAssetsToRetain;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets) {

        Preconditions.checkNotNull(context, "AssetSelectionAnalytic's evaluation context cannot be null.");

        // Only the holdings are evaluated. Filtering depends on the asset symbol alone, never on
        // its value.
        Map<Asset, Double> portfolioValues = context.evaluate(holdings, assets);
        Map<Asset, Double> filteredValues = Maps.newHashMap();

        // Calculate filtered holdings
        for (Map.Entry<Asset, Double> entry : portfolioValues.entrySet()) {
            Asset asset = entry.getKey();
            Double value = entry.getValue();
            if (keepAsset(asset)) {
                // Unlike the selection analytics, kept values are copied as they are, with no
                // summing.
                filteredValues.put(asset, value);
            }
        }
        return filteredValues;
    }

    /**
     * Asset will be kept if its symbol (asset identifier) matches the user-specified string.
     * 
     * @param asset
     * @return
     */
    protected boolean keepAsset(Asset asset) {
        String assetId = asset.getSymbol();
        // String.matches tests the whole symbol against the regular expression, not a substring:
        // "AB" keeps only the symbol "AB", while "AB.*" also keeps "ABC". An invalid pattern
        // throws PatternSyntaxException during evaluation, and a null symbol throws here.
        return assetId.matches(nameForAssetsToRetain);

    }
}
