/*
 * Keeps the holdings entries whose value is strictly less than a user-supplied scalar. The
 * comparison value is evaluated once by the inherited evaluate and applied to every entry. The
 * static block registers the class in the catalog as "asset-value-less-than". It lists a portfolio
 * parameter and a DOUBLE comparison value and links the public constructor found by reflection.
 */
package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Analytic to filter the values of a user specified asset-double attribute or asset holdings based on a comparison value (less than).
 * 
 */
public final class AssetValueLessThanSelectionAnalytic extends AbstractAssetValueSelectionAnalytic {

    /**
     * Catalog item for the less than analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Asset attribute or portfolio to filter based on a user specified scalar value.";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "Value to use as filtering criteria. Asset will be kept if its portfolio value is less than this value.";
        parameters.add(new ParameterDefinition(ParameterType.DOUBLE, "comparison-value", msg));
        Constructor<AssetValueLessThanSelectionAnalytic> ctor;
        CatalogItem cItem = null;
        try {
            // The lookup succeeds only while a public constructor takes exactly
            // AssetDoubleAnalytic and SummaryDoubleAnalytic. Otherwise CATALOG_ITEM ends up null.
            ctor = AssetValueLessThanSelectionAnalytic.class.getConstructor(AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("asset-value-less-than",
                    "Analytic to filter the values of a user specified asset-double attribute or asset holdings "
                            + "based on a user-specified scalar value.",
                    ctor, ParameterType.ASSET_DOUBLE, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    /**
     * Constructor.
     * 
     * @param holdings Holdings to filter.
     * @param comparisonValue Comparison value to use as the filtering criteria.
     */
    public AssetValueLessThanSelectionAnalytic(AssetDoubleAnalytic holdings, SummaryDoubleAnalytic comparisonValue) {
        super(holdings, comparisonValue);
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public boolean keepAsset(Asset asset, double assetValue, double comparisonValue) {
        // The test is strict and uses no tolerance, so 3.0 against 3.0 is dropped, but 2.999999995
        // is kept, even though the equal analytic also treats it as equal. A NaN value or
        // comparison gives false, so the asset is dropped.
        return assetValue < comparisonValue;
    }

}
