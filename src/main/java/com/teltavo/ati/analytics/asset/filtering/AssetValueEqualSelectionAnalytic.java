/*
 * Keeps the holdings entries whose value equals a user-supplied scalar within TOLERANCE. The
 * inherited evaluate computes the scalar once and calls keepAsset for each entry. The static block
 * registers this class in the catalog under "asset-value-equal". It lists a portfolio parameter
 * and a DOUBLE comparison parameter and is tied by reflection to the public constructor.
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
 * Analytic to filter the values of a user specified asset-double attribute or asset holdings based on a comparison value (equal).
 * 
 */
public final class AssetValueEqualSelectionAnalytic extends AbstractAssetValueSelectionAnalytic {

    /**
     * Catalog item for the equal analytic.
     */
    public static final CatalogItem CATALOG_ITEM;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "Asset attribute or portfolio to filter based on a user specified scalar value.";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
        msg = "Comparison value to use as filtering criteria. Asset will be kept if its portfolio value is equal to this value.";
        parameters.add(new ParameterDefinition(ParameterType.DOUBLE, "comparison-value", msg));
        Constructor<AssetValueEqualSelectionAnalytic> ctor;
        CatalogItem cItem = null;
        try {
            // The lookup needs the exact public constructor types, AssetDoubleAnalytic then
            // SummaryDoubleAnalytic. A mismatch prints the stack trace and leaves CATALOG_ITEM
            // null.
            ctor = AssetValueEqualSelectionAnalytic.class.getConstructor(AssetDoubleAnalytic.class, SummaryDoubleAnalytic.class);
            cItem = new CatalogItem("asset-value-equal",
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
    public AssetValueEqualSelectionAnalytic(AssetDoubleAnalytic holdings, SummaryDoubleAnalytic comparisonValue) {
        super(holdings, comparisonValue);
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    /**
     * The tolerance is absolute, 1.0E-8. With comparison 2.0, a value of 2.000000005 differs by
     * 5e-9 and is kept, while 2.00000002 differs by 2e-8 and is dropped. A NaN on either side
     * makes the test false, so that asset is dropped.
     */
    @Override
    public boolean keepAsset(Asset asset, double assetValue, double comparisonValue) {
        // Using a tolerance.
        return Math.abs(comparisonValue - assetValue) <= TOLERANCE;
    }
}
