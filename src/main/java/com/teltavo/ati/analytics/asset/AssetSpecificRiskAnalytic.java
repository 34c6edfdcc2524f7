/*
 * Exposes the asset specific risk values of a factor risk model as an asset-to-double map.
 * evaluate loads the risk model for the caller's asset set and returns its getSpecificRisks() map
 * directly. There is no portfolio input, and the only catalog parameter is the risk model.
 */
package com.teltavo.ati.analytics.asset;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This analytic returns the asset specific risk value associated to a factor risk model.
 * 
 *
 */
public final class AssetSpecificRiskAnalytic extends AbstractAssetDoubleAnalytic
{
    /**
     * Set by the static block, and null if the constructor lookup fails.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final FactorRiskModelAnalytic frmAnalytic;

    static
    {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model asset specific risk values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));

        Constructor<AssetSpecificRiskAnalytic> ctor;
        CatalogItem cItem = null;
        try
        {
            // Looks up the single-argument constructor taking the risk model analytic, matching
            // the one parameter defined above.
            ctor = AssetSpecificRiskAnalytic.class.getConstructor(new Class<?>[] { FactorRiskModelAnalytic.class });
            cItem = new CatalogItem("asset-specific-risk", "Analytic returning the asset specific risk for the given factor risk model", ctor, ParameterType.ASSET_DOUBLE,
                    parameters);
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }

    public AssetSpecificRiskAnalytic(FactorRiskModelAnalytic factorRiskModel)
    {
        // The risk model analytic is the only element in the base-class list.
        super(Lists.newArrayList(factorRiskModel));
        this.frmAnalytic = factorRiskModel;
    }

    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedAssets)
    {
        // restrictedAssets is passed through unchanged, including null, without the widening done
        // in the MCTR and beta analytics.
        FactorRiskModel frm = context.evaluate(frmAnalytic, restrictedAssets);
        // The model's own map is returned as is, with no filtering to restrictedAssets and no copy
        // made here.
        return frm.getSpecificRisks();
    }

    @Override
    public CatalogItem getCatalogItem()
    {
        return CATALOG_ITEM;
    }
}
